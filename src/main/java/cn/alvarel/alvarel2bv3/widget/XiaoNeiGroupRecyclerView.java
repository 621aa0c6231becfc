/*
 * Before the list intercepts a new touch, it checks whether the finger landed on a swipe item that
 * is already open. If it did not, it asks the owning XiaoNeiGroupActivity to close its swipe
 * items. That activity comes from setContext, which must be called before this works. The touch
 * then goes on to normal RecyclerView handling either way.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.alvarel.alvarel2bv3.activity.XiaoNeiGroupActivity;

/**
 * Group list of the school-notice group picker: a touch outside the swiped-open group closes the open groups
 * through the owning XiaoNeiGroupActivity (set with setContext).
 */
public class XiaoNeiGroupRecyclerView extends RecyclerView {

    private Context context;

    public XiaoNeiGroupRecyclerView(Context context) {
        super(context);
    }

    public XiaoNeiGroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XiaoNeiGroupRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The check runs only on the first finger down, and only once setContext has been given
        // that activity; with no context or a different one, touches pass through untouched.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && context instanceof XiaoNeiGroupActivity) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            // A hit counts as the open item only if the child under the finger is a
            // SwipeItemRecyclerView reporting isOpened; empty space, other children and closed
            // items all trigger closing.
            boolean touchedOpenItem = touched instanceof SwipeItemRecyclerView
                    && ((SwipeItemRecyclerView) touched).isOpened();
            if (!touchedOpenItem) {
                ((XiaoNeiGroupActivity) context).closeSwipeItems();
            }
        }
        // The superclass decides interception as usual, so closing the items never consumes the
        // touch itself.
        return super.onInterceptTouchEvent(e);
    }
}
