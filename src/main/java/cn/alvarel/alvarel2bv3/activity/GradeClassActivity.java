/*
 * Shows grades with their classes in an ExpandableListView, built from the GradeClassModel passed
 * as the "data" extra. initViews copies the model's list into classes, labels the right icon, and
 * calls setupList, which binds the adapter once and expands every group on each call. Tapping a
 * class opens the student screen for it, passing the class id and a display name made from the
 * grade and class names.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.view.View;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.GradeClassAdapter;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 班级选择
 *
 */
@EActivity(R.layout.activity_grade_class)
public class GradeClassActivity extends BaseActivity {
    @ViewById(R.id.grade_class_ex_listview)
    ExpandableListView listView;
    @ViewById(R.id.grade_class_mv)
    MultiStateView stateView;

    private GradeClassAdapter adapter;
    private GradeClassModel model;
    private List<GradeClassModel.ListEntity> classes = new ArrayList<>();

    @AfterViews
    void initViews() {
        model = ((GradeClassModel) getIntent().getSerializableExtra("data"));
        // The adapter and the click handler both index into classes, so group and child positions
        // from the adapter map straight into this list.
        classes.addAll(model.getList());
        getRightIcon().setText("筛选");
        setupList();
    }

    void setupList() {
        if (adapter == null) {
            // 分组始终展开，不响应点击折叠
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click, so groups never collapse.
                    return true;
                }
            });
            adapter = new GradeClassAdapter(this, classes);
            adapter.setListener(new GradeClassAdapter.OnClassClickListener() {
                @Override
                public void onClassClick(int groupPosition, int childPosition) {
                    // Appending "" turns the class id into a String for the extra.
                    String classId = classes.get(groupPosition).getClassX().get(childPosition).getClass_id() + "";
                    String grade_name = classes.get(groupPosition).getGrade_name();
                    String class_name = classes.get(groupPosition).getClassX().get(childPosition).getClass_name();
                    ClassStudentActivity_.intent(GradeClassActivity.this)
                            .extra("class_id", classId).extra("class_name", grade_name + class_name).start();
                }
            });
            listView.setAdapter(adapter);
        } else {
            // Later calls only refresh the existing adapter instead of rebinding listeners.
            adapter.notifyDataSetChanged();
        }
        // Groups are expanded on each call, covering groups added since the last refresh.
        for (int i = 0; i < classes.size(); i++) {
            listView.expandGroup(i);
        }
    }

}
