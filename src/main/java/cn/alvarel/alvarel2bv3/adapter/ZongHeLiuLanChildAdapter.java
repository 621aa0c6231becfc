/*
 * Shows one student per item_student_answer row: sequence number, name, a late marker when if_late
 * is 1, and a three-column grid of pictures through LianxiPictrueAdapter. Tapping a picture opens
 * PhotoPagerActivity_ with the grid's whole list and the tapped position, so the pager starts on
 * that image.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.ZongHeLiuLanResponse;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

public class ZongHeLiuLanChildAdapter extends BaseQuickAdapter {
    private LianxiPictrueAdapter pictureAdapter;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
       bindStudent(helper, (ZongHeLiuLanResponse.DetailsBean.StudentBean) item);
    }

    public ZongHeLiuLanChildAdapter(@Nullable List data) {
        super(R.layout.item_student_answer, data);
    }

    protected void bindStudent(BaseViewHolder holder, ZongHeLiuLanResponse.DetailsBean.StudentBean student) {
        // Converts the sequence number to a string before setting it as text.
        holder.setText(R.id.tv_student_id, "" + student.getSequence_no());
        holder.setText(R.id.tv_student_name, student.getName());
        holder.getView(R.id.tv_late_status).setVisibility(student.getIf_late() == 1 ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = holder.getView(R.id.rv_list);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        // The tag records that this recycled list already has its 15-spacing decoration, so a
        // rebind doesn't stack another one.
        if (recyclerView.getTag(R.id.rv_list) == null) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(15));
            recyclerView.setTag(R.id.rv_list, Boolean.TRUE);
        }
        // Appends the correction images to the end of the student's answer list, changing the
        // model itself.
        student.getAnswer().addAll(student.getCorrect());//拼接答案和批图
        // When corrections exist the grid shows only them; otherwise it shows the answers. The
        // context is cast to Activity, so this adapter needs an Activity context.
        pictureAdapter = new LianxiPictrueAdapter(student.getCorrect().size() > 0 ? student.getCorrect() : student.getAnswer(), (Activity) mContext);
        recyclerView.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPager(adapter.getData(), position);
            }

        });
        // After the append, the answer list is at least as long as the correction list, so this
        // comes down to whether the answer list is non-empty.
        if (student.getAnswer().size() > 0 || student.getCorrect().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * The list is passed as a Serializable extra, so its runtime type must be serializable for the
     * intent to carry it.
     */
    private void openPhotoPager(List<String> photos, int position) {
        PhotoPagerActivity_.intent(mContext).extra("files", (Serializable) photos).extra("position", position).start();
    }

}
