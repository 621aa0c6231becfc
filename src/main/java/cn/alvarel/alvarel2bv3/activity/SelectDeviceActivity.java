/*
 * Lets the user pick classes, either grouped under grades or as one flat class list, and returns
 * the chosen ids and names to the caller. The intent supplies the grade/class model and a publish
 * type that picks which list to show. Both lists toggle the select flags on the shared model
 * objects, so the confirm button can walk the model itself rather than the adapter. On confirm,
 * collectSelect joins the selected ids and names and the activity finishes with them as its
 * result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.SelectDeviceAdapter;
import cn.alvarel.alvarel2bv3.adapter.SelectDeviceChildAdapter;
import cn.alvarel.alvarel2bv3.response.ClassCardObjectModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 选择班级或年级
 */
@EActivity(R.layout.actitivy_select_recycle_comment)
public class SelectDeviceActivity extends BaseActivity {

    @ViewById(R.id.rv_list)
    RecyclerView      recyclerView;
    private  SelectDeviceAdapter      deviceAdapter;
    private SelectDeviceChildAdapter childAdapter;
    /**
     * Shared model from the intent; the adapters show its grade and class beans directly, and
     * select flags are set on them in place.
     */
    private ClassCardObjectModel classCardObject;//班课发布对象
    private int              publishType;
    private String classIds,       className; //选中班级的id(逗号拼接)和名字(·拼接)

    @AfterViews public void setupViews() {
        setCenterTitle("选择设备");
        setRightIcon("确定");
        setupList();
    }

    /**
     * Runs collectSelect first so classIds reflects the current flags; an empty result shows a
     * toast and keeps the screen open.
     */
    @Override public void menuClick(View v) {
        super.menuClick(v);
        collectSelect();
        if (TextUtils.isEmpty(classIds)) {
            ToastUtils.show(recyclerView, "请选择设备");
        } else {
            Intent intent = new Intent();
            intent.putExtra("class_name", className);
            intent.putExtra("id", classIds);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void setupList() {
        publishType = getIntent().getIntExtra("publish_type", 0);
        classCardObject = (ClassCardObjectModel) getIntent().getSerializableExtra("class_card_object");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Type 1 shows grades with their classes, type 2 one flat class list; any other value sets
        // no adapter.
        if (publishType == 1) {
            setupGradeAdapter();
        } else if (publishType == 2) {
            setupClassAdapter();
        }
    }

    /**
     * 年级设置adapter
     */
    private void setupGradeAdapter() {
        deviceAdapter = new SelectDeviceAdapter(classCardObject.getGrade());
        recyclerView.setAdapter(deviceAdapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(decoration);
        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ClassCardObjectModel.GradeBean gradeBean = (ClassCardObjectModel.GradeBean) adapter.getData().get(position);
                switch (view.getId()) {
                case R.id.ll_select:
                    // Toggling a grade copies its new state to every class in it, so selecting a
                    // grade selects all of its classes for collectSelect.
                    gradeBean.setSelect(!gradeBean.isSelect());
                    //让孩子们也全选
                    for (ClassCardObjectModel.GradeBean.ClassListBean classListBean : gradeBean.getClass_list()) {
                        classListBean.setSelect(gradeBean.isSelect());
                    }
                    // Only this row is redrawn, since the cascade changes only beans shown inside
                    // it.
                    adapter.notifyItemChanged(position);
                    break;
                case R.id.itv_export:
                    gradeBean.setExport(!gradeBean.isExport());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        });
    }

    /**
     * 班级设置adapter
     */
    private void setupClassAdapter() {
        //获得班级列表
        final List<ClassCardObjectModel.GradeBean.ClassListBean> classList = new ArrayList<>();
        for (ClassCardObjectModel.GradeBean gradeBean : classCardObject.getGrade()) {
            // Grades with no classes add nothing to the flat list.
            if (gradeBean.getClass_list().size() > 0) { //可能有些班级没有,跳过
                //重新设置班级名字
                for (ClassCardObjectModel.GradeBean.ClassListBean classListBean : gradeBean.getClass_list()) {
                    // Writes the grade-prefixed name back into the shared bean, which is why
                    // collectSelect does not add the grade name again for type 2.
                    classListBean.setClass_name(gradeBean.getGrade_name() + classListBean.getClass_name());
                }
                classList.addAll(gradeBean.getClass_list());
            }
        }
        childAdapter = new SelectDeviceChildAdapter(classList);
        recyclerView.setAdapter(childAdapter);
        childAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // classList is the same list the adapter shows, so position maps straight to its
                // bean.
                ClassCardObjectModel.GradeBean.ClassListBean classListBean = classList.get(position);
                classListBean.setSelect(!classListBean.isSelect());
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * 获得选中的班级
     */
    private void collectSelect() {
        StringBuffer classIdsBuffer = new StringBuffer();
        StringBuffer classNamesBuffer = new StringBuffer();
        // Walks the model rather than the adapter, so both list modes are covered by one loop.
        for (ClassCardObjectModel.GradeBean gradeBean : classCardObject.getGrade()) {
            for (ClassCardObjectModel.GradeBean.ClassListBean classListBean : gradeBean.getClass_list()) {
                if (classListBean.isSelect()) {
                    classIdsBuffer.append(classListBean.getClass_id());
                    classIdsBuffer.append(",");
                    // Type 1 names were never prefixed, so the grade name is added here; e.g. a
                    // grade named "A" and class "1" give "A1".
                    if (publishType == 1) {
                        classNamesBuffer.append(gradeBean.getGrade_name() + classListBean.getClass_name());
                        classNamesBuffer.append("·");
                    } else {
                        classNamesBuffer.append(classListBean.getClass_name());
                        classNamesBuffer.append("·");
                    }
                }
            }
        }
        // With nothing selected this returns before classIds and className are assigned.
        if(TextUtils.isEmpty(classIdsBuffer)){
            return;
        }
        // Drops the trailing separator; ids 3 and 7 build "3,7," and become "3,7". Names lose
        // their last "·" the same way.
        classIds = classIdsBuffer.substring(0, classIdsBuffer.length() - 1);
        className = classNamesBuffer.substring(0, classNamesBuffer.length() - 1);
    }
}
