/*
 * Shows grades, each with a checkbox, a name and an expand indicator. An expanded grade embeds a
 * nested list of its classes through SelectDeviceChildAdapter. Taps on ll_select and itv_export
 * are registered as item-child clicks for the host to handle. Taps on a class inside toggle that
 * class and recompute the grade's own flag, then rebind the grade row.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ClassCardObjectModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 选择设备 -- 年级勾选列表（ll_select 勾选整个年级，itv_export 展开年级下的班级）
 */
public class SelectDeviceAdapter extends BaseQuickAdapter {

    public SelectDeviceAdapter(@Nullable List<ClassCardObjectModel.GradeBean> data) {
        super(R.layout.item_lainxi_enter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGrade(helper, (ClassCardObjectModel.GradeBean) item);
    }

    protected void bindGrade(final BaseViewHolder helper, final ClassCardObjectModel.GradeBean grade) {
        // addOnClickListener only registers these view ids with the adapter's item-child click
        // listener; toggling the grade or its expansion is left to that listener.
        helper.setText(R.id.tv_grade_name, grade.getGrade_name())
                .setImageResource(R.id.select_group_checkbox,
                        grade.isSelect() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck)
                .setText(R.id.itv_export, grade.isExport() ? R.string.icon_indicator_up : R.string.icon_indicator_down)
                .addOnClickListener(R.id.ll_select)
                .addOnClickListener(R.id.itv_export);

        RecyclerView recyclerView = helper.getView(R.id.rv_list);
        // A collapsed grade hides the list and builds no child adapter.
        if (!grade.isExport()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        // A fresh layout manager and child adapter are made on every bind of an expanded grade, so
        // the class rows always come from the current class list.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        SelectDeviceChildAdapter childAdapter = new SelectDeviceChildAdapter(grade.getClass_list());
        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ClassCardObjectModel.GradeBean.ClassListBean classBean = grade.getClass_list().get(position);
                classBean.setSelect(!classBean.isSelect());
                // The grade counts as checked only when every class is: three classes with two
                // checked give false, and an empty class list gives true.
                boolean all = true;
                for (ClassCardObjectModel.GradeBean.ClassListBean bean : grade.getClass_list()) {
                    all = all && bean.isSelect();
                }
                grade.setSelect(all);
                // Uses the row's position at tap time and rebinds it, which redraws the grade
                // checkbox and rebuilds the class list with the new flags.
                notifyItemChanged(helper.getAdapterPosition());
            }
        });
        recyclerView.setAdapter(childAdapter);
    }
}
