/*
 * Shows a list of course beans passed in the intent and lets the user pick exactly one. Clicking a
 * row clears the select flag on the row the adapter reports as selected, sets it on the clicked
 * row and keeps that bean in the bean field. The confirm button returns the bean's name and id as
 * the result, or shows a toast if no row has been clicked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.SelcetSubjectAdapter;
import cn.alvarel.alvarel2bv3.response.CourseNameModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择学科
 */
@EActivity(R.layout.actitivy_select_recycle_comment)
public class SelectSubjectActivity extends BaseActivity {

    @ViewById(R.id.rv_list)
    RecyclerView                      recyclerView;
    private  SelcetSubjectAdapter      subjectAdapter;
    private List<CourseNameModel.CourseBean> courses;
    /**
     * Stays null until a row is clicked; menuClick uses null to mean no choice was made.
     */
    private CourseNameModel.CourseBean       bean;

    @AfterViews public void setupViews() {
        setCenterTitle("选择年级");
        setRightIcon("确定");
        setupList();
    }

    @Override public void menuClick(View v) {
        super.menuClick(v);
        if (bean == null) {
            ToastUtils.show(recyclerView, "请选选择年级");
        } else {
            Intent intent = new Intent();
            intent.putExtra("subject_name", bean.getName());
            intent.putExtra("id", bean.getId());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setupList() {
        // The list comes in under the "CourseBean" extra and is handed unchanged to the adapter.
        courses = (List<CourseNameModel.CourseBean>) getIntent().getSerializableExtra("CourseBean");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        subjectAdapter = new SelcetSubjectAdapter(courses);
        recyclerView.setAdapter(subjectAdapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        recyclerView.addItemDecoration(decoration);
        subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Re-reads the adapter's data so the flags are changed on the objects it displays.
                courses = adapter.getData();
                // Clears the old choice before marking the new one, keeping at most one flag set.
                courses.get(subjectAdapter.getSelectedPosition()).setSelect(false);
                courses.get(position).setSelect(true);
                bean = courses.get(position);
                // A full refresh redraws both the old and the new row.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
