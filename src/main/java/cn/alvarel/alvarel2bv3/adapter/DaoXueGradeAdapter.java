/*
 * Lists grade names, telling each ClassTextView the total number of grades and colouring selected
 * grades with font_color and others with text_color. When a selected grade is bound, its adapter
 * position is stored in selectedPosition, which starts at -1 and changes only through
 * setSelectedPosition.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.DaoXueAppNaviGationResponse;
import cn.alvarel.alvarel2bv3.widget.ClassTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DaoXueGradeAdapter extends BaseQuickAdapter {
    private int selectedPosition = -1;

    public DaoXueGradeAdapter(@Nullable List data) {
        super(R.layout.item_lianxi_grade_list, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindGrade(baseViewHolder, (DaoXueAppNaviGationResponse.CourseBeanX.GradeBean) o);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    protected void bindGrade(BaseViewHolder helper, DaoXueAppNaviGationResponse.CourseBeanX.GradeBean item) {
        ((ClassTextView) helper.getView(R.id.tv_grade_name)).setTextNumber(getData().size());
        helper.setText(R.id.tv_grade_name, item.getGrade_name());

        if (item.isSelect()) {
            helper.setTextColor(R.id.tv_grade_name, mContext.getResources().getColor(R.color.font_color));
            // The position is recorded only when a selected row is bound. If several items are
            // selected, the last one bound wins, and a selected row that is off screen is not
            // recorded until it is bound.
            setSelectedPosition(helper.getAdapterPosition());

        } else {
            helper.setTextColor(R.id.tv_grade_name, mContext.getResources().getColor(R.color.text_color));
        }
    }
}
