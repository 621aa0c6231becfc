/*
 * Fills each nested row of the enter list with one line of text. What the line shows depends on
 * the type passed in by the parent adapter.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiEnterResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LianXiEnterChildAdapter extends BaseQuickAdapter {

    /**
     * Starts at -1 but is replaced in the constructor. The value 1 shows the course name, 0 shows
     * class name with a count, and any other value shows the class name only.
     */
    private int type = -1;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindClass(helper, (LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean)item);
    }

    public LianXiEnterChildAdapter(@Nullable List<LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean> data, int type) {
        super(R.layout.item_lainxi_enter_child, data);
        this.type = type;
    }

    protected void bindClass(BaseViewHolder baseViewHolder, LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean classBean) {
        if (this.type == 1) {
            baseViewHolder.setText(R.id.tv_class_name, classBean.getCourse_name());
        } else if (this.type == 0){
            // Two tabs separate the name from the count, and a fixed unit suffix follows the
            // count. For example, class "A" with count 30 shows "A", two tabs, "30" and the
            // suffix.
            baseViewHolder.setText(R.id.tv_class_name, classBean.getClass_name() + "\t\t" + classBean.getCount() + "\u4eba");
        } else {
            baseViewHolder.setText(R.id.tv_class_name, classBean.getClass_name());
        }
    }
}
