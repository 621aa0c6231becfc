package cn.alvarel.alvarel2bv3.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 按id查找view并缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public <T extends View> T findView(int id) {
        return getView(id);
    }

    public View findViewById(int id) {
        return getView(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getItemView() {
        return (T) itemView;
    }

    public View getConvertView() {
        return itemView;
    }
}
