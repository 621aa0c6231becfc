/*
 * Draws its own label centred over a rounded-rectangle background drawable, with a text paint and
 * background styled by whichever setter was called last. Each setter stores the label, sets the
 * paint colour and configures the drawable as a filled shape or an outline. Most then call
 * requestLayout() so onMeasure sizes the view to the new label and resets the drawable bounds;
 * onDraw paints the background and then the text. The label, paint and drawable are shared state
 * across these steps.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

public class RoundFillTextView extends TextView {
    private Paint paint;

    //文本label
    private String label;
    //矩形背景
    private RoundedRectDrawable background;
    //背景区域
    private RectF bounds;
    //圆角矩形圆角弧度
    private int radius;

    public RoundFillTextView(Context context) {
        this(context, null);
    }

    public RoundFillTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFillTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bounds = new RectF();
        // Starts empty rather than null because measureText and label.length() run in onMeasure
        // and onDraw before any setter; a null label passed to a setter would throw there.
        label = "";
        radius = 0;
        // Must run before initDrawable, because initPaint assigns the radius field that the
        // drawable is built with.
        initPaint();
        initDrawable();
    }

    private void initDrawable() {
        background = new RoundedRectDrawable(radius, false);
    }

    /**
     * Reuses the current radius field, which is 0 dp unless changed, and so gets white text on an
     * opaque fill.
     */
    public void setData(String label, int fiilColor) {
        setData(label, fiilColor, radius);
    }

    /**
     * Puts the arguments in the order the four-argument fill/radius/alpha/label overload expects,
     * keeping the current radius.
     */
    public void setData(int alpha, String label, int fillColor) {
        setData(fillColor, radius, alpha, label);
    }

    /**
     * Outline mode: fill is turned off and a 2-dp stroke plus the text both take the given colour
     * resource.
     */
    public void setQingJiaQueRenData(String label, int fillColor) {

        this.label = label;
        paint.setColor(ContextCompat.getColor(getContext(), fillColor));
        background.setFillDisabled(true);
        background.setStrokeColor(ContextCompat.getColor(getContext(), fillColor));
        background.setStrokeWidth(Utils.dpToPx(getContext(), 2.0F));
        background.setCornerRadius(radius);
        requestLayout();
        invalidate();
    }

    /**
     * Text and fill get the same resolved colour; the alpha is applied only to the background
     * drawable.
     */
    public void setData(int fillColor, int radius, int alpha, String label) {
        this.label = label;
        paint.setColor(getResources().getColor(fillColor));
        background.setCornerRadius(radius);
        background.setFillDisabled(false);
        background.setStrokeColor(ContextCompat.getColor(getContext(), R.color.transparent));
        background.setStrokeWidth(Utils.dpToPx(getContext(), 0.0F));
        background.setFillColor(getResources().getColor(fillColor));
        background.setAlpha(alpha);
        requestLayout();
        invalidate();
    }

    public void setData(String label, int fillColor, int radius) {
        this.label = label;
        // White text on a fill whose alpha is fixed at 250.
        paint.setColor(getResources().getColor(R.color.white));
        background.setCornerRadius(radius);
        background.setFillDisabled(false);
        background.setStrokeColor(ContextCompat.getColor(getContext(), R.color.transparent));
        background.setStrokeWidth(Utils.dpToPx(getContext(), 0.0F));
        background.setFillColor(getResources().getColor(fillColor));
        background.setAlpha(250);
        requestLayout();
        invalidate();
    }

    public void setData(String label, int fillColor, int radius, int textSizeSp) {
        this.label = label;
        paint.setColor(getResources().getColor(R.color.white));
        // Text size changes the label width and height, so the requestLayout below is needed for
        // onMeasure to resize the view. Alpha is not set here and keeps the value from an earlier
        // call.
        paint.setTextSize(Utils.spToPx(getContext(), textSizeSp));
        background.setCornerRadius(radius);
        background.setFillDisabled(false);
        background.setStrokeColor(ContextCompat.getColor(getContext(), R.color.transparent));
        background.setStrokeWidth(Utils.dpToPx(getContext(), 0.0F));
        background.setFillColor(getResources().getColor(fillColor));
        requestLayout();
        invalidate();
    }

    /**
     * Changes only the label, text colour and fill. The radius, stroke and fill-disabled settings
     * stay as the previous setter left them. The fillColor value goes to the drawable as given,
     * not looked up as a resource id.
     */
    public void setDataByQingJiaState(String label, int fillColor) {
        this.label = label;
        paint.setColor(getResources().getColor(R.color.white));
        background.setFillColor(fillColor);
        requestLayout();
        invalidate();
    }

    private void initPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(Utils.dpToPx(getContext(), 1.0F));
        paint.setAntiAlias(true);
        paint.setTextSize(Utils.spToPx(getContext(), 13.0F));
        // Corner radius for the drawable, read by initDrawable right after this.
        radius = Utils.dpToPx(getContext(), 0.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Called for TextView's own bookkeeping; its result is replaced by setMeasuredDimension
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

        bounds.left = 0;
        bounds.right = measuredWidth;
        bounds.top = 0;
        // The drawable spans the full measured width but stops short of the full height by the top
        // and bottom padding.
        bounds.bottom = measuredHeight - getPaddingTop() - getPaddingBottom();
        background.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    private int measureHeight(int measureSpec) {
        int result;
        // Natural height is the font's top-to-bottom span plus padding plus a 4-dp allowance; e.g.
        // span 15, padding 2+2, allowance 8 px gives 27.
        int defaultHeight = getPaddingTop() + getPaddingBottom() + Math.abs(paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top) + Utils.dpToPx(getContext(), 4.0F);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultHeight;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultHeight, specSize);
                break;
            case MeasureSpec.EXACTLY:
                // EXACTLY takes the larger value, so an exact 20 px against a 27 px need yields
                // 27, and the view can outgrow its spec. AT_MOST instead caps at the spec.
                result = Math.max(defaultHeight, specSize);
                break;
            default:
                result = specSize;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int result;
        // Natural width is the label's text width plus a 6-dp allowance plus left and right
        // padding.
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

        int textWidth = (int) paint.measureText(label, 0, label.length());

        // Centres the text between the paddings; width 100, left padding 10, right 0, text 40
        // gives 55 - 20 = 35.
        int x = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2 - textWidth / 2;
        // Ascent is negative, so subtracting half of descent+ascent moves the baseline down until
        // the glyphs' middle sits at the canvas centre; top padding is added after.
        int y = (int) ((canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2));
        y += getPaddingTop();
        // Background first so the label is drawn on top of it.
        background.draw(canvas);
        canvas.drawText(label, x, y, paint);
    }

}
