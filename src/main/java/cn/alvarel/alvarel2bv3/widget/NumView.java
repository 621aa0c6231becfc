/*
 * Draws a text label centred in a filled circle, with an optional thin ring at the outer edge.
 * Setters change the colours, the text or the ring flag and each one calls invalidate, so onDraw
 * repaints from the stored fields. With no size constraint the view is 36dp square.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Number in a filled circle, optionally with an outer ring (used to mark the selected question).
 */
public class NumView extends View {

    /**
     * Fill of the inner disc, which is grey until setInnerBg changes it.
     */
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * White, centred 14sp text, so the x passed to drawText is the middle of the glyphs.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String numText = "";
    private boolean needOuter;

    public NumView(Context context) {
        this(context, null);
    }

    public NumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(Color.GRAY);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(dp(1.5f));
        outerPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setNumText(String numText) {
        // A null text is stored as "", so onDraw can always pass numText to drawText.
        this.numText = numText == null ? "" : numText;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setInnerBg(int color) {
        innerPaint.setColor(color);
        invalidate();
    }

    public void setOuterBg(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setNeedOuter(boolean needOuter) {
        this.needOuter = needOuter;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(36);
        // resolveSize keeps 36dp unless the parent's spec is exact or smaller, for example an
        // exact 48dp wins and an at-most limit of 30dp gives 30dp.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller side sets the radius, so a wide view still shows a circle and not an oval.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float ringGap = dp(4);
        if (needOuter) {
            // The ring is drawn half its stroke width inside the edge so the whole stroke stays
            // within the view; for example a 36dp view has radius 18dp and the ring's path sits at
            // 17.25dp.
            canvas.drawCircle(cx, cy, radius - outerPaint.getStrokeWidth() / 2, outerPaint);
        }
        // The fill is inset 4dp from the edge, which leaves a gap between it and the ring; in a
        // 36dp view the disc has a 14dp radius.
        canvas.drawCircle(cx, cy, radius - ringGap, innerPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Subtracting half of (ascent + descent) centres the glyph box vertically on cy, because
        // ascent is negative and descent is positive.
        canvas.drawText(numText, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
