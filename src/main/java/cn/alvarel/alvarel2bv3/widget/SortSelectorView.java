/*
 * A tappable sort header that draws a title on a white rounded background, followed by an up arrow
 * and a down arrow. squareState is -1 when unsorted, 0 to light the up arrow and 1 to light the
 * down arrow; the title turns from gray to the selected color once the state is 0 or 1. Each click
 * moves -1 to 0, then switches between 0 and 1, repaints, and calls the callback, which reads the
 * new state from getSquareState. The width is measured from the title's text bounds, so title
 * changes go through setmTitleText.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

public class SortSelectorView extends View {
    private String title;
    private int textSize;
    /**
     * Shared by every draw step, and each step sets its own color first, so colors do not carry
     * over from one step to the next.
     */
    private Paint paint;
    private Rect textBounds;
    private int selectedColor;
    private Path path;
    /**
     * Arrow sizes in pixels: each arrow is arrowHalfWidth*2 wide, its tip is arrowHeight from the
     * vertical center, and its base is arrowBaseOffset from the center, which leaves a gap between
     * the two arrows.
     */
    private int arrowHeight = 20;
    private int arrowBaseOffset = 3;
    private int arrowGap = 20;
    private int arrowHalfWidth = 15;
    private int squareState = -1;
    private int defaultColor;
    private OnTouchCallback touchCallback;

    /**
     * 触摸回调，回调方法中，通过获取SquareState来改变数据
     */
    public interface OnTouchCallback {
        void onTouched();
    }

    public OnTouchCallback getOnTouchCallback() {
        return touchCallback;
    }

    public void setOnTouchCallback(OnTouchCallback onTouchCallback) {
        touchCallback = onTouchCallback;
    }

    /**
     * 初始化点击事件
     */
    private void initClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里只进行正序倒序切换
                squareState = squareState == 0 ? 1 : 0;
                invalidate();
                // Runs after the state has changed, so the callback sees the new value.
                touchCallback.onTouched();
            }
        });
    }

    /**
     * 初始化画笔参数
     */
    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(textSize);
        textBounds = new Rect();
        // textBounds drives measuring, title placement and arrow position, so it must be
        // recomputed whenever the title changes.
        paint.getTextBounds(title, 0, title.length(), textBounds);
        path = new Path();
    }

    public void setmTitleText(String titleText) {
        this.title = titleText;
        paint.getTextBounds(title, 0, title.length(), textBounds);
        requestLayout();//标题内容改变，尺寸更新后，重绘箭头视图（保持和标题的距离）
        invalidate();
    }

    public SortSelectorView(Context context) {
        this(context, null);
    }

    public SortSelectorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styleable entries by index: 0 is the default arrow color, 1 the title, 2 the selected
        // color and 3 the text size. Both colors default to opaque black and the text size to
        // 16sp.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SortSelectorView, defStyleAttr, 0);
        //通过自定义属性设置标题、选中箭头色、默认箭头色
        title = array.getString(1);
        selectedColor = array.getColor(2, 0xFF000000);
        //将sp转成px
        textSize = array.getDimensionPixelSize(3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        defaultColor = array.getColor(0, 0xFF000000);
        array.recycle();
        // initPaint measures the title, so it must run after the attributes are read.
        initPaint();
        initClickListener();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            //精确尺寸，不小于内容所需宽度
            widthSize = widthSize < getPaddingLeft() + textBounds.width() + getPaddingRight() + arrowGap + arrowHalfWidth * 2 ?
                    getPaddingLeft() + textBounds.width() + getPaddingRight() + arrowGap + arrowHalfWidth * 2 : widthSize;
        } else {
            // AT_MOST and UNSPECIFIED both get the content width, and the given size is ignored.
            widthSize = getPaddingLeft() + textBounds.width() + getPaddingRight() + arrowGap + arrowHalfWidth * 2;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            //精确尺寸，不小于内容所需高度
            heightSize = heightSize < getPaddingTop() + textBounds.height() + getPaddingBottom() ?
                    getPaddingTop() + textBounds.height() + getPaddingBottom() : heightSize;
        } else {
            heightSize = getPaddingTop() + textBounds.height() + getPaddingBottom();
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawTitle(canvas);
        drawUpArrow(canvas);
        drawDownArrow(canvas);
    }

    /**
     * 背景绘制为白色
     */
    private void drawBackground(Canvas canvas) {
        paint.setColor(0xffffffff);
        // Corner radius is 40px.
        canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), 40, 40, paint);
    }

    private void drawTitle(Canvas canvas) {
        //标题默认灰色，如果排序选中，更改颜色为选中色
        paint.setColor(squareState == -1 ? Color.parseColor("#333333") : selectedColor);
        // The baseline sits below the center by the text height divided by 2.5, which puts the
        // glyphs close to the vertical middle.
        canvas.drawText(title, getPaddingLeft(), (float) (getHeight() / 2 + textBounds.height() / 2.5), paint);
    }

    private void drawUpArrow(Canvas canvas) {
        //默认颜色，正序选中，倒序不选中为默认颜色，否则为选中颜色
        paint.setColor(squareState == -1 || squareState != 0 ? defaultColor : selectedColor);
        path.reset();
        // The arrows start arrowGap past the title's right edge, one above and one below the view
        // center.
        path.moveTo(getPaddingLeft() + textBounds.width() + arrowGap, getHeight() / 2 - arrowBaseOffset);
        path.lineTo(getPaddingLeft() + textBounds.width() + arrowGap + arrowHalfWidth, getHeight() / 2 - arrowHeight);
        path.lineTo(getPaddingLeft() + textBounds.width() + arrowGap + arrowHalfWidth * 2, getHeight() / 2 - arrowBaseOffset);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawDownArrow(Canvas canvas) {
        path.reset();
        //默认颜色，倒序选中，正序不选中为默认颜色，否则为选中颜色
        paint.setColor(squareState == -1 || squareState == 0 ? defaultColor : selectedColor);
        path.moveTo(getPaddingLeft() + textBounds.width() + arrowGap, getHeight() / 2 + arrowBaseOffset);
        path.lineTo(getPaddingLeft() + textBounds.width() + arrowGap + arrowHalfWidth, getHeight() / 2 + arrowHeight);
        path.lineTo(getPaddingLeft() + textBounds.width() + arrowGap + arrowHalfWidth * 2, getHeight() / 2 + arrowBaseOffset);
        path.close();
        canvas.drawPath(path, paint);
    }

    public int getSquareState() {
        return squareState;
    }

    public void setSquareState(int squareState) {
        this.squareState = squareState;
        invalidate();
    }
}
