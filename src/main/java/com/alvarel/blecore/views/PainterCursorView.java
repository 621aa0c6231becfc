/*
 * Draws a red circle with a radius of 4 dp at (cursorX, cursorY), filled while the pen tip is down
 * and outlined while it is up. Callers set the public fields directly, and no redraw happens until
 * they invalidate the view.
 */
package com.alvarel.blecore.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画布上的笔光标：笔尖位置画一个小圆，笔尖按下时为实心
 */
public class PainterCursorView extends View {

    /**
     * -1 means no position; any negative coordinate hides the cursor.
     */
    public int cursorX = -1;
    public int cursorY = -1;
    public boolean penDown;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public PainterCursorView(Context context) {
        this(context, null);
    }

    public PainterCursorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PainterCursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 4 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.RED);
        // The outline is half the radius wide; at density 2 the radius is 8 px and the stroke 4
        // px.
        paint.setStrokeWidth(radius / 2);
        // Not clickable, so the view consumes no taps and leaves them to the views beneath it.
        setClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cursorX < 0 || cursorY < 0) {
            return;
        }
        paint.setStyle(penDown ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cursorX, cursorY, radius, paint);
    }
}
