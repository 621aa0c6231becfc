/*
 * A vertical picker that draws the items of a NumericWheelAdapter around the current one.
 * Dragging, flinging and snapping all go through doScroll, which adds a pixel delta to
 * scrollOffset and turns each whole item height into a change of currentItem, telling listeners
 * about every change. The Scroller runs both flings and the snap animation (justify);
 * computeScroll feeds its deltas into doScroll and, when it stops, either snaps or clears the
 * remaining offset. Cyclic mode wraps indexes with a modulo; otherwise scrolling is held at the
 * first and last item.
 */
package cn.alvarel.alvarel2bv3.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import cn.alvarel.alvarel2bv3.widget.wheelview.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动选择一项，停下后对齐到中间项
 */
public class WheelView extends View {

    /**
     * Items come from this adapter; with no adapter the count is 0, and drawing and touch do
     * nothing.
     */
    private NumericWheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private Paint textPaint;
    private Paint centerPaint;
    private Paint linePaint;
    private int itemHeight;

    /**
     * Pixel offset of the wheel from rest at currentItem; a positive value means content has moved
     * down, toward earlier items. doScroll keeps it under one item height.
     */
    private float scrollOffset = 0;
    private float lastTouchY;
    /**
     * Scroller positions start at 0 for each fling or snap; this holds the last one read, so each
     * frame passes on only the change.
     */
    private int lastScrollerY;
    /**
     * True while the Scroller is running a snap rather than a fling; this changes what happens
     * when it ends.
     */
    private boolean justifying = false;
    private Scroller scroller;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        float density = getResources().getDisplayMetrics().density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * scaled);
        textPaint.setColor(Color.parseColor("#999999"));
        centerPaint = new Paint(textPaint);
        centerPaint.setTextSize(17 * scaled);
        centerPaint.setColor(Color.parseColor("#333333"));
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#dddddd"));
        linePaint.setStrokeWidth(density);
        // Every row is 40 dp high; measuring, drawing and scrolling all use this height.
        itemHeight = (int) (40 * density);
        scroller = new Scroller(context);
    }

    /**
     * If the new adapter has fewer items, the current item moves to the last one, and listeners
     * are told.
     */
    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            setCurrentItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * In cyclic mode, out-of-range indexes wrap, so -1 with 12 items becomes 11; otherwise they
     * are ignored. Any running scroll stops and the offset is cleared, so the item lands exactly
     * centred.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        scroller.forceFinished(true);
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits one sample label in the larger center paint.
        int width = (int) (centerPaint.measureText("0000年") + getPaddingLeft() + getPaddingRight());
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        // One extra row on each side, so rows sliding in during a scroll are drawn; for example 5
        // visible items draw offsets -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // The center style goes to whichever row is within half a row of the middle at this
            // moment, so it follows the drag.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = center ? centerPaint : textPaint;
            // Shifts from the row centre to the text baseline, so the glyphs sit vertically
            // centred.
            float baseline = y - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text.toString(), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed when disabled or empty, so parents get them.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling or snap, and the offset stays wherever the wheel is.
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                doScroll(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Speeds above 300 px/s start a fling with effectively unlimited bounds, and
                // doScroll stops it at the ends of a non-cyclic list; slower releases snap at
                // once.
                if (Math.abs(velocity) > 300) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            // After a fling ends, the wheel snaps; after a snap ends, any rounding leftover in the
            // offset is cleared.
            if (scroller.isFinished()) {
                finishScroll();
            } else {
                invalidate();
            }
        }
    }

    private void finishScroll() {
        if (justifying) {
            justifying = false;
            scrollOffset = 0;
            invalidate();
        } else {
            justify();
        }
    }

    /**
     * Snaps to the nearest row: past half a row toward a neighbour that exists, it scrolls a full
     * row; otherwise it scrolls back to 0. For example, with a row height of 80 and an offset of
     * 50, it scrolls 30 more, and doScroll then moves to the previous item with an offset of 0.
     */
    private void justify() {
        float distance;
        if (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
            distance = itemHeight - scrollOffset;
        } else if (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < getItemsCount() - 1)) {
            distance = -itemHeight - scrollOffset;
        } else {
            distance = -scrollOffset;
        }
        // Under one pixel to go, the offset is zeroed directly instead of starting an animation.
        if (Math.abs(distance) < 1) {
            scrollOffset = 0;
            invalidate();
            return;
        }
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, Math.round(distance), 200);
        invalidate();
    }

    /**
     * Converts whole rows of offset into item changes and keeps the remainder; for example, with a
     * row height of 80 and an offset of 170, it moves two items back and leaves 10.
     */
    private void doScroll(float delta) {
        int count = getItemsCount();
        scrollOffset += delta;
        int steps = (int) (scrollOffset / itemHeight);
        int item = currentItem - steps;
        if (cyclic) {
            item = ((item % count) + count) % count;
        } else if (item < 0) {
            steps = currentItem;
            item = 0;
            scrollOffset = Math.min(scrollOffset, steps * itemHeight + itemHeight / 2f);
            stopFling();
        } else if (item >= count) {
            // The same limit at the last item, for dragging upward.
            steps = currentItem - count + 1;
            item = count - 1;
            scrollOffset = Math.max(scrollOffset, steps * itemHeight - itemHeight / 2f);
            stopFling();
        }
        scrollOffset -= steps * itemHeight;
        if (item != currentItem) {
            int old = currentItem;
            currentItem = item;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    /**
     * A snap in progress keeps running, so it can still bring the wheel back to rest at an edge.
     */
    private void stopFling() {
        if (!justifying) {
            scroller.forceFinished(true);
        }
    }
}
