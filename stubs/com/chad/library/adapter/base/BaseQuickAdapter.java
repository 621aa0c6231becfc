/* Stand-in for the com.chad.library BaseRecyclerViewAdapterHelper library (not served by any registry):
   small replacement with the members this app calls, not the real library. Hands on to RecyclerView.Adapter. */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();
    public static final int HEADER_VIEW = 0x00000111;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private LinearLayout mHeaderLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(int position, T data) {
        mData.add(position, data);
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void addData(int position, Collection<? extends T> newData) {
        mData.addAll(position, newData);
        notifyItemRangeInserted(position + getHeaderLayoutCount(), newData.size());
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size() - position);
    }

    public int addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int index = mHeaderLayout.getChildCount();
        mHeaderLayout.addView(header, index);
        if (index == 0) {
            notifyItemInserted(0);
        }
        return index;
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Only the optional header row is counted, unlike the library, which also counts footer,
        // empty-view and load-more rows; none of those exist here.
        return mData.size() + getHeaderLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return HEADER_VIEW;
        }
        return getDefItemViewType(position - getHeaderLayoutCount());
    }

    protected int getDefItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == HEADER_VIEW) {
            if (mHeaderLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
            }
            return createBaseViewHolder(mHeaderLayout);
        }
        K holder = onCreateDefViewHolder(parent, viewType);
        holder.setAdapter(this);
        bindViewClickListener(holder);
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    private void bindViewClickListener(final BaseViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position - getHeaderLayoutCount());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == HEADER_VIEW) {
            return;
        }
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public final OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    private IExpandable getExpandableItem(int position) {
        T item = getItem(position);
        return item instanceof IExpandable ? (IExpandable) item : null;
    }

    private boolean hasSubItems(IExpandable item) {
        List list = item.getSubItems();
        return list != null && list.size() > 0;
    }

    @SuppressWarnings("unchecked")
    private int recursiveExpand(int position, List list) {
        int count = list.size();
        int pos = position + list.size() - 1;
        for (int i = list.size() - 1; i >= 0; i--, pos--) {
            if (list.get(i) instanceof IExpandable) {
                IExpandable item = (IExpandable) list.get(i);
                if (item.isExpanded() && hasSubItems(item)) {
                    List subList = item.getSubItems();
                    mData.addAll(pos + 1, subList);
                    count += recursiveExpand(pos + 1, subList);
                }
            }
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private int expandItem(int position) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null) {
            return 0;
        }
        if (!hasSubItems(expandable)) {
            expandable.setExpanded(true);
            return 0;
        }
        int count = 0;
        if (!expandable.isExpanded()) {
            List list = expandable.getSubItems();
            mData.addAll(position + 1, list);
            count = recursiveExpand(position + 1, list);
            expandable.setExpanded(true);
        }
        return count;
    }

    /**
     * The animate flag is ignored: this stub always sends item-level change and insert
     * notifications, whereas in the library a false flag refreshes the whole list instead.
     */
    public int expand(int position, boolean animate) {
        int count = expandItem(position);
        notifyItemChanged(position + getHeaderLayoutCount());
        if (count > 0) {
            notifyItemRangeInserted(position + getHeaderLayoutCount() + 1, count);
        }
        return count;
    }

    public int expand(int position) {
        return expand(position, true);
    }

    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            T endItem = i + 1 < mData.size() ? mData.get(i + 1) : null;
            IExpandable expandable = getExpandableItem(i);
            if (expandable == null || !hasSubItems(expandable)) {
                continue;
            }
            expandItem(i);
            for (int j = i + 1; j < mData.size() && mData.get(j) != endItem; j++) {
                if (getExpandableItem(j) != null) {
                    expandItem(j);
                }
            }
        }
        notifyDataSetChanged();
    }

    private int recursiveCollapse(int position) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null || !expandable.isExpanded() || !hasSubItems(expandable)) {
            return 0;
        }
        int count = 0;
        List subItems = expandable.getSubItems();
        for (int i = subItems.size() - 1; i >= 0; i--) {
            int pos = mData.indexOf(subItems.get(i));
            if (pos < 0) {
                continue;
            }
            count += recursiveCollapse(pos);
            mData.remove(pos);
            count++;
        }
        return count;
    }

    /**
     * The animate flag is ignored here as in expand: removals are always sent as an item range,
     * while the library refreshes the whole list when the flag is false.
     */
    public int collapse(int position, boolean animate) {
        IExpandable expandable = getExpandableItem(position);
        if (expandable == null) {
            return 0;
        }
        int count = recursiveCollapse(position);
        expandable.setExpanded(false);
        notifyItemChanged(position + getHeaderLayoutCount());
        if (count > 0) {
            notifyItemRangeRemoved(position + getHeaderLayoutCount() + 1, count);
        }
        return count;
    }

    public int collapse(int position) {
        return collapse(position, true);
    }

    public int getParentPosition(T item) {
        int position = mData.indexOf(item);
        for (int i = position - 1; i >= 0; i--) {
            IExpandable expandable = getExpandableItem(i);
            if (expandable != null && expandable.getSubItems() != null && expandable.getSubItems().contains(item)) {
                return i;
            }
        }
        return -1;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
