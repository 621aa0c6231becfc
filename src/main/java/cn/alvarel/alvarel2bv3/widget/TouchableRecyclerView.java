/*
 * RecyclerView that, on each new touch, closes every visible SwipeItemRecyclerView row that is
 * open, other than the row under the finger. It only looks at this list's direct children, and it
 * then hands the event to the normal RecyclerView interception, so scrolling and the touched row's
 * own handling are unchanged.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView of swipe items: a touch anywhere closes the items that are swiped open, except the touched one.
 */
public class TouchableRecyclerView extends RecyclerView {

    public TouchableRecyclerView(Context context) {
        super(context);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Null when the touch is between or beyond the rows, and in that case every open row
            // is closed.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only rows whose root view is a SwipeItemRecyclerView are closed; swipe views
                // nested deeper inside an item are not found here.
                if (child != touched && child instanceof SwipeItemRecyclerView
                        && ((SwipeItemRecyclerView) child).isOpened()) {
                    ((SwipeItemRecyclerView) child).close();
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
