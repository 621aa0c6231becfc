/*
 * Gives StickyRecyclerHeadersDecoration the group of each position and the means to create and
 * bind header views for those groups.
 */
package cn.alvarel.alvarel2bv3.adapter.expand;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 为 StickyRecyclerHeadersDecoration 提供分组头部的 Adapter
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * 同一分组的条目返回相同的 id
     */
    long getHeaderId(int position);

    /**
     * The decoration calls this once for each header id and caches the result, so each header is
     * bound only once, with the position where its id was first met.
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
