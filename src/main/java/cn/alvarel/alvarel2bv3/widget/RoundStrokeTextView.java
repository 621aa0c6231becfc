/*
 * Paints a filled rounded rectangle in a chosen colour and draws its own label over it in white.
 * setData stores the label and resolved colour and only invalidates. onMeasure sizes the view to
 * whatever label was current at the last layout pass and stores padding-inset bounds. onDraw fills
 * those bounds and then draws the text with the same paint, recoloured between the two steps.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

public class RoundStrokeTextView extends TextView {
    private Paint paint;
    private int fillColor;
    private RectF bounds;
    private int radius;
    private String label;

    public RoundStrokeTextView(Context context) {
        this(context, null);
    }

    public RoundStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Colour int 0 is fully transparent, so nothing is filled until setData runs.
        fillColor = 0;
        radius = 0;
        bounds = new RectF();
        // A non-empty default gives the view a measurable width before setData is called.
        label = "默认";
        initPaint();
    }

    public void setData(String label, int fillColor) {
        this.label = label;
        // The argument is a colour resource id, resolved here to an ARGB value that onDraw reuses.
        this.fillColor = getResources().getColor(fillColor);
        paint.setColor(this.fillColor);
        // No requestLayout here, so a longer label keeps the size measured for the previous one
        // until something else triggers layout.
        invalidate();
    }

    private void initPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(Utils.spToPx(getContext(), 11.0F));
        // Corner radius of 3 dp, used for both x and y in drawRoundRect.
        radius = Utils.dpToPx(getContext(), 3.0F);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        // Bounds are inset by the padding; onDraw fills exactly this rectangle.
        bounds.left = getPaddingLeft();
        bounds.right = measuredWidth - getPaddingLeft() - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = measuredHeight - getPaddingTop() - getPaddingBottom();
    }

    private int measureHeight(int measureSpec) {
        int result;
        // Natural height is the font's top-to-bottom span plus padding plus a 6-dp allowance.
        int heightSize = getPaddingTop() + getPaddingBottom() + Math.abs(paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top) + Utils.dpToPx(getContext(), 6.0F);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(heightSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                // EXACTLY takes the larger value, so the view may exceed an exact spec when the
                // text needs more.
                result = Math.max(heightSize, specSize);
                break;
            default:
                result = specSize;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int result;
        // Natural width is the text width plus a 6-dp allowance plus horizontal padding.
        int widthSize = (int) paint.measureText(label, 0, label.length()) + Utils.dpToPx(getContext(), 6.0F) + getPaddingLeft() + getPaddingRight();

        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(widthSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = Math.max(widthSize, specSize);
                break;
            default:
                result = specSize;
        }
        return result;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One paint serves both shape and text, so the fill colour must be set before the
        // rectangle and white before the text, on every draw.
        paint.setColor(fillColor);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        paint.setColor(getResources().getColor(R.color.white));
        int textWidth = (int) paint.measureText(label, 0, label.length());
        // Centres within the width less both paddings: width 100, padding 4 and 4, text 40 gives
        // 46 - 20 = 26.
        int x = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2 - textWidth / 2;
        // Baseline sits one descent-minus-ascent height below the top padding; with ascent -10 and
        // descent 3 it is paddingTop + 13.
        int y = getPaddingTop() + Math.abs(paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent);
        canvas.drawText(label, x, y, paint);
    }
}
