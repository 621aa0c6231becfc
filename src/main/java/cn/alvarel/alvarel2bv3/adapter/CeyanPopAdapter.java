/*
 * Shows course names from CourseNameCCModel.CourseBean items in a popup list with one item layout;
 * each bind sets the name and clears the checked state.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.CourseNameCCModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CeyanPopAdapter extends BaseQuickAdapter {

    public CeyanPopAdapter(@Nullable List<CourseNameCCModel.CourseBean> data,String mPaperId, String mStepId) {
        super(R.layout.item_select_subject_popuwindow, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindCourse(baseViewHolder, (CourseNameCCModel.CourseBean) o);
    }

    protected void bindCourse(BaseViewHolder helper, CourseNameCCModel.CourseBean item) {
        helper.setText(R.id.name, item.getName());
        // Unchecking on every bind means a recycled row starts unchecked instead of keeping an
        // earlier row's check.
        helper.setChecked(R.id.name, false);
    }
}
