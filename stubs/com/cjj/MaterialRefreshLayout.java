/* Stand-in for the com.cjj MaterialRefreshLayout library (not served by any registry): small replacement with
   the members this app calls, not the real library. A FrameLayout around one scrolling child: pulling down at
   the top refreshes, pulling up at the bottom (when load more is on) loads more; a progress bar shows meanwhile. */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {

    private static final float DRAG_RATE = 0.5f;

    private ProgressBar headerView;
    private ProgressBar footerView;
    private MaterialRefreshListener refreshListener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private int dragDirection;
    private float downY;
    private int touchSlop;
    private float triggerDistance;
    private float maxDistance;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Custom XML attributes are not read here, unlike the library, which takes options such as
        // overlay, wave and progress styling from XML; pulling up to load more is turned on only
        // through setLoadMore.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        triggerDistance = 70 * density;
        maxDistance = 140 * density;
        int size = (int) (40 * density);
        // A plain spinner: the library's header draws a material circular progress with an
        // optional wave behind it, which is not drawn here.
        headerView = new ProgressBar(context);
        headerView.setVisibility(GONE);
        footerView = new ProgressBar(context);
        footerView.setVisibility(GONE);
        LayoutParams headerParams = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        headerParams.topMargin = (int) (15 * density);
        LayoutParams footerParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        footerParams.bottomMargin = (int) (15 * density);
        addViewInLayout(headerView, -1, headerParams, true);
        addViewInLayout(footerView, -1, footerParams, true);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!refreshing && !loadingMore) {
                    startRefresh();
                }
            }
        });
    }

    public void finishRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        headerView.setVisibility(GONE);
        settleContent(0);
        if (refreshListener != null) {
            refreshListener.onfinish();
        }
    }

    public void finishRefreshLoadMore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        footerView.setVisibility(GONE);
        settleContent(0);
        if (refreshListener != null) {
            refreshListener.onfinish();
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        headerView.bringToFront();
        footerView.bringToFront();
    }

    private void startRefresh() {
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        settleContent(triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        loadingMore = true;
        footerView.setVisibility(VISIBLE);
        settleContent(-triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefreshLoadMore(this);
        }
    }

    private void settleContent(float translationY) {
        View content = getContentView();
        if (content != null) {
            content.animate().translationY(translationY).setDuration(200).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (!isEnabled() || refreshing || loadingMore || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !canScroll(content, -1)) {
                    dragging = true;
                    dragDirection = 1;
                } else if (loadMore && dy < -touchSlop && !canScroll(content, 1)) {
                    dragging = true;
                    dragDirection = -1;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContentView();
        if (!dragging || content == null) {
            return super.onTouchEvent(event);
        }
        float offset = (event.getY() - downY) * DRAG_RATE;
        offset = dragDirection > 0 ? Math.max(0, Math.min(offset, maxDistance)) : Math.min(0, Math.max(offset, -maxDistance));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(offset);
                (dragDirection > 0 ? headerView : footerView).setVisibility(Math.abs(offset) > 0 ? VISIBLE : GONE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= triggerDistance) {
                    if (dragDirection > 0) {
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                } else {
                    headerView.setVisibility(GONE);
                    footerView.setVisibility(GONE);
                    settleContent(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
