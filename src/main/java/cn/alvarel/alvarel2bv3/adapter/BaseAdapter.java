/*
 * Abstract RecyclerView adapter in which a subclass's view type is also the layout resource to
 * inflate, and the subclass fills each row through bindItem. onCreateViewHolder inflates the
 * layout whose id equals viewType and wraps it in a BaseViewHolder. Each bind first attaches the
 * optional click and long-click listeners, which report the holder's adapter position at the
 * moment of the event, and then calls bindItem. The item count comes from the subclass, since
 * getItemCount is not defined here.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnAnswerScoreListener;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;

public abstract class BaseAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    private OnAnswerScoreListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, unless a subclass overrides
        // it to return another type.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * viewType is passed to inflate as a layout id, so getViewType must return a valid R.layout
     * value; returning any other number makes inflation fail.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // 根据viewType创建对应的holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        // 创建一个ViewHolder
        return new BaseViewHolder(view);
    }

    public void bindViewHolder(final BaseViewHolder holder, int position) {
        // 如果有条目点击事件监听器的话，为条目设置点击事件
        if (itemClickListener != null) {
            holder.getItemView().setClickable(true);
            // The position is read when the click happens rather than captured at bind, so it
            // stays right after rows move; getAdapterPosition gives RecyclerView.NO_POSITION (-1)
            // if the row is pending removal.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 条目点击事件
                    itemClickListener.onItemClick(holder
                            .getAdapterPosition());
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.getItemView().setClickable(true);
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(holder.
                            getAdapterPosition());
                    // Returning true consumes the long press, so a plain click does not also fire
                    // when the finger lifts.
                    return true;
                }
            });
        }
        // bindItem gets the holder's adapter position, which during a normal bind equals the
        // position argument.
        bindItem(holder, holder.getAdapterPosition());
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is also the layout that createHolder inflates for this row.
        return getViewType(position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnAnswerScoreListener itemClickListener) {
        this.itemLongClickListener = itemClickListener;
    }


    /**
     * @param position
     * @return 返回ViewType id
     */
    protected abstract int getViewType(int position);


    /**
     * 绑定条目数据
     *
     * @param holder
     * @param position
     */
    protected abstract void bindItem(BaseViewHolder holder, int position);
}
