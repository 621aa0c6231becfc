/*
 * Shows course names as a single-choice list, drawing a selected course in red on a highlighted
 * background and the rest in the normal text colour. Selection lives in each CourseBean's isSelect
 * flag. The adapter only reads that flag, so the caller sets it and refreshes the list.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.CourseNameModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 单选学科/年级列表
 */
public class SelcetSubjectAdapter extends BaseQuickAdapter {

    public SelcetSubjectAdapter(@Nullable List<CourseNameModel.CourseBean> data) {
        super(R.layout.item_lianxi_subject, data);
    }

    /**
     * @return 选中项的位置，没有选中项时为 0
     */
    public int getSelectedPosition() {
        // The first selected item wins if several are flagged. An empty list also returns 0, so
        // index 0 may not exist.
        for (int i = 0; i < mData.size(); i++) {
            if (((CourseNameModel.CourseBean) mData.get(i)).isSelect()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        CourseNameModel.CourseBean course = (CourseNameModel.CourseBean) item;
        helper.setText(R.id.tv_subject_name, course.getName());
        // Both branches set colour and background, so a recycled row never keeps the look of the
        // row it last showed.
        if (course.isSelect()) {
            helper.setTextColor(R.id.tv_subject_name, mContext.getResources().getColor(R.color.red1));
            helper.setBackgroundRes(R.id.tv_subject_name, R.drawable.shape_subject_text_bg);
        } else {
            helper.setTextColor(R.id.tv_subject_name, mContext.getResources().getColor(R.color.text_color));
            helper.setBackgroundRes(R.id.tv_subject_name, R.drawable.shape_subject_text_defualt_bg);
        }
    }
}
