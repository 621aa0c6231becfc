/*
 * Fires the bottom listener once when a downward scroll brings the last adapter item into view,
 * then blocks further calls by marking itself as loading. When the page arrives, the caller must
 * clear that mark with setLoadmore_state, using any value other than 100. The caller can stop
 * paging with setCanLOADMORE(false).
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for the next page (OnBottomListener.onBottom) when it is scrolled to its last item,
 * while loading more is allowed and no page is being loaded (state 100 = loading, 90 = idle).
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private static final int STATE_LOADING = 100;

    public interface OnBottomListener {
        void onBottom();
    }

    private OnBottomListener bottomListener;
    private boolean canLoadMore = true;
    private int loadMoreState;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnButtomListener(OnBottomListener listener) {
        this.bottomListener = listener;
    }

    public void setCanLOADMORE(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setLoadmore_state(int state) {
        this.loadMoreState = state;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Upward and zero scrolls never trigger a load.
        if (dy <= 0 || !canLoadMore || loadMoreState == STATE_LOADING || bottomListener == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Only LinearLayoutManager and its subclasses, GridLayoutManager included, are checked;
        // other managers never trigger.
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (lastVisible >= layoutManager.getItemCount() - 1) {
                // Set before the callback, so a listener that resets the state inside onBottom
                // leaves it reset.
                loadMoreState = STATE_LOADING;
                bottomListener.onBottom();
            }
        }
    }
}
