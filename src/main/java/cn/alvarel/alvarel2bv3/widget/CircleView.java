/*
 * Draws a filled circle with a fixed radius of 50 px, whose color comes from the first CircleView
 * styleable attribute and falls back to a color resource when the layout sets none.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

public class CircleView extends View {
    private int fillColor;
    private Paint fillPaint;

    /**
     * This constructor reads no attributes, so fillColor stays 0, which is fully transparent.
     */
    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CircleView, 0, 0);
        boolean hasFill;
        try {
            // hasValue tells an absent attribute apart from one set to -1, which getInteger also
            // returns as its default.
            hasFill = array.hasValue(0);
            fillColor = array.getInteger(0, -1);
        } finally {
            array.recycle();
        }

        if(!hasFill) {
            fillColor = getResources().getColor(R.color._e5e5e5);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint = new Paint();
        // Both center coordinates use half the width, so the circle is centered only in a square
        // view; the radius is raw pixels, not dp.
        int cX = getWidth() / 2;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(1);
        canvas.drawCircle(cX,cX,50,fillPaint);

        super.onDraw(canvas);
    }

}
