/*
 * Lets the user pick one reviewer from a teacher list fetched from the server and returns the
 * choice to the caller. initViews reads the current choice and a function id from the intent,
 * shows a loading state and calls loadTeachers. The request's callback switches the MultiStateView
 * to content, error or empty. On success the matching teacher is pre-checked and the adapter is
 * built or refreshed, and each tap moves the single check mark and updates the chosen id and name.
 * backClick returns both values with RESULT_OK, or RESULT_CANCELED when either is empty.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaowuManagerModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_leave_manager)
public class LeaveManagerActivity extends BaseActivity {

    @ViewById(R.id.xiaowu_manager_mv)
    MultiStateView stateView;
    @ViewById(R.id.choose_target)
    RecyclerView targetList;

    /**
     * Replaced on every successful load. The adapter reads this field directly, so it must be
     * assigned before setupTeacherList runs.
     */
    private List<XiaowuManagerModel.ListEntity> teachers;
    private BaseAdapter adapter;
    /**
     * Seeded from the intent, so backing out without tapping returns the caller's previous choice
     * with RESULT_OK.
     */
    private String choosePersonId;
    private String choosePersonName;
    private String functionId;

    @AfterViews
    void initViews(){
        choosePersonId = getIntent().getStringExtra("choosePersonId");
        choosePersonName = getIntent().getStringExtra("choosePersonName");
        functionId = getIntent().getStringExtra("functionId");
        setCenterTitle("选择审核人");
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // Also called from the empty-state tap handler, so it can run several times in one
        // screen's life.
        loadTeachers();
    }

    public void loadTeachers() {
        // Posts function_id to the teacher-list route with a k12av header of 1.1; the response
        // arrives as one of onSuccess, onFail or onNoData.
        RequestFactory.createRoutedRequestNoConvert(this, "manage/teacher_list", "manage/teacher_list")
        .addHeader("k12av", "1.1")
        .addParams("function_id", functionId)
        .build()
        .execute(new NormalCallBack<BaseModel<XiaowuManagerModel>>() {
            @Override
            public void onSuccess(BaseModel<XiaowuManagerModel> teacherModel) {
                handleTeachers(teacherModel);
            }

            @Override
            public void onFail(ws_ret result) {
                // On failure only the view state changes, so teachers and the adapter keep
                // whatever an earlier load left.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void handleTeachers(BaseModel<XiaowuManagerModel> teacherModel){
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                teachers = teacherModel.getData().getList();
                // pre-select the previously chosen reviewer
                if (!TextUtils.isEmpty(choosePersonId)) {
                    for (int i = 0; i < teachers.size(); i++) {
                        // Ids are compared as strings, so an incoming "12" matches a numeric
                        // teacher id of 12. The loop stops at the first match, so at most one
                        // teacher is checked.
                        if (choosePersonId.equals(String.valueOf(teachers.get(i).getTeacher_id()))) {
                            teachers.get(i).setChecked(true);
                            break;
                        }
                    }
                }
                // Must follow the assignment of teachers above, because the adapter reads that
                // field for its count and rows.
                setupTeacherList();
            }

            @Override
            public void onNoData(ws_ret result) {
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // These views belong to the empty layout and are looked up only after the state switch to
        // EMPTY.
        LinearLayout rootLayout = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        TextView tips = (TextView) stateView.findViewById(R.id.empty_text);
        tips.setText("暂无数据,点击重新加载");
        rootLayout.setClickable(true);
        // setOnClickListener replaces any earlier listener, so repeated empty results never stack
        // several reload handlers.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadTeachers();
            }
        });
    }

    void setupTeacherList(){
        // The adapter is built once. Later loads only notify it, because bindItem and getItemCount
        // read the teachers field, which now holds the new list.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder baseViewHolder, final int i) {
                    TextView teachName = (TextView)baseViewHolder.getView(R.id.shenheren_name_tv);
                    final TextView chooseBtn = (TextView)baseViewHolder.getView(R.id.shenheren_is_choose);
                    // The choose marker is visible only for the checked teacher, so exactly one
                    // row or none shows it.
                    if (teachers.get(i).isChecked()) {
                        chooseBtn.setVisibility(View.VISIBLE);
                    } else {
                        chooseBtn.setVisibility(View.GONE);
                    }
                    teachName.setText(teachers.get(i).getTeacher_name());
                }

                @Override
                public int getItemCount() {
                    return teachers.size();
                }

                @Override
                protected int getViewType(int i) {
                    // The layout id also serves as the view type, so every row uses the same row
                    // layout.
                    return R.layout.item_shenheren_rv;
                }
            };
            LinearLayoutManager llManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            llManager.setAutoMeasureEnabled(true);
            targetList.setLayoutManager(llManager);
            targetList.setAdapter(adapter);

            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // The teacher id is stored as a string so backClick can test it with
                    // TextUtils.isEmpty and return it as an extra.
                    choosePersonId = String.valueOf(teachers.get(i).getTeacher_id());
                    choosePersonName = teachers.get(i).getTeacher_name();
                    // Clearing every flag before setting the tapped one keeps at most one teacher
                    // checked, including when the tap lands on a pre-checked row.
                    for (int j = 0; j < teachers.size(); j++){
                        teachers.get(j).setChecked(false);
                    }
                    teachers.get(i).setChecked(true);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void backClick(View view) {
        // Example: a tap on a teacher with id 7 returns "7" and that teacher's name with
        // RESULT_OK. If either value is empty, for instance when the caller passed none and
        // nothing was tapped, the screen finishes with RESULT_CANCELED.
        if (!TextUtils.isEmpty(choosePersonId) && !TextUtils.isEmpty(choosePersonName)) {
            Intent result = new Intent();
            result.putExtra("choosePersonId", choosePersonId);
            result.putExtra("choosePersonName", choosePersonName);
            setResult(RESULT_OK, result);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
