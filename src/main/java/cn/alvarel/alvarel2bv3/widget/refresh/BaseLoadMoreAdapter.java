/*
 * Adapts a content list supplied by a subclass into a RecyclerView list that adds a state row and
 * a load-more footer. getItemCount and getItemViewType together decide the rows: a single state
 * row when there is no content, otherwise the content rows plus a footer while hasMore is true.
 * Once the adapter is attached, a scroll listener sees when the last row becomes visible and calls
 * the listener once. It stays quiet until onLoadComplete clears loadingMore. Footer rows span the
 * full width in grid and staggered layouts.
 */
package cn.alvarel.alvarel2bv3.widget.refresh;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

//带加载更多、空、错误、加载中状态项的列表适配器，内容项由子类提供
public abstract class BaseLoadMoreAdapter extends RecyclerView.Adapter {

    private OnLoadMoreListener loadMoreListener;//加载更多监听器
    private boolean hasMore = true;//是否有更多
    /**
     * Together with loadError, picks which state view fills an empty list; both flags are cleared
     * as a side effect of getItemCount whenever content exists.
     */
    private boolean loading = false;//是否正在加载
    private boolean loadError = false;//加载是否错误
    /**
     * Guards against repeat callbacks: set just before onLoadMore is called, cleared only by
     * onLoadComplete.
     */
    private boolean loadingMore = false; // 正在加载下一页
    private boolean noMoreData = false; // 标志无更多数据

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is built by createStateViewHolder through
        // BaseViewHolder.of.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createStateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // setLastItemFullSpan also makes the super call, so this override needs nothing else.
        setLastItemFullSpan((BaseViewHolder) holder);
    }

    @NonNull
    public BaseViewHolder createStateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        switch (viewType) {
            case 549: {
                holder = BaseViewHolder.of(LayoutInflater.from(parent.getContext()).inflate(R.layout.multystateview_error_view, parent, false));
                break;
            }
            case 550: {
                holder = BaseViewHolder.of(LayoutInflater.from(parent.getContext()).inflate(R.layout.multystateview_loading_view, parent, false));
                break;
            }
            case 551: {
                holder = BaseViewHolder.of(LayoutInflater.from(parent.getContext()).inflate(R.layout.multystateview_empty_view, parent, false));
                break;
            }
            case 552: {
                holder = BaseViewHolder.of(LayoutInflater.from(parent.getContext()).inflate(R.layout.multystateview_foot_view, parent, false));
                break;
            }
            default: {
                // Any type outside 549–552 is inflated as a layout resource id, so
                // getContentItemType must return layout ids that differ from the state codes.
                holder = BaseViewHolder.of(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
                break;
            }
        }

        return holder;
    }

    public void bindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 549:
            case 550:
            case 551:
            case 552: {
                // All four state types go here, but only the footer (552) gets any binding.
                bindFootView(holder, viewType);
                break;
            }
            default: {
                // content item处理自己的ViewBinding
                // 如果需要照管item的事件，需要指定rootView为clickable
                if (isItemClickable()) {
                    holder.getRootView().setClickable(true);
                    // The position is captured when the row is bound, so the click reports the
                    // position from that bind.
                    holder.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(v,position);
                        }
                    });
                }


                bindContentItem(holder, position);
                break;
            }
        }
    }

    public void bindFootView(BaseViewHolder holder, int viewType) {
        // Footer text follows noMoreData alone, so with hasMore still true and noMoreData set the
        // footer stays visible showing the no-more message.
        if(viewType == 552){
            TextView textView = (TextView) holder.getRootView().findViewById(R.id.footview_tv);
            if(noMoreData){
                textView.setText("已无更多数据");
            }else {
                textView.setText("加载中...");
            }
        }

    }

    //----------------自定义扩展-------------------------

    public abstract int getContentItemType(int position);

    public abstract void bindContentItem(BaseViewHolder holder, int position);

    public abstract boolean isItemClickable();

    public void onItemClick(View v,int position){

    }

    public abstract int getContentCount();

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    //-------------------------------------------------


    //----------------- 以下是状态项的默认实现 -----------------------
    // 549 错误，550 加载中，551 空，552 底部
    @Override
    public int getItemViewType(int position) {
        int count = getContentCount();

        // With no content getItemCount is exactly 1, so this branch returns the single state view
        // for position 0: loading wins over error, and empty is the fallback.
        if (count == 0 && getItemCount() == 1) {
            if (loading) {
                return 550;
            } else if (loadError) {
                return 549;
            } else {
                return 551;
            }
        }

        // The footer sits right after the content, e.g. 5 content rows put it at position 5. That
        // position exists only while hasMore is true.
        if (position == getContentCount()) {
            return 552;
        }

        int contentItemType = getContentItemType(position);
        return contentItemType;
    }

    @Override
    public int getItemCount() {
        int count = getContentCount();
        if (count == 0) {
            return 1;
        }

        // Once content exists the loading and error flags are dropped, so a later empty list falls
        // back to the empty view unless they are set again.
        resetStates();

        // Example: 5 content rows with hasMore give 6 rows (footer at 5); with hasMore false there
        // are 5 rows and no footer.
        return hasMore ? count + 1 : count;
    }
    //----------------------------------------------------------------------------------------------------


    private void resetStates() {
        if (loading) {
            loading = false;
        }

        if (loadError) {
            loadError = false;
        }
    }


    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    private boolean isLastItem(int position) {
        // Only the footer counts, so it is false whenever hasMore is false. With an empty list and
        // hasMore true, the single state row at position 0 also counts.
        return hasMore && position == (getItemCount() - 1);
    }

    public void setLastItemFullSpan(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        int postion = holder.getLayoutPosition();
        if (isLastItem(postion)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Only staggered layouts are handled here; grid layouts get their full-width row from
            // the SpanSizeLookup set in onAttachedToRecyclerView.
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        //GridLayoutManager下最后一项占满整行
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager g = (GridLayoutManager) layoutManager;
            g.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isLastItem(position)) {
                        // The last row takes every column and all other rows take one, so content
                        // rows are assumed to be one span wide.
                        return g.getSpanCount();
                    }
                    return 1;
                }
            });
        }

        // Uses the layout manager present at attach time; a manager set later is not seen by the
        // listener.
        addLoadMoreScrollListener(recyclerView, layoutManager);

    }


    //添加加载更多的滚动监听
    private void addLoadMoreScrollListener(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getContentCount() == 0) {
                        return;
                    }

                    // Fires when the final row, usually the footer, is visible. With an
                    // unsupported layout manager the position is -1, so -1 + 1 = 0 never equals
                    // the count of at least 1.
                    if (BaseLoadMoreAdapter.this.findLastVisiblePosition(layoutManager) + 1 == getItemCount()) {
                        triggerLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (getContentCount() == 0) {
                    return;
                }

                // Checked on every scroll event as well; the loadingMore guard in triggerLoadMore
                // keeps this from calling the listener more than once per page.
                if (BaseLoadMoreAdapter.this.findLastVisiblePosition(layoutManager) + 1 == getItemCount()) {
                    triggerLoadMore();
                }
            }
        });
    }

    /**
     * 外部通知加载完成
     */
    public void onLoadComplete() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    //未在加载时触发加载更多回调
    private void triggerLoadMore() {
        // Any of the three conditions stops the call, so setNoMoreData(true) or setHasMore(false)
        // ends paging until they are reset.
        if (loadingMore || noMoreData || !hasMore) {
            return;
        }

        if(loadMoreListener == null){
            return;
        }

        if (loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }


    /**
     * GridLayoutManager extends LinearLayoutManager, so grid layouts take the first branch.
     */
    private int findLastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
            // A staggered layout reports one last position per span; the largest is the
            // bottom-most visible row.
            int[] lastVisiblePositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            return findMaxValue(lastVisiblePositions);
        }
        return -1;
    }


    public static int findMaxValue(int[] array) {
        // Starts from the first element, so an empty array throws; e.g. {3, 7, 5} yields 7.
        int max = array[0];
        for (int value : array) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    //----------------- 无更多数据状态----------------------------------


    // 额外的接口：进入无更多状态
    public void markNoMoreData(){
        // Same as setNoMoreData(true); the refresh rebinds the footer with the no-more text.
        noMoreData = true;
        notifyDataSetChanged();
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }

}
