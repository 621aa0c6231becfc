/*
 * Draws a horizontal bar split into coloured segments in proportion to the parsed values, clipped
 * to a pill shape, with a grey 1dp rounded outline on top. setData parses the text inputs into
 * float and colour arrays, and onDraw turns those arrays into segment widths on each repaint. With
 * no data, or when every value adds up to zero, only the outline is drawn.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal bar split into coloured parts in proportion to the given values, inside a rounded border.
 */
public class PercentViewWithBound extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clipPath = new Path();
    /**
     * values and colors always have the same length because setData builds both to the same count;
     * onDraw depends on this when it indexes colors by the position in values.
     */
    private float[] values = new float[0];
    private int[] colors = new int[0];

    public PercentViewWithBound(Context context) {
        this(context, null);
    }

    public PercentViewWithBound(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentViewWithBound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setStrokeWidth(dp(1));
        boundPaint.setColor(Color.parseColor("#d8d8d8"));
    }

    /**
     * @param values numbers (as text) giving the size of each part
     * @param colors colour of each part, e.g. "#71d52c"
     */
    public void setData(String[] values, String[] colors) {
        // Extra entries in the longer array are dropped. Color.parseColor throws
        // IllegalArgumentException on a colour it cannot parse, and that exception is not caught
        // here.
        int count = Math.min(values.length, colors.length);
        this.values = new float[count];
        this.colors = new int[count];
        for (int i = 0; i < count; i++) {
            try {
                // A negative value becomes 0 and unparsable text becomes 0, so such a part gets no
                // width and the total is never reduced.
                this.values[i] = Math.max(0, Float.parseFloat(values[i]));
            } catch (NumberFormatException e) {
                this.values[i] = 0;
            }
            this.colors[i] = Color.parseColor(colors[i]);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent spec, and the height defaults to 10dp unless the spec fixes
        // or limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(10), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is inset by half the border stroke so the outline is drawn fully inside the
        // view bounds.
        float inset = boundPaint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A radius of half the height makes the ends fully round.
        float radius = rect.height() / 2;

        float total = 0;
        for (float value : values) {
            total += value;
        }
        // With a zero total there is no division by zero, because the fill step is skipped and
        // only the outline is drawn.
        if (total > 0) {
            canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
            // The clip cuts the square corners of the first and last segments to the rounded
            // outline. save and restore limit the clip to the fill, so the outline drawn
            // afterwards is not clipped.
            canvas.clipPath(clipPath);
            float left = rect.left;
            for (int i = 0; i < values.length; i++) {
                // Each segment's width is its share of the total; for example values 1 and 3 on a
                // 200px wide rect give segments of 50px and 150px. left advances to the previous
                // right, so the segments meet without gaps.
                float right = left + rect.width() * values[i] / total;
                fillPaint.setColor(colors[i]);
                canvas.drawRect(left, rect.top, right, rect.bottom, fillPaint);
                left = right;
            }
            canvas.restore();
        }
        canvas.drawRoundRect(rect, radius, radius, boundPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
