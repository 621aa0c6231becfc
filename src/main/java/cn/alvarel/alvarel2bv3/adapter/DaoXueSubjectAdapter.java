/*
 * Lists subject names, showing a selected subject with red1 text on shape_subject_text_bg and the
 * others with text_color on the default background. Both branches set the text colour and the
 * background, so a recycled row always takes on the look of its current item. Binding a selected
 * subject also stores its adapter position in selectedPosition, which starts at -1.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.DaoXueAppNaviGationResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DaoXueSubjectAdapter extends BaseQuickAdapter {
    private int selectedPosition = -1;

    public DaoXueSubjectAdapter(@Nullable List data) {
        super(R.layout.item_lianxi_subject, data);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindSubject(baseViewHolder, (DaoXueAppNaviGationResponse.CourseBeanX) o);
    }

    protected void bindSubject(BaseViewHolder helper, DaoXueAppNaviGationResponse.CourseBeanX item) {
        helper.setText(R.id.tv_subject_name, item.getCourse_name());

        if (item.isSelect()) {
            helper.setTextColor(R.id.tv_subject_name, mContext.getResources().getColor(R.color.red1));
            helper.setBackgroundRes(R.id.tv_subject_name, R.drawable.shape_subject_text_bg);

            // Set only when a selected row is bound, so when several items are selected the last
            // one bound wins, and an off-screen selection is not recorded until it scrolls in.
            setSelectedPosition(helper.getAdapterPosition());

        } else {
            helper.setTextColor(R.id.tv_subject_name, mContext.getResources().getColor(R.color.text_color));
            helper.setBackgroundRes(R.id.tv_subject_name, R.drawable.shape_subject_text_defualt_bg);
        }
    }
}
