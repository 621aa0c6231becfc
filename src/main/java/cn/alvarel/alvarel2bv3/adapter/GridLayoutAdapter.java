/*
 * Fills each cell of a table row with the name of one details entry.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 表格中的一行 -- 每个单元格显示一个文字
 */
public class GridLayoutAdapter extends BaseQuickAdapter {

    public GridLayoutAdapter(@Nullable List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> data) {
        super(R.layout.item_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Each item is cast to DetailsBean, so the list passed to the constructor must hold only
        // that type.
        helper.setText(R.id.name, ((LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean) item).getName());
    }
}
