/*
 * Builds a full-width dialog whose background is a blurred snapshot of the IndexActivity root
 * layout, then drives an AnimLayout through enter and exit animations. create runs the
 * constructor, which blurs the screen first and then inflates the layout and binds the views;
 * callers then chain setCallback and animateIn and call show. Closing goes through dismiss, from
 * the exit button, the back key or a caller. It fades the description out, feeds exit progress to
 * the AnimLayout and dismisses the dialog when the animation ends. The back key and exit button
 * check the exiting flag so they do not start a second close while one is running.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.widget.AnimLayout;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

public class SelectPopup {

  private final Context context;
  Dialog dialog;
  private RelativeLayout rootLayout;
  private IconTextView exitButton;
  private AnimLayout animLayout;
  private TextView descView;

  private PopupListener callback;
  private ValueAnimator enterAnimator;
  private ValueAnimator exitAnimator;
  /**
   * True while the enter animation is running.
   */
  private boolean entering = false;
  boolean exiting = false;
  /**
   * Static, so the blur is computed once, and every later popup in the process reuses that first
   * snapshot of the screen.
   */
  private static Bitmap blurredBackground = null;

  public boolean isExiting() {
    return exiting;
  }

  /**
   * Forwards a non-null listener to the AnimLayout; passing null clears this field but leaves any
   * earlier listener on the layout.
   */
  public SelectPopup setCallback(PopupListener callback) {
    this.callback = callback;
    if (callback != null) {
      applyCallback();
    }
    return this;
  }

  private void applyCallback() {
    animLayout.setCallback(callback);
  }

  public SelectPopup animateIn(boolean animate) {
    if (animate) {
      startEnterAnimation();
    }
    return this;
  }

  private void startEnterAnimation() {
	    // Builds and starts the animator from the AnimLayout's message queue, after the current
	    // call returns.
	    animLayout.post(new Runnable() {
        @Override
        public void run() {
          enterAnimator = ValueAnimator.ofFloat(1.0f);
          enterAnimator.addListener(new AnimatorAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
              entering = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              entering = false;
            }
          });
          enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              float value = (Float)animation.getAnimatedValue();
              // The overshoot interpolator pushes the value past 1 (about 1.09 halfway through),
              // so alpha is clamped at 1 while the AnimLayout still gets the raw value.
              if (value >= 1) {
                rootLayout.setAlpha(1);
                descView.setAlpha(1);
              } else {
            	  descView.setAlpha(value);
                rootLayout.setAlpha(value);
              }
              animLayout.setEnterProgress(value);
              
            }
          });
          enterAnimator.setInterpolator(new OvershootInterpolator());
          enterAnimator.setDuration(500);
          enterAnimator.start();
        }
      });
  }

  /**
   * Re-enables the exit button, which its own click handler disables, then shows the dialog and
   * installs a back key handler.
   */
  public void show() {
    exitButton.setClickable(true);
    dialog.show();
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (!exiting) {
            dismiss(null);
          }
          // Back is always consumed, even during the exit animation, so the dialog never closes
          // without running the animation.
          return true;
        }
        return false;
      }
    });
  }

  /**
   * The only way to build a popup, since the constructor is private.
   */
  public static SelectPopup create(final Context context, AnimLayout.TYPE type) {
    SelectPopup button = new SelectPopup(context, type);
    return button;
  }

  private SelectPopup(final Context context, AnimLayout.TYPE type) {
    this.context = context;

    blurBackground();

    // Blurring runs first so that the shared bitmap exists before the dialog's background is
    // applied.
    setupDialog(type);
  }

  private void setupDialog(AnimLayout.TYPE type) {
    rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pop_new_sport, null);

    dialog = new Dialog(context, R.style.dialog);
    dialog.setContentView(rootLayout);
    
    // Widens the dialog window to the display width; the cast means the context must be an
    // Activity.
    Display dm = ((Activity)context).getWindowManager().getDefaultDisplay(); 
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.width = dm.getWidth();
    dialog.getWindow().setAttributes(lp);
  
    // Applies the shared blurred bitmap as the background from the layout's message queue.
    rootLayout.post(new Runnable() {
      @Override
      public void run() {
        Drawable drawable = new BitmapDrawable(context.getResources(), blurredBackground);
        rootLayout.setBackground(drawable);
      }});


    bindViews(type);
  }

  /**
   * Requires the context to be an IndexActivity whose root layout has already been laid out, since
   * a zero width or height makes Bitmap.createBitmap throw.
   */
  private void blurBackground() {
    if (blurredBackground == null) {
      int statusBarHeight = getStatusBarHeight(context);
      LinearLayout rootLayout = ((IndexActivity) context).getRootLayout();

      Bitmap src = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(src);
      rootLayout.draw(canvas);

      Bitmap src2;

      // On API 21 and above, the status bar strip is cropped off the top: for a 1080x1920 root and
      // a 72 px status bar, the result is 1080x1848 starting at y 72.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        src2 = Bitmap.createBitmap(src, 0, statusBarHeight, src.getWidth(), src.getHeight() - statusBarHeight);
      } else {
        src2 = Bitmap.createBitmap(src);
      }

      src.recycle();

      // Makes a mutable copy to receive the blur output, while src2 itself feeds the input
      // allocation.
      blurredBackground = src2.copy(src2.getConfig(), true);
      RenderScript rs = RenderScript.create(context);
      Allocation input = Allocation.createFromBitmap(rs, src2);
      Type inputType = input.getType();
      Allocation output = Allocation.createTyped(rs, inputType);

      ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
      // 25 is the largest radius ScriptIntrinsicBlur accepts.
      script.setRadius(25);
      script.setInput(input);
      script.forEach(output);

      output.copyTo(blurredBackground);

      // Releases the native RenderScript objects; failures while destroying the type or the
      // context are only printed.
      input.destroy();
      output.destroy();
      script.destroy();
      try {
        inputType.destroy();
      } catch(Exception e) {
    	  e.printStackTrace();
      }
      try {
        rs.destroy();
      } catch(Exception e) {
    	  e.printStackTrace();
      }
    }
  }

  private int getStatusBarHeight(Context context) {
    int result = 0;
    // Looks up the status bar height by name among the platform's dimension resources; if it is
    // not found, the id is 0 and the height stays 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = context.getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  private void bindViews(AnimLayout.TYPE type) {
    animLayout = (AnimLayout) rootLayout.findViewById(R.id.pop_new_sport_layout);
    animLayout.setType(type);
    exitButton = (IconTextView) rootLayout.findViewById(R.id.pop_new_sport_exit);
    exitButton.setClickable(true);
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabled before dismissing so that repeated taps do nothing; show turns it back on.
        exitButton.setClickable(false);
        if (!exiting) {
          dismiss(null);
        }
      }
    });
    descView = (TextView) rootLayout.findViewById(R.id.pop_new_sport_desc);
  }

  /**
   * Runs a 300 ms exit animation with the default interpolator and lets the optional listener hear
   * its start and end. It does not check exiting itself, which is why the back key and exit button
   * do.
   */
  public void dismiss(final PopupActionListener listener) {
    exitAnimator = ValueAnimator.ofFloat(1.0f);
    exitAnimator.addListener(new AnimatorAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          if (listener != null) {
            listener.onExitStart();
          }
          exiting = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (listener != null) {
            listener.onExitEnd();
          }
          // Reset before the dialog closes, so isExiting reads false once the popup is gone.
          exiting = false;
          dialog.dismiss();
        }
    });
    exitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float)animation.getAnimatedValue();
        if (value >= 1) {
          descView.setAlpha(0);
        } else {
            // At a value of 0.25 the description alpha is 0.75; at 1 or beyond it is held at 0.
            descView.setAlpha(1 - value);
        }
        animLayout.setExitProgress(value);
        
      }
    });
    exitAnimator.setDuration(300);
    exitAnimator.start();
  }
  

  public interface PopupListener {
    void onCallbackStart();
    void onCallbackEnd();
  }

  public interface PopupActionListener {
    void onExitStart();
    void onExitEnd();
  }

  /**
   * Supplies empty cancel and repeat handlers, so the listeners above only implement start and
   * end.
   */
  public abstract class AnimatorAdapter implements Animator.AnimatorListener {
    @Override
    public void onAnimationCancel(Animator animation) {
    }
    @Override
    public void onAnimationRepeat(Animator animation) {
    }  
  }
  
  /**
   * Eases past the target and back: with c = 1.70158 and u = input - 1, it returns u*u*((c+1)*u +
   * c) + 1. That gives 0 at input 0, 1 at input 1 and about 1.10 near input 0.58.
   */
  public static class OvershootInterpolator implements TimeInterpolator {

      @Override
      public float getInterpolation(float input) {
          float c = 1.70158f;
          input -= 1.0;
          return (input * input * ((c + 1) * input + c) + 1);
      }
  }

}
