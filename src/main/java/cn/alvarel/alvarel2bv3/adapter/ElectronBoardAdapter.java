/*
 * Lists grades, each row holding a nested vertical list of its classes that is shown only when the
 * grade's isExport flag is set. Tapping a class opens the class board screen, passing the class
 * name and id as extras.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ElectronClassActivity_;
import cn.alvarel.alvarel2bv3.response.ClassCardMenuModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 班牌管理 -- 年级列表，展开后显示班级，点击班级进入班级班牌
 */
public class ElectronBoardAdapter extends BaseQuickAdapter {

    public ElectronBoardAdapter(@Nullable List<ClassCardMenuModel.ClassBeanX> data) {
        super(R.layout.item_lainxi_enter, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGrade(helper, (ClassCardMenuModel.ClassBeanX) item);
    }

    protected void bindGrade(BaseViewHolder helper, ClassCardMenuModel.ClassBeanX grade) {
        helper.setText(R.id.tv_grade_name, grade.getGrade_name());
        RecyclerView recyclerView = helper.getView(R.id.rv_list);
        // Recycled rows may have shown classes before, so the nested list is hidden explicitly for
        // grades whose flag is not set.
        if (!grade.isExport()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // A new layout manager and a new class adapter are created on every bind of a flagged
        // grade. The adapter reads the grade's class list directly.
        BaseQuickAdapter classAdapter = new BaseQuickAdapter(R.layout.item_lainxi_enter_child, grade.getClassX()) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                holder.setText(R.id.tv_class_name, ((ClassCardMenuModel.ClassBeanX.ClassBean) item).getClass_name());
            }
        };
        classAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The bean is looked up from the clicked adapter's own data, so it always belongs
                // to the grade this nested list was bound for.
                ClassCardMenuModel.ClassBeanX.ClassBean classBean = (ClassCardMenuModel.ClassBeanX.ClassBean) adapter.getData().get(position);
                // class_id is converted to a string before it goes into the extras.
                ElectronClassActivity_.intentBuilder(mContext)
                        .extra("class_name", classBean.getClass_name())
                        .extra("class_id", String.valueOf(classBean.getClass_id()))
                        .start();
            }
        });
        recyclerView.setAdapter(classAdapter);
    }
}
