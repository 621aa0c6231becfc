/*
 * Displays a list of students passed in through the launching intent, preceded by a header row
 * that shows a tips string. The title, tips and student list are read once the views are bound,
 * and a missing list becomes an empty one. The RecyclerView adapter puts the header at position 0
 * and offsets student rows by one, choosing the layout by position. Empty fields are shown as "-
 * -".
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.KetangStuModel2;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketang_type_det)
public class KeTangTypeDetActivity extends BaseActivity {
    @ViewById(R.id.ket_type_det_recyclerview)
    RecyclerView recyclerView;

    /**
     * Backs every row after the header. It is never null once initData has run.
     */
    private List<KetangStuModel2.ListEntity.StudentEntity> students;
    private BaseAdapter adapter;

    private String tips;
    private String title;

    @AfterViews
    void initData() {
        tips = getIntent().getStringExtra("tips");
        title = getIntent().getStringExtra("title");
        // The list arrives as a Serializable extra and is cast without a check. A missing extra
        // gives null, which is replaced below so the header row still shows.
        students = (List<KetangStuModel2.ListEntity.StudentEntity>) getIntent().getSerializableExtra("entity");
        if (students == null) {
            students = new ArrayList();
        }
        setCenterTitle(title);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        if (adapter == null) {
            // Created only on the first call. The else branch only refreshes the rows, which
            // applies if this method is called again.
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // position 0 is the header row, students follow it
                    if (position == 0) {
                        bindHeader(holder);
                    } else {
                        // Rows are shifted by one for the header. With 3 students there are 4
                        // rows, and positions 1 to 3 map to list indices 0 to 2.
                        bindStudent(holder, students.get(position - 1));
                    }
                }

                @Override
                public int getItemCount() {
                    // Always at least 1, so the header is shown even when there are no students.
                    return students.size() + 1;
                }

                @Override
                protected int getViewType(int position) {
                    // The returned view type is the layout resource id itself, with the header
                    // layout only at position 0.
                    if (position == 0) {
                        return R.layout.top_ketang_type_det;
                    } else {
                        return R.layout.item_ketang_type_det;
                    }
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills one student row. The right, right_rate, csi and explain fields each fall back to "- -"
     * when null or empty.
     */
    private void bindStudent(BaseViewHolder holder, KetangStuModel2.ListEntity.StudentEntity stu) {
        TextView name = (TextView) holder.getView(R.id.name);
        TextView rightCount = (TextView) holder.getView(R.id.right_count);
        TextView rightRate = (TextView) holder.getView(R.id.right_rate);
        TextView warningRate = (TextView) holder.getView(R.id.warning_rate);
        TextView extra = (TextView) holder.getView(R.id.extra);

        name.setText(stu.getName());
        rightCount.setText(TextUtils.isEmpty(stu.getRight())?"- -":stu.getRight());
        rightRate.setText(TextUtils.isEmpty(stu.getRight_rate())?"- -":stu.getRight_rate());
        warningRate.setText(TextUtils.isEmpty(stu.getCsi())?"- -":stu.getCsi());
        extra.setText(TextUtils.isEmpty(stu.getExplain())?"- -":stu.getExplain());
    }

    private void bindHeader(BaseViewHolder holder) {
        TextView top = (TextView) holder.getView(R.id.top_tv);
        // TextUtils.isEmpty treats both a null and an empty tips extra as missing.
        top.setText(TextUtils.isEmpty(tips)?"- -":tips);
    }
}
