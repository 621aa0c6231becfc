/*
 * Shows students grouped by status, one card per LianxiStudentModel. Each card has a header with
 * the group name and head count, and a four-column grid of students driven by
 * LianxiStudentsChildAdapter. When a student is tapped, the exercise id, class id and power from
 * the constructor are passed as extras, and needCorrect is added for groups other than "已完成". The
 * group name decides whether a tap is ignored and which detail activity opens.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiStudentAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.response.LianxiStudentModel;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LianxiStudentsFragmentAdapter extends BaseQuickAdapter {

    private String exerciseId;
    private String classId;
    private int power;
    private int needCorrect;
    /**
     * Holds only the child adapter of the most recently bound card; each bind replaces it.
     */
    private LianxiStudentsChildAdapter childAdapter;

    public LianxiStudentsFragmentAdapter(@Nullable List<LianxiStudentModel> data, String exerciseId, String classId, int power,int needCorrect) {
        super(R.layout.item_student_status, data);
        this.needCorrect = needCorrect;
        this.exerciseId = exerciseId;
        this.classId = classId;
        this.power = power;
    }


    @Override
    protected void convert(BaseViewHolder helper, final Object item) {
        bindGroup(helper, (LianxiStudentModel) item);
    }


    protected void bindGroup(BaseViewHolder helper, final LianxiStudentModel group) {
        // The header joins the group name and member count with a tab, so a group of 5 reads as
        // the name, a tab, then "5人". getColor() is used as a color resource id for both the
        // header text and the side view.
        helper.setText(R.id.tv_type_anme, group.getTypeNmae() + "\t" + group.getList().size() + "人");
        helper.setTextColor(R.id.tv_type_anme, mContext.getResources().getColor(group.getColor()));
        helper.setBackgroundColor(R.id.view, mContext.getResources().getColor(group.getColor()));
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.rv_list);
        // The tag marks a RecyclerView that already has its spacing decoration, so a recycled card
        // does not stack another SpacesItemDecoration on each bind and widen the gaps.
        if (recyclerView.getTag(R.id.rv_list) == null) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(10));
            recyclerView.setTag(R.id.rv_list, Boolean.TRUE);
        }
        // A new layout manager and child adapter are set on every bind, so a recycled card always
        // shows the current group's list.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        childAdapter = new LianxiStudentsChildAdapter(group.getList());
        recyclerView.setAdapter(childAdapter);
        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps in the "未提交" group do nothing. "已完成" opens LianxiAnsDetailActivity_ without
                // need_correct, and any other group opens LianxiStudentAnsDetailActivity_ with
                // need_correct added.
                if(group.getTypeNmae().equals("未提交"))
                    return;
                if (group.getTypeNmae().equals("已完成")) {
                    mContext.startActivity(new Intent(mContext, LianxiAnsDetailActivity_.class)
                            .putExtra("student_id", group.getList().get(position).getStudent_id())
                            .putExtra("student_name", group.getList().get(position).getStudent_name())
                            .putExtra("exercise_id", exerciseId).putExtra("class_id", classId)
                            .putExtra("state", group.getList().get(position).getStatus())
                            .putExtra("power", power));
                    return;
                }
                LianxiStudentAnsDetailActivity_.IntentBuilder intentBuilder = LianxiStudentAnsDetailActivity_.intentBuilder(mContext)
                        .extra("student_id", group.getList().get(position).getStudent_id())
                        .extra("student_name", group.getList().get(position).getStudent_name())

                        .extra("exercise_id", exerciseId)
                        .extra("class_id", classId)
                        .extra("state", group.getList().get(position).getStatus())
                        .extra("power",power)
                        .extra("need_correct",needCorrect);
                intentBuilder.start();
            }
        });

        // An empty group keeps its header but hides the grid.
        if (group.getList().size() > 0)
            recyclerView.setVisibility(View.VISIBLE);
        else
            recyclerView.setVisibility(View.GONE);

    }


}
