/*
 * A TextView that paints a filled rounded rectangle behind its text, with fill color and corner
 * radius read from styled attributes. The constructor reads the attributes, then builds the paint
 * from them. Size changes fit the rectangle inside the padding, and drawing paints it before the
 * text.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

public class RoundTextView extends TextView {
    private Paint paint;
    private int fillColor;
    private RectF bounds;
    private int radius;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillColor = 0;

        radius = 0;
        bounds = new RectF();
        // readAttributes must run before initPaint, because the paint takes fillColor only once,
        // when it is created.
        readAttributes(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds.left = getPaddingLeft();
        // For example, a width of 200 with padding of 10 on each side gives a rectangle from 10 to
        // 190.
        bounds.right = getMeasuredWidth() - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = getMeasuredHeight() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // The rectangle is drawn before the text so the text stays on top of it.
        super.onDraw(canvas);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.round_textview);
        fillColor = typedArray.getColor(0, getResources().getColor(R.color.red1));
        // If the radius attribute is unset, it falls back to 8 pixels, truncated to an int.
        radius = (int) typedArray.getDimension(1, 8.0F);
        typedArray.recycle();
    }
}
