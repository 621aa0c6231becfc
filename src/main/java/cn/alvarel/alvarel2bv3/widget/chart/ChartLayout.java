/*
 * Draws a bar chart as a custom View. setData stores the items, the y-axis tick values and a unit
 * suffix, derives maxValue and valueStep, and requests a redraw. onDraw then paints the dashed
 * baseline, the dashed gridlines with right-aligned tick labels, and, for each item, a coloured
 * bar, a bottom label over a white backing and the value text above the bar. drawBars also writes
 * its slot geometry into fields that onTouchEvent reuses to map a tap's x position to an item
 * index for the click listener, so taps only resolve after a draw with data.
 */
package cn.alvarel.alvarel2bv3.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 柱状图
 *
 */
public class ChartLayout extends View {
    private Paint axisPaint;
    private Paint labelPaint;
    private Paint gridPaint;
    private int axisColor = Color.parseColor("#ff000000");
    private int textColor = Color.parseColor("#ff000000");
    private int gridColor = Color.parseColor("#55A4A4A4");
    private List<ChartItem> items;
    private float textSize = spToPx(13);
    private Paint barPaint;
    private Paint valuePaint;
    private int maxValue;
    private int valueStep;
    private List<Integer> yValues;
    private String unit;
    private boolean showHighlight = false;
    /**
     * The slot geometry fields below are written by drawBars on each draw and read by
     * onTouchEvent; until the first draw with items they stay zero, so taps match no item.
     */
    private int itemCount = 0;
    private float itemWidth = 0.0F;
    private float offsetX = 0.0F;
    private float gapWidth = 0.0F;
    private float barWidth = 0.0F;
    private float touchDownX = 0.0F;
    private OnItemClickListener itemClickListener;
    private Context context;


    public ChartLayout(Context context) {
        super(context);
        ChartLayout.this.context = context;
        initPaints();
    }


    public ChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ChartLayout.this.context = context;
        // Attributes are read by position within the styleable array: 0 is axis color, 1 grid
        // color and 2 text color; initPaints runs afterwards so the paints pick up these colors.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartLayout);

        gridColor = typedArray.getColor(1, gridColor);
        axisColor = typedArray.getColor(0, axisColor);
        textColor = typedArray.getColor(2, textColor);

        typedArray.recycle();

        initPaints();
    }


    private void initPaints() {
        //Y轴刻度文字画笔
        axisPaint = new Paint();
        axisPaint.setColor(textColor);
        axisPaint.setStyle(Paint.Style.FILL_AND_STROKE); // 填充模式
        axisPaint.setAntiAlias(true);
        // 设置文本对齐方式
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        //Y坐标的刻度文字大小
        axisPaint.setTextSize(textSize);


        //网格线画笔
        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.STROKE); // 描边模式
        gridPaint.setPathEffect(new DashPathEffect(new float[]{1, 2, 4, 8}, 5));


        //柱状顶部数值文字画笔
        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE); // 填充模式
        valuePaint.setAntiAlias(true);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(spToPx(16));


        //柱状图画笔
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setTextSize(spToPx(15));


        //柱状底部文字画笔
        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#757575"));
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE); // 填充模式
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawBars(canvas);
    }


    private void drawBars(Canvas canvas) {
        if (items == null) {
            return;
        }

        int left = dpToPx(35), right = dpToPx(15);
        //每条数据左右外边距
        int itemM = dpToPx(10);
        //柱状的宽度
        int barWidth = (getWidth() - ((items.size() - 1) * itemM) - right) / items.size();

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int startX = dpToPx(35);    //开始绘制的X轴位置

        //绘制区域的宽度
        int width = getWidth() - startX - dpToPx(15);
        //把整个宽度均匀分成items.size()份
        int everySpace = width / items.size();

        // The bar span comes from a quarter of the total width, not from the slot, so it does not
        // shrink with more items: 930 / 4 = 232.
        int newWidth = width / 4;

        for (int i = 0; i < items.size(); i++) {
            // bottomY is the zero line, and a value v rises v / (maxValue + valueStep) of bottomY.
            // With evenly spaced ticks from 0 this matches drawYAxis: ticks 0,20,...,100 give
            // valueStep 20 and denominator 120, so 60 reaches 0.5, the height of tick 3 of 6. An
            // empty value counts as 0; a non-numeric one throws NumberFormatException while
            // drawing.
            int bottomY = getHeight() - dpToPx(30);

            Rect cubeBarRect = new Rect();
            // Continuing the example for item 0: itemSpace is 105, left = 105 + 30 + 58 + 39 = 232
            // and right = 15 + 105 + 174 + 39 = 333; onTouchEvent repeats these same formulas to
            // hit-test.
            int itemSpace = (everySpace * i) + startX;
            //左边 x 坐标（X轴开始距离每个item的距离 + item间距 + 自己均匀分割的间距） + （everySpace - newWidth）/2
            cubeBarRect.left = itemSpace + (itemM) + (newWidth / 4) + ((everySpace - newWidth) / 2);
            //柱状顶部按数值占比计算的 y 坐标
            int barTop = (int) (bottomY - (Float.parseFloat(TextUtils.isEmpty(items.get(i).getValue()) ? "0" : items.get(i).getValue()) / (maxValue + valueStep) * bottomY));
            // 上边 y 坐标
            cubeBarRect.top = barTop - spToPx(4);
            // 右边 x 坐标
            cubeBarRect.right = (itemM / 2) + itemSpace + ((newWidth / 4) * 3) + ((everySpace - newWidth) / 2);
            // 下边 y 坐标
            cubeBarRect.bottom = getHeight() - dpToPx(28);
            //记录布局参数，供点击判断使用
            this.offsetX = left;
            this.itemWidth = everySpace;
            this.itemCount = items.size();
            this.gapWidth = itemM;
            this.barWidth = newWidth;
            barPaint.setColor(items.get(i).getColor());
            //柱状顶部文字
            valuePaint.setColor(items.get(i).getColor());

            if (Float.parseFloat(TextUtils.isEmpty(items.get(i).getValue()) ? "0" : items.get(i).getValue()) == 0) {
                //当值为0时，不画柱状图
            } else {
                canvas.drawRect(cubeBarRect, barPaint);
            }

            Rect labelRect = new Rect();
            Paint labelbgpaint = new Paint();
            labelbgpaint.setAntiAlias(true);
            labelbgpaint.setStyle(Paint.Style.FILL);
            labelbgpaint.setColor(Color.WHITE);

            // The white backing is inset by sW from the slot's right edge and by itemM + sW from
            // its left, and reaches 10dp past the view's bottom edge.
            int sW = everySpace / 5;
            labelRect.left = itemSpace + itemM + sW;
            labelRect.top = getHeight() - dpToPx(20);
            labelRect.right = itemSpace + everySpace - sW;
            labelRect.bottom = getHeight() + dpToPx(10);

            canvas.drawRect(labelRect, labelbgpaint);
            //display the bottom text
            String xlabel = items.get(i).getLabel();

            // Boolean-like labels are shown as symbols or words; getLabel() must not return null,
            // since equals is called on it.
            if (items.get(i).getLabel().equals("true")) {
                xlabel = "√";
            } else if (items.get(i).getLabel().equals("false")) {
                xlabel = "x";
            } else if (items.get(i).getLabel().equals("Y")) {
                xlabel = "正确";
            } else if (items.get(i).getLabel().equals("N")) {
                xlabel = "错误";
            }

            int leftX = (itemSpace + itemM + everySpace / 2);
            canvas.drawText(xlabel, leftX - dpToPx(2), getHeight() - dpToPx(7), labelPaint);
            if (showHighlight) {
                RectF rect = new RectF();
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(Color.parseColor("#E5E5E5"));
                rect.left = cubeBarRect.left;
                rect.top = getHeight() - dpToPx(23);
                rect.right = cubeBarRect.right;
                rect.bottom = getHeight() - dpToPx(5);

                canvas.drawRoundRect(rect, 10, 10, paint);
            }


            // The value text sits 10dp above the unadjusted barTop; the unit is concatenated, so a
            // null unit shows as the text null.
            if (!TextUtils.isEmpty(items.get(i).getValue())) {

                canvas.drawText(items.get(i).getValue() + unit, (leftX - dpToPx(2)), barTop - dpToPx(10), valuePaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas) {
        // Without data only the 0 label is drawn; the loop below starts at index 1, so
        // yValues.get(0) is never printed and the literal "0" stands in its place.
        if (yValues == null) {
            yValues = new ArrayList<>();
            yValues.add(0);
        }

        int startY = getHeight() - dpToPx(30);    //默认为0，起始，最下面的0
        // Splits the height above the baseline into yValues.size() equal bands; with 6 ticks and
        // startY 600, each band is 100px and the top gridline sits at y 100.
        int yLeng = startY / (yValues == null ? 1 : yValues.size());
        int endX = getWidth();

        canvas.drawText("0", dpToPx(25), startY, axisPaint);
        for (int i = 1; i < yValues.size(); i++) {
            Path yAxis = new Path();

            // Gridlines start at 30dp, where the right-aligned tick labels end, and are raised
            // 4sp, matching the 4sp raise of bar tops in drawBars.
            yAxis.moveTo(dpToPx(30), startY - (yLeng * i) - spToPx(4));
            yAxis.lineTo(endX, startY - (yLeng * i) - spToPx(4));

            canvas.drawText(String.valueOf(yValues.get(i)), dpToPx(30), startY - (yLeng * i), axisPaint);
            canvas.drawPath(yAxis, gridPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        int baseline = getWidth();
        int startY = getHeight() - dpToPx(30);    //默认为0，起始，最下面的0

        Path xAxis = new Path();
        xAxis.moveTo(dpToPx(30), startY + dpToPx(3));
        xAxis.lineTo(baseline, startY + dpToPx(3));

        canvas.drawPath(xAxis, gridPaint);
    }

    /**
     * yValues must hold at least two entries: null or empty throws from findMax, and a single
     * entry divides by zero here. Ticks 0..100 in 6 entries give valueStep 100 / 5 = 20.
     * postInvalidate allows calling this off the UI thread.
     */
    public void setData(List<ChartItem> items, List<Integer> yValues, String unit) {
        this.items = items;
        this.maxValue = findMax(yValues);
        this.valueStep = maxValue / (yValues.size() - 1);   //每份的刻度值
        this.yValues = yValues;
        this.unit = unit;

        postInvalidate();
    }

    private int findMax(List<Integer> yValues) {
        if (yValues == null || yValues.size() == 0) {
            throw new NullPointerException("y轴数据不能为空！");
        }

        return Collections.max(yValues);
    }

    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel: 10dp at density
     * 2.75 is 27.5 + 0.5 = 28.
     */
    private int dpToPx(int values) {
        float density = getContext().getResources().getDisplayMetrics().density;

        return (int) (values * density + 0.5f);
    }

    private int spToPx(int sp) {//px = sp * scaledDensity
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;

        return (int) (sp * density + 0.5f);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float moveX = event.getX();

                // A press counts as a tap only if the finger moved at most 100 px horizontally
                // between down and up; vertical movement is not checked.
                if (Math.abs(touchDownX - moveX) <= 100) {
                    // Uses the same left and right edges drawBars gives each bar, so only the
                    // bar's span is clickable; the first matching item fires the listener.
                    for (int i = 0; i < itemCount; i++) {
                        //确定点击位置属于哪个item
                        float startX = offsetX
                                + ((itemWidth) * (i)) + (gapWidth)
                                + ((barWidth) / 4) + ((itemWidth - barWidth) / 2);
                        float endX = offsetX + ((itemWidth) * (i)) + (gapWidth / 2) + ((barWidth) / 4 * 3) + ((itemWidth - barWidth) / 2);

                        if (upX >= startX && upX <= endX) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(i);
                            }
                            break;
                        }
                    }
                }

                break;
        }



        // Returning true for every event keeps this view receiving the gesture, which it needs in
        // order to see ACTION_UP after ACTION_DOWN.
        return true;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
