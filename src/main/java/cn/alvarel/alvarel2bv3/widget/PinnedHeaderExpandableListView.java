/*
 * The header view is never added as a child: the list measures it in onMeasure, lays it out in
 * onLayout, draws it over the rows in dispatchDraw and hit-tests it in dispatchTouchEvent. Each
 * onScroll with items calls refreshHeader, which shifts the header up when the next group's row
 * reaches it and asks the listener to refill it. The list registers itself as the base scroll
 * listener and forwards to the caller's one.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the first visible group pinned at its top; the next group's
 * header pushes it away while scrolling. The header view comes from OnHeaderUpdateListener, which is also
 * told which group it shows. A tap on the pinned header acts like a tap on that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * getPinnedHeader is called once per setOnHeaderUpdateListener; updatePinnedHeader then runs
     * on setup and after each scroll with items, with the group index to fill that same view for.
     */
    public interface OnHeaderUpdateListener {
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private View headerView;
    private int headerWidth;
    private int headerHeight;
    private OnHeaderUpdateListener headerUpdateListener;
    private OnScrollListener scrollListener;
    /**
     * True while the current gesture began inside the header; until UP or CANCEL all its events
     * are consumed, so the rows below see none of them.
     */
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFadingEdgeLength(0);
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The caller's listener is kept and forwarded to while this list stays registered with the
        // base class; otherwise the header would stop following scrolls.
        scrollListener = l;
        super.setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        // A null listener removes the header, so measure, layout, drawing and touch fall back to
        // the plain list.
        if (listener == null) {
            headerView = null;
            headerWidth = headerHeight = 0;
            return;
        }
        headerView = listener.getPinnedHeader();
        // measureChild reads the layout params, so a header without them gets full width and
        // content height.
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Negative when no item sits at the first visible position; the header is then left
        // unfilled.
        int firstGroup = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (firstGroup >= 0) {
            listener.updatePinnedHeader(headerView, firstGroup);
        }
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Keeps the top that refreshHeader set, which is negative while the header is pushed
            // up, and only resizes.
            int top = headerView.getTop();
            headerView.layout(0, top, headerWidth, headerHeight + top);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it covers them; nothing is drawn while no group is at the top.
        if (headerView != null && getFirstVisibleGroup() >= 0) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (headerView == null || getFirstVisibleGroup() < 0) {
            return super.dispatchTouchEvent(ev);
        }
        boolean inHeader = ev.getY() >= headerView.getTop() && ev.getY() <= headerView.getBottom();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the header is taken whole, so the row beneath never gets a press or
                // starts a scroll.
                headerTouched = inHeader;
                if (inHeader) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (headerTouched) {
                    headerTouched = false;
                    if (inHeader) {
                        // Clicks the group as if its own row were tapped, using its flat position
                        // and id, then selects it; an UP outside the header only ends the gesture.
                        int group = getFirstVisibleGroup();
                        int flatPosition = getFlatListPosition(getPackedPositionForGroup(group));
                        performItemClick(headerView, flatPosition, getExpandableListAdapter().getGroupId(group));
                        setSelectedGroup(group);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerTouched) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (headerTouched) {
                    headerTouched = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int getFirstVisibleGroup() {
        return getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
    }

    private void refreshHeader() {
        if (headerView == null) {
            return;
        }
        int firstVisiblePos = getFirstVisiblePosition();
        int firstGroup = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
        int nextGroup = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos + 1));
        View nextView = getChildAt(1);
        // Example: headerHeight 60 and the next group's row at top 40 give delta 20, so the header
        // spans -20 to 40 and its bottom meets that row; otherwise it sits at 0.
        if (nextGroup == firstGroup + 1 && nextView != null && nextView.getTop() <= headerHeight) {
            int delta = headerHeight - nextView.getTop();
            headerView.layout(0, -delta, headerWidth, headerHeight - delta);
        } else {
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
        if (headerUpdateListener != null && firstGroup >= 0) {
            headerUpdateListener.updatePinnedHeader(headerView, firstGroup);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0) {
            refreshHeader();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
