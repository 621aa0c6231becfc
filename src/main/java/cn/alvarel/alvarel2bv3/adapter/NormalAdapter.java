/*
 * Base for adapters that show a list of M in one layout: subclasses bind each position, every
 * position reports the layout resource id as its view type, and the item count follows the held
 * list.
 */
package cn.alvarel.alvarel2bv3.adapter;

import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;

import java.util.List;

public abstract class NormalAdapter<M> extends BaseAdapter
{
    protected int layoutResId;
    protected List<M> items;

    public NormalAdapter(List<M> items, int layoutResId)
    {
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    protected abstract void bindItem(BaseViewHolder holder, int position);

    @Override
    protected int getViewType(int position)
    {
        // Returns the same value for every position, so all rows share one view type.
        return layoutResId;
    }

    /**
     * Refreshes all items.
     * @return items count
     */
    public int refreshAndGetCount()
    {
        // Notifies first, so the count returned matches what was just refreshed.
        notifyDataSetChanged();
        return getItemCount();
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
