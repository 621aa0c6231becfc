/*
 * Lists courses in a popup and marks the course whose id equals currentId as checked and red. The
 * current course is matched by id, not position, so it stays marked if the list order changes.
 * setCurrentId redraws every row.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.CourseNameModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 学科选择弹窗 -- 当前学科高亮
 */
public class SelectSubjectPopAdapter extends BaseQuickAdapter {

    private String currentId;

    public SelectSubjectPopAdapter(@Nullable List<CourseNameModel.CourseBean> data, String currentId) {
        super(R.layout.item_select_subject_popuwindow, data);
        this.currentId = currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
        // Redraws the whole list because both the old and the new current row need rebinding and
        // their positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        CourseNameModel.CourseBean course = (CourseNameModel.CourseBean) item;
        // A course with a null id is never current, and a null currentId leaves every row
        // unmarked.
        boolean current = course.getId() != null && course.getId().equals(currentId);
        helper.setText(R.id.name, course.getName())
                .setChecked(R.id.name, current)
                .setTextColor(R.id.name, mContext.getResources().getColor(current ? R.color.red1 : R.color.text_color));
    }
}
