/*
 * Shows one row per grade item, and each row holds its own nested list of classes or courses drawn
 * by LianXiEnterChildAdapter. The type given to the constructor is passed down to the child
 * adapter. It also decides whether the row's all-check block is shown. Tapping a child row starts
 * LianxiClassListActivity with extras for grade, class, course, title and group. The group_id
 * decides which set of extras is sent: "105", "106", or any other value.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.response.LianxiEnterResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

public class LianXiEnterAdapter extends BaseQuickAdapter {

    /**
     * Starts at -1 but is always set by the constructor. A value of 0 shows the all-check block,
     * and 1 takes the course id from the course list in the "105" branch.
     */
    private int type = -1;
    /**
     * Replaced on every bind, so it holds only the child adapter of the row bound most recently.
     */
    private LianXiEnterChildAdapter childAdapter;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGrade(helper, (LianxiEnterResponse.ItemGradeBean)item);
    }

    public LianXiEnterAdapter(@Nullable List<LianxiEnterResponse.ItemGradeBean> data, int type) {
        super(R.layout.item_lainxi_enter, data);
        this.type = type;
    }

    protected void bindGrade(BaseViewHolder baseViewHolder, final LianxiEnterResponse.ItemGradeBean itemGradeBean) {
        if(type == 0) {
            baseViewHolder.setVisible(R.id.ll_all_check, true);
        } else {
            baseViewHolder.setVisible(R.id.ll_all_check, false);
        }
        baseViewHolder.setText(R.id.tv_grade_name, itemGradeBean.getItem_name());
        RecyclerView recyclerView = (RecyclerView)baseViewHolder.getView(R.id.rv_list);
        // Rows are recycled, so each bind gives the nested list a new layout manager and a new
        // adapter for this grade's itemLists.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        childAdapter = new LianXiEnterChildAdapter(itemGradeBean.getItemLists(), this.type);
        recyclerView.setAdapter(childAdapter);
        // Sends clicks on the all-check block to the outer adapter's item-child click listener,
        // not to the child rows.
        baseViewHolder.addOnClickListener(R.id.ll_all_check);
        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In group "105" the tapped position indexes getCourse(), not itemLists, so the
                // two lists are expected to line up position by position. Under course_id the
                // receiver gets a String when type is 1 and an Integer otherwise.
                if (itemGradeBean.getGroup_id().equals("105")) {
                    LianxiClassListActivity_.intentBuilder(mContext)
                            .extra("type", 11)
                            .extra("grade_id", itemGradeBean.getGrade_id() + "")
                            .extra("class_id", "0")
                            .extra("course_id", type == 1 ? (Serializable) (itemGradeBean.getCourse().get(position).getCourse_id() + "") : (Serializable) Integer.valueOf(itemGradeBean.getCourse_id()))
                            .extra("grade_name", itemGradeBean.getGrade_name())
                            .extra("title", itemGradeBean.getGrade_name() + itemGradeBean.getCourse().get(position).getCourse_name())
                            .extra("group_id", itemGradeBean.getGroup_id())
                            .start();
                } else {
                    // Any group other than "105" opens the list with type 10 and the class_id of
                    // the tapped child. Group "106" sends course_id "0", while other groups send
                    // the grade's own course_id.
                    LianxiClassListActivity_.LianxiClassListIntentBuilder builder = LianxiClassListActivity_.intentBuilder(mContext)
                            .extra("type", 10)
                            .extra("grade_id", itemGradeBean.getGrade_id() + "")
                            .extra("class_id", itemGradeBean.getItemLists().get(position).getClass_id() + "")
                            .extra("course_id", itemGradeBean.getGroup_id().equals("106") ? "0" : (itemGradeBean.getCourse_id() + ""));
                    // The title is added after the builder is made because its format depends on
                    // the group.
                    String title = "";
                    if (itemGradeBean.getGroup_id().equals("106")) {
                        // Group "106" starts the title with item_name and ends it with a fixed
                        // parenthesized suffix, with no course name.
                        title = itemGradeBean.getItem_name() + itemGradeBean.getItemLists().get(position).getClass_name() + "(\u5168\u90e8\u5b66\u79d1)";
                    } else {
                        // For other groups the title is the grade name followed by the class name,
                        // then a tab and the course name.
                        title = itemGradeBean.getGrade_name() + itemGradeBean.getItemLists().get(position).getClass_name() + "\t" + itemGradeBean.getCourse_name();
                    }

                    builder.extra("title", title)
                            .extra("group_id", itemGradeBean.getGroup_id())
                            .start();
                }
            }
        });
    }
}
