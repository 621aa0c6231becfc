/*
 * Mirrors the left-side voice bubble: the outline is anchored to the content's right edge and
 * grows leftward, the duration label sits near its left end, and the dot and arcs sit at the right
 * edge facing left. The label text and all widths are computed in onSizeChanged, which
 * setAudioLength also calls directly with the current size, so a new length is shown without a
 * layout pass. onMeasure only records contentWidth and contentHeight, which onSizeChanged reads.
 * setStartAnim starts a thread that steps frame and posts redraws, and onDraw reads that state on
 * the UI thread.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class AudioProgressViewRight extends View implements Runnable {
    /** 填充色 */
    private int progressColor = Color.parseColor("#7ED321");

    private int maxWidth = 10;

    private int totalWidth;

    private RoundedRectDrawable progressDrawable;
    private Rect bounds = new Rect();
    private int contentWidth, contentHeight;
    private int frame;
    private boolean animating;
    private RectF arcRect = new RectF();
    private Paint strokePaint;
    private int ringSize, dotRadius;
    private Paint textPaint;
    private int audioLength;
    /**
     * Null until onSizeChanged first runs.
     */
    private String durationText;
    private int textWidth;

    public void setStartAnim(boolean animating) {
        this.animating = animating;
        if (this.animating) {
            frame = 0;
            new Thread(this).start();
        }
    }

    public AudioProgressViewRight(Context context) {
        this(context, null);
    }

    public AudioProgressViewRight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioProgressViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        initDrawable();
    }

    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(progressColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(getContext(), 2));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#000000"));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(spToPx(getContext(), 15));

        setClickable(true);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    private void initDrawable(){
        ringSize = dpToPx(getContext(), 15);
        dotRadius = dpToPx(getContext(), 2);
        progressDrawable = new RoundedRectDrawable(ringSize, true, progressColor);
        progressDrawable.setStrokeWidth(dpToPx(getContext(), 1));
        progressDrawable.setStrokeColor(progressColor);
        progressDrawable.setFillDisabled(true);

    }

    /**
     * The size has not changed, so the framework would not call onSizeChanged; calling it directly
     * rebuilds the label and bounds from the last measured contentWidth before the redraw.
     */
    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength >60 ? 60 : audioLength;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        contentWidth = width - getPaddingLeft() - getPaddingRight();
        contentHeight = height - getPaddingTop() - getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilt on every call, so a new audioLength set through setAudioLength is reflected
        // here.
        durationText = audioLength + "”";
        textWidth = (int) textPaint.measureText(durationText, 0, durationText.length());
        totalWidth = getPaddingLeft() + textWidth + dpToPx(getContext(), 15) + dpToPx(getContext(), 30);
        // Example: contentWidth 480 and totalWidth 96 give 60 / 480 * 96 = 12. Before any measure
        // contentWidth is 0, the division gives infinity, and the int cast yields
        // Integer.MAX_VALUE, so the minimum-width branch is taken.
        maxWidth= (int) (60 / (double)contentWidth * totalWidth);

        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        progressDrawable.setBounds(bounds);
        progressDrawable.draw(canvas);

        drawLabel(canvas);

        if (animating) {
            if (frame == 3) {
                drawDot(canvas);
                drawInnerArc(canvas);
                drawOuterArc(canvas);
            } else if(frame == 2) {
                drawDot(canvas);
                drawInnerArc(canvas);
            } else {
                drawDot(canvas);
            }
        }else{
            drawDot(canvas);
            drawInnerArc(canvas);
            drawOuterArc(canvas);
        }
    }

    private void updateBounds() {

        bounds.top = getPaddingTop();
        bounds.bottom = contentHeight - getPaddingBottom();
        // The right edge is fixed, and only the left edge moves with the length.
        bounds.right = getPaddingLeft() + contentWidth;

        // Example: contentWidth 600 and audioLength 30 give 600 - 300 = 300, so the left edge
        // lands at paddingLeft + 300; a length of 60 reaches paddingLeft.
        if(audioLength <= maxWidth) {
            bounds.left = getPaddingLeft() + (contentWidth - totalWidth);
        }else{
            int width = contentWidth - (int) (1.0 * contentWidth / 60 * audioLength);
            bounds.left = getPaddingLeft() + width;
        }
    }

    private void drawLabel(Canvas canvas) {

        // The label starts 10 dp inside the outline's left edge; its text is built from
        // audioLength directly, matching durationText.
        int x = bounds.left + dpToPx(getContext(), 10);
        int y = (bounds.bottom - bounds.top) / 2 + Math.abs(textPaint.getFontMetricsInt().descent + textPaint.getFontMetricsInt().ascent) / 2;

        canvas.drawText(audioLength +"”", x, y, textPaint);
    }


    private void drawOuterArc(Canvas canvas) {
        strokePaint.setStyle(Paint.Style.STROKE);
        // Offsets from bounds.right keep the icon at the fixed right edge; starting at 120 and
        // sweeping 120 ends at 240, a left-facing arc, while the inner arc spans 130 to 230.
        arcRect.left = bounds.right - dpToPx(getContext(), 30);
        arcRect.right = bounds.right - dpToPx(getContext(), 10);
        arcRect.top = getPaddingTop() + contentHeight / 2 - dpToPx(getContext(), 10);
        arcRect.bottom = getPaddingTop() + contentHeight / 2 + dpToPx(getContext(), 10);

        canvas.drawArc(arcRect, 120, 120, false, strokePaint);
    }

    private void drawInnerArc(Canvas canvas) {
        strokePaint.setStyle(Paint.Style.STROKE);
        arcRect.left = bounds.right - dpToPx(getContext(), 23);
        arcRect.right = bounds.right - dpToPx(getContext(), 0);
        arcRect.top = getPaddingTop() + contentHeight / 2 - dpToPx(getContext(), 8);
        arcRect.bottom = getPaddingTop() + contentHeight / 2 + dpToPx(getContext(), 8);

        canvas.drawArc(arcRect, 130, 100, false, strokePaint);
    }

    private void drawDot(Canvas canvas) {
        // Leaves the shared paint in FILL; the arc methods restore STROKE.
        strokePaint.setStyle(Paint.Style.FILL);

        canvas.drawCircle(bounds.right - dpToPx(getContext(), 15), getPaddingTop() + contentHeight / 2, dotRadius, strokePaint);
    }

    @Override public void run() {
        while (animating) {
            try {
                // Counts 1 to 4 and wraps, so onDraw shows the dot, then the inner arc, then both
                // arcs, then the dot alone again.
                if (frame > 3) {
                    frame = 1;
                } else {
                    frame++;
                }
                // 200 ms per frame, redrawn via postInvalidate because this is not the UI thread.
                Thread.sleep(200);
                postInvalidate();
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation; spToPx uses scaledDensity so
     * the label follows the font scale.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    //SP转PX
    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
