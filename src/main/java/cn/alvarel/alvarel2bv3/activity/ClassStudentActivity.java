/*
 * Loads the students of one class from the server and shows each as "sequence number + name" in a
 * three-column grid. The class id, title and two pass-through values arrive as intent extras. A
 * successful request stores the list and shows it, while a failure or an empty result shows a
 * tap-to-reload empty view. Tapping a student opens StudentFileActivity_ with that student's id
 * and the two pass-through values.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassStudentModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 班级学生列表
 */
@EActivity(R.layout.activity_class_student)
public class ClassStudentActivity extends BaseActivity {

    /**
     * Switches between the loading, content and empty layouts. The empty layout is also reused as
     * the reload trigger.
     */
    @ViewById(R.id.class_student_mv)
    MultiStateView statusView;

    @ViewById(R.id.class_student_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;

    private String className;

    private String classId;

    /**
     * Not read here except to forward it, unchanged, to StudentFileActivity_.
     */
    private String fromType;

    private String clickType;

    /**
     * Each successful load replaces this list. The adapter reads this field directly rather than a
     * copy, so it must be set before showStudentList runs.
     */
    private List<ClassStudentModel.ListEntity> students;

    /**
     * Runs after the views are injected. The title and loading state are set before the request so
     * the screen never shows stale content while waiting.
     */
    @AfterViews
    void setupViews() {
        Intent intent = getIntent();
        className = intent.getStringExtra("class_name");
        classId = intent.getStringExtra("class_id");
        fromType = intent.getStringExtra("from_type");
        clickType = intent.getStringExtra("click_type");
        getTitleView().setText(className);
        statusView.setViewState(MultiStateView.ViewState.LOADING);
        loadStudents();
    }

    /**
     * Shared by both the failure and no-data callbacks. Tapping the empty layout sets the state
     * back to loading and repeats the same request, so reloading can happen any number of times.
     */
    private void showEmptyState() {
        statusView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout empty_root = (LinearLayout) statusView.findViewById(R.id.empty_root_layout);
        TextView empty_text = (TextView) statusView.findViewById(R.id.empty_text);
        empty_text.setText("暂无数据,点击重新加载");
        empty_root.setClickable(true);
        empty_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setViewState(MultiStateView.ViewState.LOADING);
                loadStudents();
            }
        });
    }

    /**
     * Sends class_id with the "k12av" header to the student-list route.
     */
    private void loadStudents() {
        RequestFactory.createRoutedRequestNoConvert(this, "", "school/setting/get_class_students")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<ClassStudentModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassStudentModel> baseModel) {
                        statusView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Stored before showStudentList so that a new adapter, or the refreshed
                        // one, sees the latest data.
                        students = baseModel.getData().getList();
                        showStudentList();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showEmptyState();
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showEmptyState();
                    }

                });
    }

    private void showStudentList() {
        // The adapter is created only on the first success. Later reloads just notify it, which
        // works because it always reads the students field.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    ((TextView) holder.getView(R.id.item_class_student_tv)).setText(students.get(position).getSequence_no() + " " + students.get(position).getStudent_name());
                }

                @Override
                public int getItemCount() {
                    // The row count follows whatever list is currently in the students field.
                    return students.size();
                }

                @Override
                protected int getViewType(int position) {
                    // There is only one row layout, and its resource id doubles as the view type.
                    return R.layout.item_class_student;
                }
            };

            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // The numeric student id becomes a string by concatenation, so 42 is sent as
                    // "42".
                    StudentFileActivity_.intentBuilder(ClassStudentActivity.this).extra("student_id", "" + students.get(i).getStudent_id()).extra("from_type", fromType).extra("click_type", clickType).start();
                }
            });
            // Three students per row.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

    }

}
