/*
 * Shows the students of one exercise as a list split into labelled, coloured groups based on each
 * student's status. On startup the activity reads its parameters from the launching Intent and
 * calls onRetry, which sets the state view to loading and requests the class statistics for the
 * exercise. A successful reply is stored in the response field, and setupAdapter turns it into
 * LianxiStudentModel entries through groupStudents. A failure or an empty reply switches the state
 * view to its error or empty layout instead.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ZongHeLiuLanAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStudentModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ZongHeLiuLanResponse;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_zongheliulan)
public class ZongHeLiuLanActivity extends BaseActivity {
    @ViewById(R.id.mv_zongheliulan)
    MultiStateView stateView;

    @ViewById(R.id.rv_list)
    RecyclerView recyclerView;
    /**
     * Request parameters: classGroupId, when non-empty, is sent in place of classId.
     */
    private String exerciseId;
    private String classId;
    private String classGroupId;
    /**
     * lianxiType, state and answerShow decide which groups and labels groupStudents builds;
     * initData defaults them to 0, 0 and -1, and a lianxiType outside 1 to 3 produces no groups.
     */
    private int lianxiType;
    private int answerShow;
    private int state;
    /**
     * Holds the last successful payload; onSuccess sets it, and setupAdapter and groupStudents
     * read it, so it must be assigned before setupAdapter runs.
     */
    private ZongHeLiuLanResponse response;
    private ZongHeLiuLanAdapter adapter;
    /**
     * Backing list handed to the adapter; groupStudents appends to it.
     */
    private List<LianxiStudentModel> students = new ArrayList<>();

    /**
     * Runs after the views are bound, so stateView is non-null for setErrorRetry and onRetry.
     */
    @AfterViews
    void initData() {
        setCenterTitle("综合浏览");
        setLeftIcon(getString(R.string.icon_x));
        exerciseId = getIntent().getStringExtra("exercise_id");
        classId = getIntent().getStringExtra("class_id");
        classGroupId = getIntent().getStringExtra("class_group_id");
        lianxiType = getIntent().getIntExtra("lianxi_type", 0);
        answerShow = getIntent().getIntExtra("answer_show", -1);
        state = getIntent().getIntExtra("state", 0);
        setErrorRetry(stateView);
        setEmptyRetry(stateView);
        // Performs the first load; the same method also serves as the retry path.
        onRetry();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Loading is shown before the request so that earlier content or an earlier error is
        // hidden while the request runs.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise_new/class_statistics_pig");
        // Only one scope parameter is sent: class_group_id when set, otherwise class_id, and
        // neither when both are empty.
        if (!TextUtils.isEmpty(classGroupId))
            builder.addParams("class_group_id", classGroupId);
        else if (!TextUtils.isEmpty(classId))
            builder.addParams("class_id", classId);
        builder.addHeader("k12av", "1.1")
                .with(this)
                .addParams("exercise_id", exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<ZongHeLiuLanResponse>>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    // The server message is written into the error layout's text before the
                    // switch, so the error screen shows it.
                    @Override
                    public void onFail(ws_ret response) {
                        ((android.widget.TextView) stateView.findViewById(R.id.error_text)).setText(response.getMsg());
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }


                    @Override
                    public void onSuccess(BaseModel<ZongHeLiuLanResponse> response) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // The outer class is named here because the callback parameter, also
                        // called response, shadows the field.
                        ZongHeLiuLanActivity.this.response = response.getData();
                        setupAdapter();
                    }

                    // The empty layout gets a fixed text before the state switches to EMPTY.
                    @Override
                    public void onNoData(ws_ret response) {
                        super.onNoData(response);
                        ((android.widget.TextView) stateView.findViewById(R.id.empty_text)).setText("暂无学生提交");
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    private void setupAdapter() {
        // When details is null or empty, no adapter is attached, and the list stays blank under
        // the content state.
        if (response != null && response.getDetails() != null && response.getDetails().size() != 0) {
            groupStudents();
            adapter = new ZongHeLiuLanAdapter(students);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Groups are appended in a fixed order, and that order is the display order; for example,
     * lianxiType 2 with a state other than 2 gives status 1, then 4, then 5.
     */
    private void groupStudents() {
        // 按状态分组，再按练习类型生成列表
        List<ZongHeLiuLanResponse.DetailsBean> status1Students = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status2Students = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status3Students = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status4Students = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status5Students = new ArrayList<>();
        for (ZongHeLiuLanResponse.DetailsBean detail :
                response.getDetails()) {
            // Statuses outside 1 to 5 fall through the switch and join no group.
            switch (detail.getStatus()) {
                case 1:
                    status1Students.add(detail);
                    break;
                case 2:
                    status2Students.add(detail);
                    break;
                case 3:
                    status3Students.add(detail);
                    break;
                case 4:
                    status4Students.add(detail);
                    break;
                case 5:
                    status5Students.add(detail);
                    break;
            }
        }
        // Each branch adds a group only when its list is non-empty, so empty categories never
        // become entries.
        switch (lianxiType) {
            case 1:
                if (state == 2) {
                    // Example: lianxiType 1, state 2 and answerShow 1 with three status-1 details
                    // give one entry of those three, labelled "未自批" and coloured by
                    // getColorByState(1, 0); any other answerShow labels the same group "已提交" with
                    // getColorByState(1, 3).
                    if (answerShow == 1) {
                        if (status1Students.size() > 0)
                            students.add(new LianxiStudentModel(status1Students, "未自批", Utils.getColorByState(1, 0)));
                    } else {
                        if (status1Students.size() > 0)
                            students.add(new LianxiStudentModel(status1Students, "已提交", Utils.getColorByState(1, 3)));
                    }
                } else {
                    // When state is not 2, status-4 and status-5 details follow status 1 as
                    // separate groups.
                    if (status1Students.size() > 0)
                        students.add(new LianxiStudentModel(status1Students, "未自批", Utils.getColorByState(1, 0)));
                    if (status4Students.size() > 0)
                        students.add(new LianxiStudentModel(status4Students, "未订正", Utils.getColorByState(4, 0)));
                    if (status5Students.size() > 0)
                        students.add(new LianxiStudentModel(status5Students, "已完成", Utils.getColorByState(5, 0)));
                }
                break;
            case 2:
                // In state 2 only status-1 details are listed, with the same label and colour as
                // type 1 when answerShow is not 1.
                if (state == 2) {
                    if (status1Students.size() > 0)
                        students.add(new LianxiStudentModel(status1Students, "已提交", Utils.getColorByState(1, 3)));
                } else {
                    if (status1Students.size() > 0)
                        students.add(new LianxiStudentModel(status1Students, "待批阅", Utils.getColorByState(1, 1)));
                    if (status4Students.size() > 0)
                        students.add(new LianxiStudentModel(status4Students, "未订正", Utils.getColorByState(4, 1)));
                    if (status5Students.size() > 0)
                        students.add(new LianxiStudentModel(status5Students, "已完成", Utils.getColorByState(5, 1)));
                }
                break;
            // Type 3 ignores state and answerShow and passes 2 as the second colour argument for
            // both groups.
            case 3:
                if (status1Students.size() > 0)
                    students.add(new LianxiStudentModel(status1Students, "未自批", Utils.getColorByState(1, 2)));
                if (status5Students.size() > 0)
                    students.add(new LianxiStudentModel(status5Students, "已完成", Utils.getColorByState(5, 2)));
                break;
        }
    }
}
