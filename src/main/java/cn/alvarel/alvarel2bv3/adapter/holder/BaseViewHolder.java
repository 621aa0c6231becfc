package cn.alvarel.alvarel2bv3.adapter.holder;

import android.view.View;

/**
 * The list holder the adapters use: the refresh list's holder (views cached by id) under the names its callers use.
 */
public class BaseViewHolder extends cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T getView(int id) {
        return findView(id);
    }

    public View findViewById(int id) {
        return findView(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getItemView() {
        return (T) itemView;
    }

    public View getConvertView() {
        return itemView;
    }
}
