/*
 * Shows one student's answers to an exercise and lets the teacher open the correction screen.
 * initFromIntent reads ids and flags from the launching Intent, sets the title and calls onRetry,
 * which requests the "exercise/student_answer" route. On success, fillAnswerData rebuilds two
 * lists: errorList holds the objective rows, plus a correction row wherever one was submitted, and
 * picList holds the subjective images. It also attaches uuids to the subjective errors, then
 * either refreshes the existing adapter or builds the list through setupRecyclerView.
 * updateStatusText picks a status message from needCorrect and state. When the correction screen
 * returns result 2, the data reloads and this activity reports 2 on finish.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.LianxiStudentAnsDetailAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_ans_detail)
public class LianxiStudentAnsDetailActivity extends BaseActivity {
    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;
    @ViewById(R.id.tv_student_status)
    TextView     studentStatus;
    private String                                                 exerciseId;
    private String                                                 studentName;
    /**
     * The int extras come from getExtras().getInt, which yields 0 when a key is missing.
     */
    private int                                                    studentId;
    /**
     * Chooses the branch in updateStatusText (0, 1 or 2). Together with state, it also sets the
     * lainxi_type sent by the right-hand button.
     */
    private int                                                    needCorrect;
    private String                                                 classId;
    /**
     * Starts as the Intent value and is overwritten with the server status on every successful
     * load.
     */
    private int                                                    state;
    private int                                                    power;
    private LianxiStudentAnsDetailAdapter                          adapter;
    private LianxiStuAnsDetailModel                                answerModel;
    /**
     * Null means the response had no objective groups. The objective section title is then left
     * out.
     */
    private List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> errorList     = new ArrayList<>();
    private List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity>     picList       = new ArrayList<>();
    /**
     * Becomes true once the correction screen returns result 2, and makes finish report result 2
     * to the caller.
     */
    private boolean                                                corrected           = false;
    /**
     * Runs after the view fields are bound, so recyclerView and studentStatus exist by the time a
     * response is handled.
     */
    @AfterViews
    void initFromIntent() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        studentId = getIntent().getExtras().getInt("student_id");
        needCorrect = getIntent().getExtras().getInt("need_correct");
        classId = getIntent().getStringExtra("class_id");
        state = getIntent().getExtras().getInt("state");
        power = getIntent().getExtras().getInt("power");
        // Hides the title bar's right icon and disables its clicks, so it neither shows nor
        // responds.
        getRightIcon().setVisibility(View.INVISIBLE);
        getRightIcon().setClickable(false);
        setCenterTitle(studentName);
        // The first load takes the same path as a retry.
        onRetry();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // The loading view shown here is hidden in the callback's onAfter, not in onSuccess.
        showLoading();
        // Sends the k12av header plus student_id, exercise_id and class_id, all taken from the
        // Intent.
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise/student_answer")
                .addHeader("k12av", "1.1").addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("class_id", classId).build().execute(new NormalCallBack<BaseModel<LianxiStuAnsDetailModel>>() {

            @Override
            public void onSuccess(BaseModel<LianxiStuAnsDetailModel> ret) {
                fillAnswerData(ret);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
            }

            public void fillAnswerData(BaseModel<LianxiStuAnsDetailModel> ret) {
                // Clears the lists, or recreates them when a previous load set them to null, so a
                // reload never appends to old rows.
                if (errorList != null) {
                    errorList.clear();
                } else {
                    errorList = new ArrayList<>();
                }
                if (picList != null) {
                    picList.clear();
                } else {
                    picList = new ArrayList<>();
                }
                // state now follows the server's status, so the adapter and status text use it
                // rather than the value passed in the Intent.
                answerModel = ret.getData();
                state = answerModel.getStatus();
                // An empty objective list makes errorList null, which hides the objective section.
                if ((answerModel.getObjective().size()) > 0) {
                    // For each objective group and each of its error entries, scans the group's
                    // details for an entry with the same number. There is no break, so an error
                    // entry is appended once for every detail that matches it. Example: error "3"
                    // and a detail numbered "3" with answer "B" in a group of type 1 give one row
                    // numbered "3" that shows "B".
                    for (int i = 0; i < answerModel.getObjective().size(); i++) {
                        for (int j = 0; j < answerModel.getObjective().get(i).getError().size(); j++) {
                            for (int k = 0; k < answerModel.getObjective().get(i).getDetails().size(); k++) {
                                if (answerModel.getObjective().get(i).getError().get(j).getNumber()
                                        .equals(answerModel.getObjective().get(i).getDetails()
                                                .get(k).getNumber())) {
                                    // type 2 answers arrive as "0"/"1" and are shown as X/√
                                    if(answerModel.getObjective().get(i).getType_id() == 2) {
                                        if(answerModel.getObjective().get(i).getDetails().get(k).getAnswer().equals("0")) {
                                            answerModel.getObjective().get(i).getError().get(j).setAnswer("X");
                                        }else if(answerModel.getObjective().get(i).getDetails().get(k).getAnswer().equals("1")) {
                                            answerModel.getObjective().get(i).getError().get(j).setAnswer("√");
                                        }
                                    }else {
                                        // Types other than 2 show the answer text as it is. A
                                        // type-2 answer that is neither "0" nor "1" leaves the
                                        // error's answer unchanged.
                                        answerModel.getObjective().get(i).getError().get(j)
                                                .setAnswer(answerModel.getObjective().get(i)
                                                        .getDetails().get(k).getAnswer());
                                    }
                                    // The row colour comes from the detail's if_right, and the
                                    // uuid is copied so the row can refer back to that detail.
                                    answerModel.getObjective().get(i).getError().get(j)
                                            .setColor(answerModel.getObjective().get(i)
                                                    .getDetails().get(k).getIf_right());
                                    answerModel.getObjective().get(i).getError().get(j)
                                            .setUuid(answerModel.getObjective().get(i).getDetails()
                                                    .get(k).getUuid());
                                    errorList.add(answerModel.getObjective().get(i).getError()
                                            .get(j));
                                    // A non-empty correct value means a correction exists. An
                                    // extra row, numbered with the correction label, goes right
                                    // after the original row. Example: type 2, answer "0", correct
                                    // "1" gives a row showing X followed by a correction row
                                    // showing √.
                                    if (!TextUtils.isEmpty(answerModel.getObjective().get(i)
                                            .getDetails().get(k).getCorrect())) {
                                        LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity error = new LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity();
                                        // The correction row is coloured by correct_if_right, not
                                        // by if_right.
                                        error.setColor(answerModel.getObjective().get(i).getDetails()
                                                .get(k).getCorrect_if_right());
                                        if (answerModel.getObjective().get(i).getType_id() == 2) {
                                            if (answerModel.getObjective().get(i).getDetails()
                                                    .get(k).getCorrect().equals("0")) {
                                                error.setAnswer("X");
                                            } else if (answerModel.getObjective().get(i)
                                                    .getDetails().get(k).getCorrect().equals("1")) {
                                                error.setAnswer("√");
                                            }
                                        } else {
                                            error.setAnswer(answerModel.getObjective().get(i)
                                                    .getDetails().get(k).getCorrect());
                                        }
                                        error.setNumber("订正");
                                        errorList.add(error);
                                    }
                                }
                            }

                        }
                    }
                } else {
                    errorList = null;
                }
                // Answer images come first, then correction images. picList becomes null only when
                // a subject exists but has no images. With no subject, it stays an empty list, so
                // the subjective title is still added.
                if (answerModel.getSubject() != null) {
                    if (answerModel.getSubject().getAnswer() != null&&answerModel.getSubject().getAnswer().size()>0) {
                        picList.addAll(answerModel.getSubject().getAnswer());
                    }
                    if (answerModel.getSubject().getCorrect() != null&&answerModel.getSubject().getCorrect().size()>0) {
                        picList.addAll(answerModel.getSubject().getCorrect());
                    }
                    if (picList.size() <= 0) {
                        picList = null;
                    }
                }
                List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> subjectErrors =
                        answerModel.getSubject() != null ? answerModel.getSubject().getError() : null;
                // attach the uuid of the matching subjective detail to each error
                if (subjectErrors != null&&subjectErrors.size()>0) {
                    // Each subjective error takes the uuid of the first details_uuid entry with
                    // the same number. An error with no match keeps the uuid it already had.
                    for (int i = 0; i < answerModel.getSubject().getError().size(); i++) {
                        for (int j = 0; j < answerModel.getSubject().getDetails_uuid().size();
                             j++) {
                            if (answerModel.getSubject().getError().get(i).getNumber().equals
                                    (answerModel.getSubject().getDetails_uuid().get(j).getNumber())) {
                                answerModel.getSubject().getError().get(i).setUuid(answerModel
                                        .getSubject().getDetails_uuid().get(j).getUuid());
                                break;
                            }
                        }
                    }
                }
                // The adapter exists after the first load. Later loads, such as after a
                // correction, only swap its data, so the section titles built in setupRecyclerView
                // stay as they were first computed.
                if (adapter != null) {
                    adapter.setReviewData(errorList, picList, subjectErrors,
                            power, state, needCorrect);
                    adapter.notifyDataSetChanged();
                    updateStatusText();
                } else {
                    setupRecyclerView(subjectErrors);
                }
            }
        });

    }

    private void setupRecyclerView(List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> errors) {
        // Titles follow which lists are non-null: objective first, then subjective.
        List<String> titleList = new ArrayList<>();
        if (errorList != null) {
            titleList.add("客观题");
        }
        if (picList != null) {
            titleList.add("主观题");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(LianxiStudentAnsDetailActivity.this));
        adapter = new LianxiStudentAnsDetailAdapter(titleList);
        adapter.setReviewData(errorList, picList, errors, power, state, needCorrect);
        recyclerView.setAdapter(adapter);
        // Both buttons open the correction screen with request code 1, which onActivityResult
        // checks for.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter
                .OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_btn_left:
                        // The left button always sends lainxi_type 2.
                        LianxiCorrectActivity_.intentBuilder(LianxiStudentAnsDetailActivity.this)
                                .extra("student_id", studentId).extra("student_name", studentName)
                                .extra("exercise_id", exerciseId).extra("class_id", classId)
                                .extra("lainxi_type", 2).startForResult(1);
                        break;
                    case R.id.tv_btn_right:
                        // Example: state 1 with needCorrect 2 sends lainxi_type 0. Any other
                        // combination, such as state 2, sends 1.
                        LianxiCorrectActivity_.intentBuilder(LianxiStudentAnsDetailActivity.this)
                                .extra("student_id", studentId).extra("student_name", studentName)
                                .extra("exercise_id", exerciseId).extra("class_id", classId).extra("lainxi_type", state == 1 && needCorrect == 2 ? 0 : 1).startForResult(1);

                        break;
                    default:
                        break;
                }
            }
        });
        updateStatusText();
    }

    /**
     * Reads answerModel, so it must run after fillAnswerData. The text is hidden first, so a
     * combination that matches no case leaves no stale message from a previous load.
     */
    private void updateStatusText() {
        studentStatus.setVisibility(View.GONE);
        switch (needCorrect) {
            case 0:
                if (state == 1 && answerModel.getIf_read() == 0) {
                    studentStatus.setVisibility(View.VISIBLE);
                    studentStatus.setText("该学生已提交,等待教师批阅");
                }
                break;
            // For needCorrect 2, the message shows whenever state is 1, regardless of if_read.
            case 2:
                if (state == 1) {
                    studentStatus.setVisibility(View.VISIBLE);
                    studentStatus.setText("该学生未自批");
                }
                break;
            case 1:
                if (state == 1 && answerModel.getIf_read() == 0) {
                    studentStatus.setVisibility(View.VISIBLE);
                    studentStatus.setText("该学生已提交,等待教师批阅");
                }
                if (state == 2 && answerModel.getIf_read() == 0) {
                    studentStatus.setVisibility(View.VISIBLE);
                    studentStatus.setText("该学生已订正,等待教师批阅");
                }
                // State 4 shows its message regardless of if_read. The state 1, 2 and 4 checks
                // exclude each other, so at most one text is set.
                if (state == 4) {
                    studentStatus.setVisibility(View.VISIBLE);
                    studentStatus.setText("该学生未订正");
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void finish() {
        // setResult must come before super.finish for the caller to receive it. Without a
        // correction, no result is set and the caller gets Android's default result.
        if(corrected) {
            setResult(2);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only result 2 for request 1 counts. Any other result leaves the data and the corrected
        // flag as they were.
        if(requestCode == 1&&resultCode == 2) {
            corrected = true;
            onRetry();
        }
    }
}
