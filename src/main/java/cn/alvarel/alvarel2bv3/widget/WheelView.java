/*
 * ScrollView wheel picker that stacks one TextView per item in a vertical LinearLayout, padded
 * with offset blank rows at each end so the first and last real items can reach the middle slot.
 * The view is offset * 2 + 1 rows tall, and the middle row is framed by two lines. After a finger
 * lifts, a task checks scrollY every 50ms until it stops changing, snaps to the nearest row and
 * reports the choice. setOffset has to be called before setItems because the padding and the index
 * arithmetic use it.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2bv3.R;

/**
 * Vertical wheel picker of text items: shows offset items above and below the selected one, snaps to an item
 * when scrolling stops and reports the selection to OnWheelViewListener.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * Delay in ms between scroll-position checks; the wheel counts as stopped once two checks in a
     * row read the same scrollY.
     */
    private static final int SCROLL_CHECK_DELAY = 50;

    private LinearLayout itemsLayout;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * Index into the padded items list, not into the caller's list; getSeletedIndex and
     * notifySelected subtract offset.
     */
    private int selectedIndex = 1;
    /**
     * Height of one row in px, measured from the first row created; 0 until then, which disables
     * measuring, drawing the lines and snapping.
     */
    private int itemHeight;
    private int initialY;
    private Runnable scrollerTask;
    private final Paint linePaint = new Paint();
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(getContext());
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
        linePaint.setColor(getResources().getColor(R.color._3D9AFF));
        linePaint.setStrokeWidth(dp(1));

        scrollerTask = new Runnable() {
            @Override
            public void run() {
                // Without a known row height, snapping cannot be worked out.
                if (itemHeight == 0) {
                    return;
                }
                int newY = getScrollY();
                // The position is still changing (for example during a fling), so the check runs
                // again later with the new value as the reference.
                if (initialY != newY) {
                    initialY = newY;
                    postDelayed(scrollerTask, SCROLL_CHECK_DELAY);
                    return;
                }
                final int remainder = initialY % itemHeight;
                final int divided = initialY / itemHeight;
                // The row nearest the top of the window is chosen by rounding. For example, with a
                // 48px row height and a stop at 130, the remainder is 34, which is more than 24,
                // so the view scrolls to 144 and, with offset 1, selectedIndex becomes 2 + 1 + 1 =
                // 4 (caller index 3).
                if (remainder == 0) {
                    selectedIndex = divided + offset;
                } else if (remainder > itemHeight / 2) {
                    // The scroll is posted and not run directly, so it starts on a later message
                    // after this check finishes.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder + itemHeight);
                        }
                    });
                    selectedIndex = divided + offset + 1;
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder);
                        }
                    });
                    selectedIndex = divided + offset;
                }
                // The listener is told at once with the rounded index, before the snapping scroll
                // has ended.
                notifySelected();
            }
        };
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Rebuilds all rows and resets to the first real item at the top position. Changing offset
     * later without calling setItems again would not match these blank padding rows.
     */
    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        selectedIndex = offset;
        itemsLayout.removeAllViews();
        for (String item : items) {
            itemsLayout.addView(createItemView(item));
        }
        scrollTo(0, 0);
        refreshItemViews(0);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    private TextView createItemView(String item) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setSingleLine(true);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setText(item);
        view.setGravity(Gravity.CENTER);
        int padding = (int) dp(12);
        view.setPadding(padding, padding, padding, padding);
        // Only the first row is measured, with no size limits, and every row is assumed to be this
        // tall; requestLayout lets onMeasure apply the fixed window height.
        if (itemHeight == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
            requestLayout();
        }
        return view;
    }

    /**
     * Highlights the row nearest the middle slot for a scroll position, using the same rounding as
     * the snap, so the dark row matches the row that will be selected.
     */
    private void refreshItemViews(int scrollY) {
        if (itemHeight == 0) {
            return;
        }
        int position = scrollY / itemHeight + offset;
        int remainder = scrollY % itemHeight;
        if (remainder > itemHeight / 2) {
            position++;
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getResources().getColor(i == position ? R.color._333333 : R.color._cccccc));
            }
        }
    }

    private void notifySelected() {
        // Padding rows are never reported; the index passed on is relative to the caller's list.
        if (listener != null && selectedIndex >= offset && selectedIndex < items.size() - offset) {
            listener.onSelected(selectedIndex - offset, items.get(selectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // Forces the height to exactly 2 * offset + 1 rows; for example offset 1 with 48px
            // rows gives 144px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The highlight follows every scroll step, including the snapping animation.
        refreshItemViews(t);
    }

    @Override
    public void fling(int velocityY) {
        // Flings travel a third of the usual distance, so the wheel moves fewer rows per flick.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A finger lift starts the stop-polling from the current position; onTouchEvent is the
            // only place the polling starts.
            initialY = getScrollY();
            postDelayed(scrollerTask, SCROLL_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (itemHeight == 0) {
            return;
        }
        // The lines frame the middle slot in content coordinates: scrollY is added because the
        // canvas moves with the content, which keeps the lines fixed on screen.
        float top = getScrollY() + itemHeight * offset;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
