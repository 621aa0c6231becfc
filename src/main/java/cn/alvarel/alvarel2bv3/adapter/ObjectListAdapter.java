/*
 * Shows ObjectListModel items as text rows in the item_text layout: the quick adapter calls
 * convert for each row, which casts the item and hands it to bindName to set the name view.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ObjectListAdapter extends BaseQuickAdapter{

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o)
    {
        // The adapter uses raw types, so any element of data that is not an ObjectListModel throws
        // ClassCastException here.
        bindName(baseViewHolder, (ObjectListModel) o);
    }

    public ObjectListAdapter(@Nullable List data)
    {
        super(R.layout.item_text, data);
    }

    protected void bindName(BaseViewHolder baseViewHolder, ObjectListModel item)
    {
        baseViewHolder.setText(R.id.name, item.getName());
    }
}
