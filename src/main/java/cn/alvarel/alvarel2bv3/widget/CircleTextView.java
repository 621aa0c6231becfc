/*
 * Paints a rounded rectangle behind the usual IconTextView content. draw fills the measured bounds
 * with backgroundPaint before calling super.draw. setBackgroundColor is rerouted to change that
 * paint's colour instead of the view's real background.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleTextView extends IconTextView {

    private Paint backgroundPaint = new Paint();

    /**
     * The corner radius is in pixels and is used for both the x and y radii, so corners are 3 px
     * arcs at any screen density.
     */
    private int cornerRadius = 3;
    /**
     * Set on the canvas in draw to add anti-aliasing and bitmap filtering to everything drawn
     * afterwards, including the content from super.draw.
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CircleTextView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        canvas.drawRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), cornerRadius, cornerRadius, backgroundPaint);
        super.draw(canvas);
    }
}
