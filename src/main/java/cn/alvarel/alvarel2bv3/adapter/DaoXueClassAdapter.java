/*
 * Lists class entries, labelling each with its class name and, for nonzero class ids, its grade
 * name in front. mode starts as "10". Only when setMode sets it to "13" does binding hide the
 * right arrow icon and colour the row white if selected or _f1f1f1 if not. A new mode applies to
 * rows bound after the change.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.DaoXueAppNaviGationResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DaoXueClassAdapter extends BaseQuickAdapter {
    private String mode = "10";

    public DaoXueClassAdapter(@Nullable List data) {
        super(R.layout.item_lianxi_class, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindClass(baseViewHolder, (DaoXueAppNaviGationResponse.ClassBean) o);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    protected void bindClass(BaseViewHolder helper, DaoXueAppNaviGationResponse.ClassBean item) {
        // A class_id of 0 shows the class name alone; any other id joins the grade name and class
        // name with no separator, so "G7" and "C2" show as "G7C2".
        helper.setText(R.id.tv_class_name, item.getClass_id() == 0 ? item.getClass_name()
                : item.getGrade_name() + item.getClass_name());

        // In any other mode this method leaves the arrow's visibility and the row background
        // untouched.
        if (mode.equals("13")) {
            helper.setVisible(R.id.itv_right_enter, false);
            if (item.isSelect())
                helper.setBackgroundColor(R.id.rl_layout, mContext.getResources().getColor(R.color.white));
            else
                helper.setBackgroundColor(R.id.rl_layout, mContext.getResources().getColor(R.color._f1f1f1));
        }
    }
}
