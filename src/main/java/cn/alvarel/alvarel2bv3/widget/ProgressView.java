/*
 * Draws a horizontal row of step circles joined by lines, with each step's name below its circle.
 * setData copies the steps into an internal list and onDraw lays them out in equal-width cells,
 * choosing colours, fill style and the mark from each step's state. By default the view is 64dp
 * tall and as wide as its parent allows.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2bv3.R;

/**
 * Row of numbered steps joined by lines, each with its name below; a step is done (142), current (143)
 * or still to come (144).
 */
public class ProgressView extends View {

    /**
     * Distinct state codes; onDraw only compares a step's state against these three constants.
     */
    public static final int STATE_DONE = 142;
    public static final int STATE_CURRENT = 143;
    public static final int STATE_TODO = 144;

    public static class ProgressStep {
        private final String name;
        private final int state;

        public ProgressStep(String name, int state) {
            this.name = name;
            this.state = state;
        }

        public String getName() {
            return name;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * The view's own list, which setData refills, so changes to the caller's list after the call
     * are not drawn.
     */
    private final List<ProgressStep> steps = new ArrayList<>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int activeColor;
    private final int inactiveColor;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activeColor = getResources().getColor(R.color._3D9AFF);
        inactiveColor = getResources().getColor(R.color._cccccc);
        linePaint.setStrokeWidth(dp(2));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(sp(12));
        namePaint.setTextAlign(Paint.Align.CENTER);
        namePaint.setTextSize(sp(13));
    }

    public void setData(List<ProgressStep> data) {
        steps.clear();
        // A null list clears the view, and onDraw then draws nothing.
        if (data != null) {
            steps.addAll(data);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(64), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = steps.size();
        if (count == 0) {
            return;
        }
        // The width is divided equally and each circle is centred in its cell; for example a 300px
        // width with 3 steps gives 100px cells and centres at 50, 150 and 250.
        float cellWidth = (float) getWidth() / count;
        float radius = dp(11);
        // The circle centre sits 8dp plus one radius from the top, so the circles begin 8dp below
        // the top edge.
        float cy = dp(8) + radius;

        for (int i = 0; i < count - 1; i++) {
            // The line leading into a step takes that step's colour: it is grey only when the next
            // step is still to come.
            linePaint.setColor(steps.get(i + 1).getState() == STATE_TODO ? inactiveColor : activeColor);
            // The line runs from the edge of one circle to the edge of the next, so it never
            // passes through a circle; with 100px cells and an 11dp radius it goes from 50+r to
            // 150-r.
            float startX = cellWidth * (i + 0.5f) + radius;
            float endX = cellWidth * (i + 1.5f) - radius;
            canvas.drawLine(startX, cy, endX, cy, linePaint);
        }

        Paint.FontMetrics numberMetrics = numberPaint.getFontMetrics();
        for (int i = 0; i < count; i++) {
            ProgressStep step = steps.get(i);
            float cx = cellWidth * (i + 0.5f);
            boolean active = step.getState() != STATE_TODO;
            int color = active ? activeColor : inactiveColor;

            circlePaint.setColor(color);
            // Done and current steps get a filled circle with white text, and to-come steps get an
            // outlined grey circle with grey text.
            circlePaint.setStyle(active ? Paint.Style.FILL : Paint.Style.STROKE);
            circlePaint.setStrokeWidth(dp(1.5f));
            canvas.drawCircle(cx, cy, radius, circlePaint);

            numberPaint.setColor(active ? getResources().getColor(R.color.white) : inactiveColor);
            // A done step shows a check mark and the others show their 1-based position.
            String mark = step.getState() == STATE_DONE ? "\u2713" : String.valueOf(i + 1);
            // This centres the glyphs vertically on cy, because ascent is negative and descent is
            // positive.
            canvas.drawText(mark, cx, cy - (numberMetrics.ascent + numberMetrics.descent) / 2, numberPaint);

            // Only the current step's name is highlighted. Both done and to-come names use the
            // grey colour.
            namePaint.setColor(step.getState() == STATE_CURRENT ? activeColor : getResources().getColor(R.color._999999));
            // The name's baseline is 18dp below the bottom of the circle; a null name draws as
            // empty text.
            canvas.drawText(step.getName() == null ? "" : step.getName(), cx, cy + radius + dp(18), namePaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
