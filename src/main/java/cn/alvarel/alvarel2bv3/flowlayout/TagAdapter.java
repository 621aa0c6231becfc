/*
 * Wraps a list of items for TagFlowLayout, which asks for the count and builds one view per item.
 * A null list is treated as empty.
 */
package cn.alvarel.alvarel2bv3.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * TagFlowLayout 的数据：每条数据由 getView 生成一个标签视图
 */
public abstract class TagAdapter<T> {

    private List<T> datas;

    public TagAdapter(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
