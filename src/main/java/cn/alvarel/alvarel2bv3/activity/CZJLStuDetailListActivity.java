/*
 * Lets the user pick students from one class in a three-column grid and returns their ids as one
 * comma-separated string. On startup it reads the class and any earlier selection from the intent,
 * fetches the class roster, marks the students already chosen, and then shows the count and the
 * grid. Tapping a cell flips that student's checked flag, and the all-select control sets every
 * flag. The confirm icon joins the checked ids and finishes with RESULT_OK. The checked flags on
 * the entries in students are the one selection state, read by the adapter, the counter and the
 * result builder alike.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CZJLClassStuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_czjl_stu_detail_list)
public class CZJLStuDetailListActivity extends BaseActivity {
    @ViewById(R.id.num)
    TextView numView;
    @ViewById(R.id.img)
    ImageView chooseIcon;
    @ViewById(R.id.recycler)
    RecyclerView recyclerView;
    private String classId;
    private String className;
    private BaseAdapter adapter;
    /**
     * Filled once from the roster response; the adapter reads it directly by position, so it must
     * be populated before setupRecycler attaches the adapter.
     */
    private List<CZJLClassStuModel.ListEntity> students = new ArrayList<>();
    /**
     * Turned on when the incoming id count matches the roster size and flipped by the all-select
     * control; tapping single cells does not change it.
     */
    private boolean allChecked = false;
    /**
     * Holds the incoming selection until the roster loads, then is rebuilt as the outgoing
     * selection when the user confirms.
     */
    private String stuIds = "";

    @AfterViews
    void init() {
        // Order matters: the title needs className, and the request needs classId, both set by
        // readIntent.
        readIntent();
        setupTopBar();
        loadStudents();
    }

    private void readIntent() {
        classId = getIntent().getStringExtra("class_id");
        className = getIntent().getStringExtra("class_name");
        // A missing or empty "stu_id" extra becomes "", which makes restoreChecked do nothing.
        stuIds = TextUtils.isEmpty(getIntent().getStringExtra("stu_id")) ? "" : getIntent().getStringExtra("stu_id");
    }

    private void setupTopBar() {
        setCenterTitle(className);
        setRightIcon("确认");
    }

    private void loadStudents() {
        RequestFactory.createRoutedRequestNoConvert(this, "", "school/setting/get_class_students")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<CZJLClassStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CZJLClassStuModel> model) {
                        handleModel(model);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        showMessage(recyclerView, response.getMsg());
                    }

                    void handleModel(BaseModel<CZJLClassStuModel> model) {
                        // Roster entries are appended before restoring flags, so restoreChecked
                        // has students to match, and the grid is built last so its first bind
                        // already sees the flags.
                        students.addAll(model.getData().getList());
                        restoreChecked();
                        updateCount();
                        setupRecycler();
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        showMessage(recyclerView, response.getMsg());
                    }
                });
    }

    private void restoreChecked() {
        if (!TextUtils.isEmpty(stuIds)) {
            String[] stuIdArr = stuIds.split(",");
            // Only counts are compared, not ids: "12,15,20" against a three-student class shows
            // the all-select icon even if one id matches no student.
            if (stuIdArr.length == students.size()) {
                allChecked = true;
                chooseIcon.setBackground(getResources().getDrawable(R.mipmap.choose));
            }

            for (int i = 0; i < stuIdArr.length; i++) {
                for (int j = 0; j < students.size(); j++) {
                    // Each piece must parse as an integer or Integer.parseInt throws; ids that
                    // match no student are ignored, and every match is checked by comparing each
                    // id with each roster entry.
                    if (Integer.parseInt(stuIdArr[i]) == students.get(j).getStudent_id()) {
                        students.get(j).setChecked(true);
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupRecycler() {
        // Three cells per row, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(CZJLStuDetailListActivity.this, 3, GridLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                RelativeLayout layout = (RelativeLayout) holder.getView(R.id.item_linear);
                TextView textView = (TextView) holder.getView(R.id.text);
                ImageView jiaobiao = (ImageView) holder.getView(R.id.jiaobiao);

                // Each cell shows the sequence number and the name separated by a space.
                textView.setText(students.get(position).getSequence_no() + " " + students.get(position).getStudent_name());
                // Checked cells get the pink background and the corner badge; unchecked cells get
                // the grey background and the badge is hidden, so recycled views never keep stale
                // state.
                if (students.get(position).isChecked()) {
                    layout.setBackgroundColor(getResources().getColor(R.color._FFD4D2));
                    jiaobiao.setVisibility(View.VISIBLE);
                } else {
                    layout.setBackgroundColor(getResources().getColor(R.color._f9f9f9));
                    jiaobiao.setVisibility(View.GONE);
                }
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_czjl_class_stu;
            }

            @Override
            public int getItemCount() {
                return students.size();
            }
        };
        recyclerView.setAdapter(adapter);
        // Flips one student's flag, then redraws every cell and recounts; allChecked and its icon
        // stay as they were.
        adapter.setItemClickListener(position -> {
            if (students.get(position).isChecked()) {
                students.get(position).setChecked(false);
            } else {
                students.get(position).setChecked(true);
            }
            adapter.notifyDataSetChanged();
            updateCount();
        });
    }

    @SuppressLint("SetTextI18n")
    private void updateCount() {
        numView.setText("已选择" + countChecked() + "名学生");
    }

    /**
     * Returns the count as text so updateCount can splice it straight into the label.
     */
    private String countChecked() {
        int checkedCount = 0;
        for (CZJLClassStuModel.ListEntity student : students) {
            if (student.isChecked())
                checkedCount++;
        }
        return String.valueOf(checkedCount);
    }

    /**
     * Sets every roster entry to the same flag and redraws the grid; the caller refreshes the
     * count.
     */
    private void setAllChecked(boolean allChecked) {
        for (CZJLClassStuModel.ListEntity student : students) {
            student.setChecked(allChecked);
        }
        adapter.notifyDataSetChanged();
    }

    @Click({R.id.view_choose, R.id.topbar_right_icon})
    void onClick2(View v) {
        switch (v.getId()) {
            case R.id.view_choose:
                // Flips the all-select state, shows or clears its icon, and applies it to every
                // student.
                allChecked = !allChecked;
                if (allChecked) {
                    chooseIcon.setBackground(getResources().getDrawable(R.mipmap.choose));
                } else {
                    chooseIcon.setBackground(null);
                }
                setAllChecked(allChecked);
                updateCount();
                break;
            case R.id.topbar_right_icon:
                // Rebuilt from the current flags, e.g. students 3 and 7 checked gives "3,7," here.
                stuIds = "";
                for (CZJLClassStuModel.ListEntity student : students) {
                    if (student.isChecked()) {
                        stuIds += student.getStudent_id() + ",";
                    }
                }
                // The trailing comma is stripped, so "3,7," is returned as "3,7"; with nothing
                // checked the result is "".
                setResult(Activity.RESULT_OK, new Intent().putExtra("stu_id", TextUtils.isEmpty(stuIds) ? "" : stuIds.substring(0, stuIds.length() - 1)));
                finish();
                break;
        }
    }
}
