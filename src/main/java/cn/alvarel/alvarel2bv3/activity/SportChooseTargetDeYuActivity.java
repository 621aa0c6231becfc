/*
 * Shows a checkable list of publish targets and hands the whole list back to the caller once at
 * least one row is checked. A non-empty "list" extra is shown as it is. Otherwise onRetry builds
 * the rows: from a course-class request when the type extra is 2, or from the cached user info's
 * group details for any other type. Both paths fill the shared targets field and then call
 * setupAdapter, whose click handler flips each row's checked flag in place. The right top-bar
 * button checks targets through hasCheckedItem, then submitSelection returns it, unchecked rows
 * included.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择发布对象页面
 */
@EActivity(R.layout.activity_sport_choose_target_deyu)
public class SportChooseTargetDeYuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound before initAfterViews runs; setupAdapter attaches the list here, and every showMessage
     * call anchors its message to it.
     */
    @ViewById(R.id.sport_publish_target)
    RecyclerView recyclerView;
    /**
     * Backs both the adapter and the result. readExtras may point it at the caller's preset list,
     * so toggles then change that same list object.
     */
    private List<SportPublishTargetInnerModel> targets = new ArrayList<>();
    private List<SportPublishTargetInnerModel> presetList;
    /**
     * Read from the "type" extra with a default of 2. The value 2 selects the course request in
     * onRetry; any other value reads targets from user info.
     */
    private int targetType;
    /**
     * Keeps its initial 0 when the "localType" extra is absent; 1 makes the user-info path name
     * each row by grade alone.
     */
    private int localType;
    private NormalAdapter<SportPublishTargetInnerModel> adapter;
    private SportPublishTargetModel publishTarget;
    private List<SportPublishTargetInnerModel> entityList;
    /**
     * Sent as the course_id parameter; readExtras sets it only when targetType is 2.
     */
    private int courseId;

    /**
     * Called once the layout's views are bound, so recyclerView is usable by the time readExtras
     * shows a list or starts loading.
     */
    @AfterViews
    public void initAfterViews() {
        setupTopBar();
        readExtras();
    }

    /**
     * getExtras() is dereferenced directly, so the launching intent must carry a bundle for this
     * page to start.
     */
    private void readExtras() {
        targetType = getIntent().getExtras().getInt("type", 2);
        localType = getIntent().getExtras().getInt(("localType"),localType);
        entityList = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("entity");
        presetList = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("list");
        if (targetType == 2) {
            // Defaults to 2 when the "id" extra is absent.
            courseId = getIntent().getExtras().getInt("id", 2);
        }
        // A non-empty preset list keeps whatever checked flags the caller set. A null or empty one
        // falls through to onRetry.
        if (presetList != null && presetList.size() > 0) {
            targets = presetList;
            setupAdapter();
        } else {
            onRetry();
        }
    }

    private void setupTopBar() {
        setCenterTitle("选择对象");
        // The right button is made clickable and routed to this activity's onClick, which is the
        // only way to submit the selection.
        setRightIcon("完成");
        getRightIcon().setTextColor(getResources().getColor(R.color.red1));
        getRightIcon().setClickable(true);
        getRightIcon().setOnClickListener(this);
        getLeftIcon().setTextColor(getResources().getColor(R.color.red1));
        getTitleView().setTextColor(getResources().getColor(R.color.font_color));
        ((RelativeLayout) findViewById(R.id.all_topbar)).setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Overrides BaseActivity's retry hook and is also called directly by readExtras whenever no
     * preset list is given.
     */
    @Override
    public void onRetry() {
        if (targetType == 2) {
            // Paired with hideLoading in the callback's onAfter.
            showLoading();
            // Sends course_id with the k12av 1.1 header; the response data carries a regular and a
            // layered class list.
            RequestFactory.createRoutedRequestNoConvert(SportChooseTargetDeYuActivity.this, "15/", "school_public/renke_course_class_linkage")
                    .with(SportChooseTargetDeYuActivity.this)
                    .addHeader("k12av", "1.1")
                    .addParams("course_id", "" + courseId)
                    .build()
                    .execute(new NormalCallBack<BaseModel<SportPublishTargetModel>>() {
                        @Override
                        public void onSuccess(BaseModel<SportPublishTargetModel> o) {
                            handleResponse(o);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            SportChooseTargetDeYuActivity.this.hideLoading();
                        }

                        // Rebuilds targets from both class lists. Regular classes get
                        // xingzhen_type 0 and layered ones 1, and regular rows always come first.
                        // Each name is the grade name followed directly by the class name, e.g.
                        // "Grade 3" and "Class 2" give "Grade 3Class 2".
                        public void handleResponse(BaseModel<SportPublishTargetModel> model) {
                            publishTarget = model.getData();
                            // Clearing first keeps a repeated response from duplicating rows.
                            targets.clear();
                            List<SportPublishTargetInnerModel> list = new ArrayList<>();
                            for (int i = 0; i < model.getData().getClass_list().size(); i++) {
                                SportPublishTargetModel.ClassListEntity classInfo = model.getData().getClass_list().get(i);
                                SportPublishTargetInnerModel temp = new SportPublishTargetInnerModel();
                                temp.setXingzhen_type(0);
                                temp.setId(classInfo.getClass_id());
                                temp.setName(classInfo.getGrade_name() + classInfo.getClass_name());
                                list.add(temp);
                            }
                            for (int i = 0; i < model.getData().getLayered_class_list().size(); i++) {
                                SportPublishTargetModel.LayeredClassListEntity classInfo = model.getData().getLayered_class_list().get(i);
                                SportPublishTargetInnerModel temp = new SportPublishTargetInnerModel();
                                temp.setXingzhen_type(1);
                                temp.setId(classInfo.getClass_id());
                                temp.setName(classInfo.getGrade_name() + classInfo.getClass_name());
                                list.add(temp);
                            }
                            // Rows are gathered in a local list and appended at once, just before
                            // a fresh adapter is built.
                            targets.addAll(list);
                            setupAdapter();
                        }

                        @Override
                        public void onNoData(ws_ret result) {
                            super.onNoData(result);
                        }

                        @Override
                        public void onFail(ws_ret result) {

                        }
                    });
        } else {
            // Only the first group whose id is 106 supplies targets; the loop returns as soon as
            // it has handled that group.
            List<UserInfo.DetailsEntity.GroupEntity> groupEntities = Utils.getUserInfo(this).getDetails().getGroup();
            try {
                for (int i = 0; i < groupEntities.size(); i++) {
                    if (groupEntities.get(i).getGroup_id() == 106) {
                        // The group's detail list is wrapped in a JSONArray, and each element is
                        // read below as a JSONObject.
                        List detail = (List) groupEntities.get(i).getDetail();
                        JSONArray jsa = new JSONArray(detail);
                        // An empty detail list shows a message and returns without building any
                        // adapter.
                        if (jsa == null || jsa.length() == 0) {
                            showMessage(recyclerView, "暂无发布对象");
                            return;
                        }
                        for (int j = 0; j < jsa.length(); j++) {
                            JSONObject jso = (JSONObject) jsa.get(j);
                            SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
                            model.setId(jso.optString("class_id"));
                            // With localType 1 the name is the grade alone. Otherwise it is grade
                            // plus class, e.g. "Grade 3" and "2" give "Grade 32". The name is left
                            // unset when class_name is empty.
                            if(localType == 1){
                                model.setName(jso.optString("grade_name"));
                            }else if(!TextUtils.isEmpty(jso.optString("class_name"))){
                                model.setName(jso.optString("grade_name") + jso.optString("class_name"));
                            }
                            // Every row from this path starts unchecked.
                            model.setChecked(false);
                            targets.add(model);
                        }
                        // Returning here skips the no-target message placed after the loop.
                        setupAdapter();
                        return;
                    }
                }
                // Reached only when no group has id 106.
                showMessage(recyclerView, "暂无发布对象");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                showMessage(recyclerView, "获取发布对象失败");
            }
        }
    }

    /**
     * Builds a new adapter over targets on each call and attaches it with a vertical layout. Each
     * row shows a check-box image matching isChecked, next to the row name.
     */
    private void setupAdapter() {
        adapter = new NormalAdapter<SportPublishTargetInnerModel>(targets, R.layout.item_choose_target) {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, int position) {
                ImageView checkBox = (ImageView) viewHolder.getView(R.id.item_target_check);
                TextView title = (TextView) viewHolder.getView(R.id.item_target_title);
                if (items.get(position).isChecked()) {
                    checkBox.setImageResource(R.mipmap.check_box_check);
                } else {
                    checkBox.setImageResource(R.mipmap.check_box_uncheck);
                }
                title.setText(items.get(position).getName());
            }
        };
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each click flips only its own row, so any number of rows can be checked. The
                // whole list is then redrawn.
                targets.get(position).setChecked(!targets.get(position).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's right button is handled; clicks on other views do nothing.
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                submitSelection();
                break;
        }
    }

    /**
     * On success, puts the entire targets list under the "entity" extra with RESULT_OK and closes
     * the page. The checked flags carry which rows were picked.
     */
    private void submitSelection() {
        if (hasCheckedItem()) {
            Intent intent = new Intent();
            intent.putExtra("entity", (Serializable) targets);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fails with one message for a null or empty list and another when nothing is checked. For
     * example, three rows with only the second checked return true at index 1.
     */
    private boolean hasCheckedItem() {
        if (targets == null || targets.size() == 0) {
            showMessage(recyclerView, "暂无选中数据");
            return false;
        }
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).isChecked()) {
                return true;
            }
        }
        showMessage(recyclerView, "至少选择一项");
        return false;
    }
}
