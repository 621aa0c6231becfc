/*
 * Shows the classes from a navigation response as rows in item_lianxi_class. Each row's label is
 * built from the grade name and the class name. When mode is "13", the row's enter arrow is hidden
 * and its background shows whether the class is selected: white if selected, light gray if not.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.AppNaviGationResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LianXiClassAdapter extends BaseQuickAdapter {

    /**
     * Chooses the row style. It starts as "10", and only the value "13" changes how rows are drawn
     * in bindClass.
     */
    private String mode = "10";

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindClass(baseViewHolder, (AppNaviGationResponse.ClassBean)o);
    }

    public LianXiClassAdapter(@Nullable List data) {
        super(R.layout.item_lianxi_class, data);
    }

    protected void bindClass(BaseViewHolder baseViewHolder, AppNaviGationResponse.ClassBean classBean) {
        // A class_id of 0 shows class_name alone. Any other id puts grade_name directly in front
        // of it with no separator, so "G1" and "C2" become "G1C2".
        baseViewHolder.setText(R.id.tv_class_name, classBean.getClass_id() == 0 ? classBean.getClass_name() : classBean.getGrade_name() + classBean.getClass_name());

        if (this.mode.equals("13")) {
            baseViewHolder.setVisible(R.id.itv_right_enter, false);
            if (classBean.isSelect()) {
                baseViewHolder.setBackgroundColor(R.id.rl_layout, mContext.getResources().getColor(R.color.white));
            } else {
                baseViewHolder.setBackgroundColor(R.id.rl_layout, mContext.getResources().getColor(R.color._f1f1f1));
            }
        }
    }
}
