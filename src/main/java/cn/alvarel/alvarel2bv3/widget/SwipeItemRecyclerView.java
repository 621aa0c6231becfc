/*
 * Swipe-to-reveal list row built on ViewDragHelper: the second child can be dragged left by up to
 * the first child's width, which is pinned to the right edge underneath it. Touch events go
 * through the drag helper, onViewReleased settles the content fully open or closed, and
 * computeScroll drives the settling animation. When dragging stops, the final position sets the
 * opened flag and the delegate is told about the change. Both children must be present; with fewer
 * than two, touches and layout fall back to FrameLayout behaviour.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List item that slides left to uncover buttons. The first child is the button area (laid out at the right
 * edge), the second child the item content that slides over it. SwipeDelegate hears when it starts to
 * swipe, opens and closes.
 */
public class SwipeItemRecyclerView extends FrameLayout {

    public interface SwipeDelegate {
        void onOpened(SwipeItemRecyclerView swipeItemRecyclerView);

        void onClosed(SwipeItemRecyclerView swipeItemRecyclerView);

        void onSwipeStart(SwipeItemRecyclerView swipeItemRecyclerView);
    }

    private ViewDragHelper dragHelper;
    private SwipeDelegate delegate;
    private boolean swipeAble = true;
    /**
     * True only when the content last came to rest fully open at paddingLeft minus the menu width;
     * setOpened is the only place it changes.
     */
    private boolean opened;
    /**
     * Set on ACTION_DOWN when an open row is touched on its content, so that a tap closes the row
     * and does not reach the content.
     */
    private boolean closeOnTap;

    public SwipeItemRecyclerView(Context context) {
        super(context);
        init();
    }

    public SwipeItemRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeItemRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setDelegate(SwipeDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
        // When swiping is switched off while the content is moved away from its resting place, the
        // drag is stopped and a relayout snaps it back: onLayout applies no offset while swipeAble
        // is false.
        if (!swipeAble && getContentView() != null && getContentView().getLeft() != getPaddingLeft()) {
            dragHelper.abort();
            requestLayout();
            setOpened(false);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void close() {
        View content = getContentView();
        // Nothing happens when the row is already closed. smoothSlideViewTo only starts the
        // animation, and computeScroll keeps it running on the following frames.
        if (content != null && content.getLeft() != getPaddingLeft()
                && dragHelper.smoothSlideViewTo(content, getPaddingLeft(), content.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private View getMenuView() {
        // The menu and the content are taken by child index, so the order of the children in the
        // layout decides which view slides.
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getContentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getMenuWidth() {
        View menu = getMenuView();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout places both children first, and then the menu is moved to the right edge
        // inside the padding.
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenuView();
        View content = getContentView();
        if (menu == null || content == null) {
            return;
        }
        int width = right - left;
        menu.layout(width - getPaddingRight() - menu.getMeasuredWidth(), menu.getTop(),
                width - getPaddingRight(), menu.getTop() + menu.getMeasuredHeight());
        // An open row keeps its content shifted left by the menu width when it is laid out again,
        // so a relayout does not visually close it.
        int offset = opened && swipeAble ? -getMenuWidth() : 0;
        content.layout(content.getLeft() + offset, content.getTop(),
                content.getLeft() + offset + content.getMeasuredWidth(), content.getTop() + content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeAble || getContentView() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // For an open row, a touch on the visible content starts a tap-to-close gesture, while
            // a touch on the menu area passes through to the buttons.
            closeOnTap = opened && isOnContent(ev);
        }
        // While closeOnTap is set, the whole gesture is intercepted, so the content never gets the
        // tap.
        return closeOnTap || dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeAble || getContentView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // The row closes only if the gesture ended without the helper dragging or settling, so a
        // drag that was already handled is not overridden by a second close.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && closeOnTap
                && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            close();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            closeOnTap = false;
        }
        // Returning true keeps the rest of the gesture coming here so the drag helper sees every
        // event.
        return true;
    }

    private boolean isOnContent(MotionEvent ev) {
        View content = getContentView();
        // Only the horizontal position is checked; the vertical range is not tested here.
        return ev.getX() >= content.getLeft() && ev.getX() <= content.getRight();
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settling view, and another frame is requested until the
        // animation ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void setOpened(boolean opened) {
        // Repeated values are ignored, so the delegate hears only real open and close changes.
        if (this.opened == opened) {
            return;
        }
        this.opened = opened;
        if (delegate != null) {
            if (opened) {
                delegate.onOpened(this);
            } else {
                delegate.onClosed(this);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content child can be dragged, and only while swiping is enabled.
            return swipeAble && child == getContentView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // This stops the parent list from taking over the gesture as a vertical scroll once a
            // horizontal drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
            // onSwipeStart fires only when a closed row starts to move, for example so a list can
            // close other rows.
            if (!opened && delegate != null) {
                delegate.onSwipeStart(SwipeItemRecyclerView.this);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // ViewDragHelper needs a nonzero horizontal range to start a horizontal drag, so a row
            // whose menu has zero width cannot be swiped.
            return getMenuWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between fully open and closed; with paddingLeft 0 and a 120px
            // menu, a proposed left of -200 becomes -120 and 30 becomes 0.
            return Math.max(getPaddingLeft() - getMenuWidth(), Math.min(getPaddingLeft(), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Vertical movement is blocked by always returning the current top.
            return child.getTop();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int openLeft = getPaddingLeft() - getMenuWidth();
            // A leftward fling faster than the minimum velocity opens the row, and a rightward one
            // closes it. A slow release opens the row only past halfway; for example, with a 120px
            // menu it opens when left is below -60.
            boolean open = xvel < -dragHelper.getMinVelocity()
                    || (xvel <= dragHelper.getMinVelocity() && releasedChild.getLeft() < getPaddingLeft() - getMenuWidth() / 2);
            dragHelper.settleCapturedViewAt(open ? openLeft : getPaddingLeft(), releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeItemRecyclerView.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The state is read only once motion has stopped, so opened reflects where the content
            // actually came to rest.
            if (state == ViewDragHelper.STATE_IDLE) {
                View content = getContentView();
                setOpened(content != null && getMenuWidth() > 0 && content.getLeft() == getPaddingLeft() - getMenuWidth());
            }
        }
    }
}
