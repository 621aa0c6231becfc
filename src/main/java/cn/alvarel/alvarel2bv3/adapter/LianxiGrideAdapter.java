/*
 * Each outer row holds one list of detail items and shows it as a nested grid drawn by
 * GridLayoutAdapter. The layoutType set in the constructor picks the number of columns. Every bind
 * sets up a new grid layout manager and a new adapter, because the holders are recycled.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LianxiGrideAdapter extends BaseQuickAdapter {

    /**
     * Replaced on every bind, so it refers only to the grid of the row bound most recently.
     */
    private GridLayoutAdapter adapter;
    private int layoutType;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // Each element of the outer data list is itself a list of DetailsBean, so the item is cast
        // to that list type.
        bindGrid(baseViewHolder, (List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean>)o);
    }

    public LianxiGrideAdapter(@Nullable List<List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean>> data, int layoutType) {
        super(R.layout.item_grid_view, data);
        this.layoutType = layoutType;
    }

    protected void bindGrid(BaseViewHolder baseViewHolder, List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> detailsBeanList) {
        RecyclerView recyclerView = baseViewHolder.getView(R.id.rv_list);
        // layoutType 0 gives 4 columns, 1 gives 5, and 2 gives 3. Any other value sets no layout
        // manager here, so the RecyclerView keeps any manager it already had.
        switch (layoutType) {
            case 0:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                break;
            case 1:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
                break;
            case 2:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                break;
        }
        adapter = new GridLayoutAdapter(detailsBeanList);
        recyclerView.setAdapter(adapter);
    }
}
