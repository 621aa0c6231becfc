/*
 * Binds each LianxiStudentModel row to item_student_status. The type name is shown and tinted with
 * the model's color resource, and a side view takes the same color. A nested vertical list shows
 * the students of the model's first details entry through ZongHeLiuLanChildAdapter, and is hidden
 * when that entry is missing or has no students.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiStudentModel;
import cn.alvarel.alvarel2bv3.response.ZongHeLiuLanResponse;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ZongHeLiuLanAdapter extends BaseQuickAdapter {
    private ZongHeLiuLanChildAdapter childAdapter;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items in the list are expected to be LianxiStudentModel; any other item type fails this
        // cast.
        bindStudentStatus(helper, (LianxiStudentModel) item);

    }

    public ZongHeLiuLanAdapter(@Nullable List data) {
        super(R.layout.item_student_status, data);
    }

    protected void bindStudentStatus(BaseViewHolder holder, LianxiStudentModel response) {
        holder.setText(R.id.tv_type_anme, response.getTypeNmae())
                .setTextColor(R.id.tv_type_anme, mContext.getResources().getColor(response.getColor()));
        holder.setBackgroundColor(R.id.view, mContext.getResources().getColor(response.getColor()));
        RecyclerView recyclerView = holder.getView(R.id.rv_list);
        // Recycled holders keep their decorations, so the tag marks a list already decorated and
        // stops the 10-spacing from being added again on every bind.
        if (recyclerView.getTag(R.id.rv_list) == null) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(10));
            recyclerView.setTag(R.id.rv_list, Boolean.TRUE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Only the first details entry is read; an empty details list short-circuits before get(0)
        // is reached.
        if (response.getDetailsBeen().size() > 0 && response.getDetailsBeen().get(0).getStudent().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // A new child adapter is built on every bind; the field only holds the latest one.
            childAdapter = new ZongHeLiuLanChildAdapter(response.getDetailsBeen().get(0).getStudent());
            recyclerView.setAdapter(childAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
        }


    }



}
