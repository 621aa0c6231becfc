/*
 * Wires an activity subclass to its layout: once the base onCreate has run, inflating the layout
 * triggers onViewChanged. That method looks up a pinch-zoom canvas, tool labels and icons, an
 * input field and several layouts, and stores them in inherited fields. It also routes clicks on
 * nine views to onToolClick. A per-instance notifier links setContentView to onViewChanged, so any
 * later setContentView call repeats the whole lookup and listener wiring. The nested IntentBuilder
 * launches this activity, picking how to start it from the fragment or context it holds.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiPiZhuActivity_
  extends LianxiPiZhuActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Owned by this instance; every setContentView overload fires it, and firing it is what calls
   * onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes this instance's notifier the current one and returns the one it
    // replaced, so the registration done in init_ lands on this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    // The base onCreate runs before any layout is set, so the view fields it inherits are still
    // null at this point.
    super.onCreate(savedInstanceState);
    // Putting the previous notifier back keeps listeners registered later by other objects off
    // this activity's notifier.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here fires the notifier, which runs onViewChanged and binds every view before
    // onCreate returns.
    setContentView(R.layout.activity_lianxi_pizhu);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a view whose type differs from the receiving field fails with
    // ClassCastException at the assignment in onViewChanged, not here.
    return ((T) findViewById(id));
  }

  /**
   * Only called while this instance's notifier is current, so registerOnViewChangedListener adds
   * this activity to that notifier.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after the super call means the new content is already attached when onViewChanged
    // looks up ids.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static LianxiPiZhuActivity_.IntentBuilder intentBuilder(Context context) {
    return new LianxiPiZhuActivity_.IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup yields null when the current layout lacks the id, and every notification
    // overwrites the fields again.
    canvasView = ((PinchZoomCanvasView) hasViews.internalFindViewById(R.id.canvas_view));
    canvasLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.canvas_layout));
    penText = ((TextView) hasViews.internalFindViewById(R.id.text_pen));
    textText = ((TextView) hasViews.internalFindViewById(R.id.text_text));
    rectangleText = ((TextView) hasViews.internalFindViewById(R.id.text_rectangle));
    moveText = ((TextView) hasViews.internalFindViewById(R.id.text_move));
    undoText = ((TextView) hasViews.internalFindViewById(R.id.text_undo));
    resetText = ((TextView) hasViews.internalFindViewById(R.id.text_reset));
    penIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_pen));
    textIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_text));
    rectangleIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_rectangle));
    moveIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_move));
    undoIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_undo));
    resetIcon = ((IconTextView) hasViews.internalFindViewById(R.id.icon_reset));
    inputEdit = ((EditText) hasViews.internalFindViewById(R.id.input));
    bottomLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.bottom_layout));
    confirmView = ((TextView) hasViews.internalFindViewById(R.id.confirm));
    editLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.edit_layout));
    textLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.text_layout));
    // These five views are kept only as locals because they are needed just to attach click
    // listeners.
    View View_pen_layout = hasViews.internalFindViewById(R.id.pen_layout);
    View View_rectangle_layout = hasViews.internalFindViewById(R.id.rectangle_layout);
    View View_move_layout = hasViews.internalFindViewById(R.id.move_layout);
    View View_cancel = hasViews.internalFindViewById(R.id.cancel);
    View View_finish = hasViews.internalFindViewById(R.id.finish);
    // A listener is attached only when its view exists, so a layout missing an id skips that
    // handler instead of throwing.
    if (View_pen_layout != null) {
      // All nine handlers pass only the clicked view to the same onToolClick.
      View_pen_layout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (textLayout != null) {
      textLayout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (View_rectangle_layout != null) {
      View_rectangle_layout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (View_move_layout != null) {
      View_move_layout.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (undoIcon != null) {
      undoIcon.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (resetIcon != null) {
      resetIcon.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (confirmView != null) {
      confirmView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (View_cancel != null) {
      View_cancel.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    if (View_finish != null) {
      View_finish.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LianxiPiZhuActivity_.this.onToolClick(view);
        }

      }
      );
    }
    // Runs last, so initView sees every field above bound and every listener attached; a second
    // setContentView runs it again.
    initView();
  }

  public static class IntentBuilder
      extends ActivityIntentBuilder<IntentBuilder> {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, LianxiPiZhuActivity_.class);
    }

    /**
     * Chooses the launcher in a fixed order: support fragment, then platform fragment, then an
     * Activity context, then a plain context.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A context that is not an Activity cannot get a result back, so this branch starts
            // the activity without the request code.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // The returned PostActivityStarter wraps the same context for calls made after the launch.
      return new PostActivityStarter(context);
    }

  }

}
