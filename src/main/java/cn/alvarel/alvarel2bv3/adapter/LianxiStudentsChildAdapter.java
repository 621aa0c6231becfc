/*
 * Fills item_student_grid cells from a raw list of student entries, showing each entry's sequence
 * number and name, plus a late marker.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiPiyueModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class LianxiStudentsChildAdapter extends BaseQuickAdapter {

    public LianxiStudentsChildAdapter(@Nullable List data) {
        super(R.layout.item_student_grid, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, final Object item) {
        // The adapter is raw-typed, so any list element that is not a LianxiPiyueModel.ListBean
        // fails here with a ClassCastException.
        bindStudent(helper, (LianxiPiyueModel.ListBean) item);
    }


    protected void bindStudent(BaseViewHolder helper, final LianxiPiyueModel.ListBean student) {
        helper.setText(R.id.tv_student_id, student.getSequence_no());
        helper.setText(R.id.tv_student_name, student.getStudent_name());
        // Any if_late value other than 1 hides the marker with GONE, so it takes no space in the
        // cell.
        helper.getView(R.id.tv_late_status).setVisibility(student.getIf_late()==1? View.VISIBLE:View.GONE);

    }
}
