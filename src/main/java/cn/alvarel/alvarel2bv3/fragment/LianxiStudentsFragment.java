/*
 * Shows the students of one exercise for a class or class group, split into status groups. The
 * lazy-load hook and retry both go through onRetry. onRetry requests the marking details and
 * stores the response in correctionModel. onSelectChanged then rebuilds studentGroups through
 * onFirstHidden and attaches an adapter over that list. The ids, power and needCorrect come from
 * the fragment arguments in onActivityCreated, and EventBus messages can later replace the ids and
 * trigger a reload.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ZongHeLiuLanActivity_;
import cn.alvarel.alvarel2bv3.adapter.LianxiStudentsFragmentAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiPiyueModel;
import cn.alvarel.alvarel2bv3.response.LianxiStudentModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_lianxi_students)
public class LianxiStudentsFragment extends BaseLazyFragment {
    @ViewById(R.id.lianxi_detail_root_mv)
    MultiStateView stateView;
    @ViewById(R.id.rv_list)
    RecyclerView recyclerView;
    @ViewById(R.id.tv_find)
    TextView findTextView;
    private String exerciseId;
    private String classId;
    private String classGroupId;
    private ObjectListModel objectModel;
    /**
     * Not read here; it is only handed to the adapter.
     */
    private int power;
    /**
     * Selects the grouping in onFirstHidden: 0, 1 and 2 each show a different set of groups, and
     * any other value leaves studentGroups empty.
     */
    private int needCorrect;
    private LianxiPiyueModel correctionModel;//班级批阅
    private LianxiStudentsFragmentAdapter adapter;
    /**
     * The same list instance is given to every adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<LianxiStudentModel> studentGroups = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans the whole fragment lifetime rather than the view lifetime, so events
        // can arrive while the views are null; receiverEventBus checks stateView for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read once here; later calls to receiverEventBus may overwrite
        // classGroupId and classId.
        classGroupId = getArguments().getString("class_group_id");
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        power = getArguments().getInt("power");
        needCorrect = getArguments().getInt("need_correct");
        findTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are read when the click happens, so they reflect any update made by
                // receiverEventBus since creation.
                ZongHeLiuLanActivity_.intent(getActivity()).extra("class_id", classId).extra("exercise_id", exerciseId).extra("class_group_id", classGroupId).start();
            }
        });
    }

    @Override
    protected void onLazyLoad() {
        // The first load uses the same request path as a manual retry.
        onRetry();
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    public void onRetry() {
        super.onRetry();
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder request = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/class_marking_details");
        // class_group_id takes precedence over class_id. If both are empty, only exercise_id is
        // sent.
        if (!TextUtils.isEmpty(classGroupId)) {
            request.addParams("class_group_id", classGroupId);
        } else if (!TextUtils.isEmpty(classId)) {
            request.addParams("class_id", classId);
        }
        request.addHeader("k12av", "1.1")
                .with(this)
                .addParams("exercise_id", exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiPiyueModel>>() {
                    @Override public void onSuccess(BaseModel<LianxiPiyueModel> result) {
                        handleData(result);
                    }

                    // This runs after success and after failure alike, so the loading state never
                    // stays on. A failure leaves whatever content was already shown and adds a
                    // snackbar.
                    @Override public void onAfter() {
                        super.onAfter();
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    @Override public void onFail(ws_ret result) {
                        showSnackbar(stateView, result.getMsg());
                    }

                    void handleData(BaseModel<LianxiPiyueModel> model) {
                        correctionModel = model.getData();
                        onSelectChanged();
                    }

                    @Override public void onNoData(ws_ret result) {
                        super.onNoData(result);
                        showSnackbar(stateView, result.getMsg());
                    }

                });
    }


    private void onSelectChanged() {
        // An empty or missing list clears the groups and refreshes the existing adapter, so old
        // rows disappear without a new adapter being built.
        if (correctionModel == null || correctionModel.getList() == null || correctionModel.getList().size() == 0) {
            studentGroups.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        onFirstHidden();
        // A fresh adapter is created on every non-empty response, and it takes the current
        // exerciseId, classId, power and needCorrect.
        adapter = new LianxiStudentsFragmentAdapter(studentGroups, exerciseId, classId, power, needCorrect);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    // Groups the students by status; which groups are shown depends on needCorrect
    private void onFirstHidden() {
        studentGroups.clear();
        List<LianxiPiyueModel.ListBean> allCorrectionList = new ArrayList<>();
        List<LianxiPiyueModel.ListBean> beSubmittedList = new ArrayList<>();//已提交
        List<LianxiPiyueModel.ListBean> completedList = new ArrayList<>();
        List<LianxiPiyueModel.ListBean> nosubmittedList = new ArrayList<>();
        List<LianxiPiyueModel.ListBean> unprocessedList = new ArrayList<>();
        // Each entry goes into exactly one list by its status code. Codes outside 1 to 5 match no
        // case and are dropped.
        for (LianxiPiyueModel.ListBean listBean : correctionModel.getList()) {
            switch (listBean.getStatus()) {
                case 1://已提交
                    beSubmittedList.add(listBean);
                    break;
                case 2://已订正
                    completedList.add(listBean);
                    break;
                case 3://未提交
                    allCorrectionList.add(listBean);
                    break;
                case 4://未订正
                    unprocessedList.add(listBean);
                    break;
                case 5://已完成
                    nosubmittedList.add(listBean);
                    break;
            }
        }
        // Groups are added in a fixed order, and empty ones are skipped. For example, with
        // statuses 1, 3, 3 and 5 and needCorrect 0, this yields a group of two status-3 entries,
        // then one status-1 entry, then one status-5 entry.
        switch (needCorrect) {
            case 0:
                if (allCorrectionList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("未提交", Utils.getColorByState(3, 0), allCorrectionList));
                }
                if (beSubmittedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("已提交", Utils.getColorByState(1, 0), beSubmittedList));
                }
                if (nosubmittedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("已完成", Utils.getColorByState(5, 0), nosubmittedList));
                }
                break;
            // Status 4 and status 2 entries are shown only in this mode. Their colors use the
            // second argument 1.
            case 1:
                if (allCorrectionList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("未提交", Utils.getColorByState(3, 0), allCorrectionList));
                }
                if (beSubmittedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("已提交", Utils.getColorByState(1, 0), beSubmittedList));
                }

                if (unprocessedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("未订正", Utils.getColorByState(4, 1), unprocessedList));
                }
                if (completedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("已订正", Utils.getColorByState(2, 1), completedList));
                }
                if (nosubmittedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("已完成", Utils.getColorByState(5, 0), nosubmittedList));
                }
                break;
            // Status 1 entries get a different label and the color variant with second argument 2.
            case 2:
                if (allCorrectionList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("未提交", Utils.getColorByState(3, 0), allCorrectionList));
                }
                if (beSubmittedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("未自批", Utils.getColorByState(1, 2), beSubmittedList));
                }
                if (nosubmittedList.size() > 0) {
                    studentGroups.add(new LianxiStudentModel("已完成", Utils.getColorByState(5, 0), nosubmittedList));
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        int eventType = event.getCode();
        // Both ids are reset first, so only one of them is sent on reload. A class_group_id other
        // than -1 wins over class_id. If both are -1, the ids stay empty and no reload happens.
        if (eventType == 115) {
            classGroupId = "";
            classId = "";
            objectModel = (ObjectListModel) event.getBundle().getSerializable("object_model");
            if (objectModel.getClass_group_id() != -1) {
                classGroupId = objectModel.getClass_group_id() + "";
                // stateView is null when the view is not bound, for example after onDestroyView;
                // the reload is skipped then.
                if (stateView != null) {
                    onRetry();
                }
            } else if (objectModel.getClass_id() != -1) {
                classId = objectModel.getClass_id() + "";
                if (stateView != null) {
                    onRetry();
                }
            }
        }
        // The id is updated without reloading. It takes effect on the next onRetry or click.
        if (eventType == 119) {
            if (!event.getBundle().getString("class_group_id").equals(classGroupId)) {
                classGroupId = event.getBundle().getString("class_group_id");
            }
        }
    }
}
