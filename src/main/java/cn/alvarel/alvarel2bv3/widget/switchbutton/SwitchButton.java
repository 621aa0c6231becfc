/*
 * Draws a switch as a rounded track with a white round thumb; progress runs from 0 (off) to 1 (on)
 * and drives both the thumb position and the track colour. setChecked either animates progress or
 * sets it at once, and onDraw reads it on every frame. Clicking toggles through CompoundButton,
 * which calls setChecked.
 */
package cn.alvarel.alvarel2bv3.widget.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：圆角轨道上滑动的圆形滑块，点击切换选中状态（CompoundButton 的选中监听照常回调）
 */
public class SwitchButton extends CompoundButton {

    private static final int ON_COLOR = Color.parseColor("#4CD964");
    private static final int OFF_COLOR = Color.parseColor("#E5E5E5");

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float progress;
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default check-mark drawable and background are removed, so only onDraw paints the
        // control.
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
        // Set here because setChecked may already have run inside the superclass constructor,
        // before the fields were ready.
        progress = isChecked() ? 1f : 0f;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // paint is still null if this runs from the superclass constructor, because field
        // initializers have not run yet; the constructor sets progress later.
        if (paint == null) {
            return;
        }
        // Animates only a real change on an attached, laid-out view; otherwise progress jumps to
        // its end value and any running animation is cancelled.
        if (changed && getWindowToken() != null && getWidth() > 0) {
            animateTo(checked ? 1f : 0f);
        } else {
            if (animator != null) {
                animator.cancel();
            }
            progress = checked ? 1f : 0f;
            invalidate();
        }
    }

    /**
     * Starts from the current progress, so reversing mid-animation continues smoothly from
     * wherever the thumb is.
     */
    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (50 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Keeps the track at a 1.6 width-to-height ratio or flatter; for example with 100 x 60
        // content, trackHeight is 60, since 100 / 1.6 = 62.5.
        float trackHeight = Math.min(height, width / 1.6f);
        float trackTop = top + (height - trackHeight) / 2f;
        float radius = trackHeight / 2f;
        rect.set(left, trackTop, left + width, trackTop + trackHeight);
        paint.setStyle(Paint.Style.FILL);
        // The track colour moves from the off grey to the on green as progress goes from 0 to 1.
        paint.setColor(blend(OFF_COLOR, ON_COLOR, progress));
        if (!isEnabled()) {
            // Only the track is dimmed; setColor(WHITE) below resets alpha to full for the thumb.
            paint.setAlpha(128);
        }
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = trackHeight * 0.08f;
        float thumbRadius = radius - inset;
        // The thumb centre moves from left + radius to left + width - radius; in the 100 x 60
        // example the radius is 30, the thumb radius 25.2, and cx goes from 30 to 70.
        float cx = left + radius + (width - 2 * radius) * progress;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, trackTop + radius, thumbRadius, paint);
    }

    /**
     * Blends each ARGB channel linearly; ratio 0.5 gives the midpoint of every channel, truncated
     * to int.
     */
    private static int blend(int from, int to, float ratio) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.argb(a, r, g, b);
    }
}
