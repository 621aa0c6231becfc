/*
 * Shows colour swatches, filling each with its bean's colour string and marking it with ✓ when its
 * isSelect flag is set. Selection is only read here, and getSelectedPosition finds the flagged
 * swatch.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ClassCardObjectModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 欢迎页背景色单选，选中的颜色块显示 ✓
 */
public class SelectColorAdapter extends BaseQuickAdapter {

    public SelectColorAdapter(@Nullable List<ClassCardObjectModel.ColorBean> data) {
        super(R.layout.item_normal_tv, data);
    }

    /**
     * @return 选中颜色的位置，没有选中项时为 0
     */
    public int getSelectedPosition() {
        // The first flagged swatch wins; an empty list also gives 0.
        for (int i = 0; i < mData.size(); i++) {
            if (((ClassCardObjectModel.ColorBean) mData.get(i)).isSelect()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ClassCardObjectModel.ColorBean color = (ClassCardObjectModel.ColorBean) item;
        TextView colorView = helper.getView(R.id.item_normal_tv);
        try {
            // A missing leading '#' is added, so "FF0000" and "#FF0000" both parse. A string
            // Color.parseColor rejects gives a white swatch instead of an exception.
            colorView.setBackgroundColor(Color.parseColor(color.getColor().startsWith("#") ? color.getColor() : "#" + color.getColor()));
        } catch (IllegalArgumentException e) {
            colorView.setBackgroundColor(Color.WHITE);
        }
        // White text keeps the check mark visible on coloured swatches.
        colorView.setTextColor(Color.WHITE);
        colorView.setText(color.isSelect() ? "✓" : "");
    }
}
