/*
 * Shows the classes of one grade, each with its name and a checkbox image taken from isSelect,
 * using the item_select_group layout. Toggling happens in the listener SelectDeviceAdapter
 * attaches, which rebuilds this adapter for each rebind.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ClassCardObjectModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 选择设备 -- 班级勾选列表
 */
public class SelectDeviceChildAdapter extends BaseQuickAdapter {

    public SelectDeviceChildAdapter(@Nullable List<ClassCardObjectModel.GradeBean.ClassListBean> data) {
        super(R.layout.item_select_group, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        ClassCardObjectModel.GradeBean.ClassListBean classBean = (ClassCardObjectModel.GradeBean.ClassListBean) item;
        // Image and text are set on every bind, so a recycled row shows only the state of the
        // class it now holds.
        helper.setText(R.id.select_group_class, classBean.getClass_name())
                .setImageResource(R.id.select_group_checkbox,
                        classBean.isSelect() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
    }
}
