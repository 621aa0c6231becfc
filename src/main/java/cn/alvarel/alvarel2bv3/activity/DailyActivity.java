/*
 * Shows one student's answer sheet for an exercise. initAfterViews copies the launch extras into
 * fields, titles the screen with the student name and calls loadAnswers. The request callback
 * either shows a no-data view or reveals the fragment container, and showAnswerFragment then picks
 * one of three fragments by the type in the server result, passing it the extras read earlier. The
 * left top-bar icon closes the screen, first asking an existing voice fragment to finish grading,
 * and that fragment can retitle the screen through onTitleChanged.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.LianXiDaliypiyueFragment;
import cn.alvarel.alvarel2bv3.fragment.LianXiDaliypiyueFragment_;
import cn.alvarel.alvarel2bv3.fragment.LianxiLimiteTimeFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiLimiteTimeFragment_;
import cn.alvarel.alvarel2bv3.fragment.LianxiVoiceFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiVoiceFragment_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStudentAnswerResultModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_richang_piyue)
public class DailyActivity extends BaseActivity implements View.OnClickListener,LianxiVoiceFragment.OnTitleChangedListener {
    @ViewById(R.id.topbar_center_title)
    IconTextView titleView;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;
    @ViewById(R.id.nodata)
    TextView noDataView;
    @ViewById(R.id.framlayout)
    FrameLayout frameLayout;
    /**
     * The int extras below default to -1 when absent, except state, which defaults to 0, and
     * student_id, which reads as 0 when missing.
     */
    private int status = 0;
    private int late;
    private String exerciseId;
    private int studentId;
    private String classId;
    private String classGroupId;
    private String groupId;
    private int answerType;//1：日常批阅 2：限时练习 3：语音练习
    private int answerVisible;
    private int power;
    private String studentName;
    private int state = 0;
    private LianxiStudentAnswerResultModel answerResult;
    /**
     * Only the fragment matching the loaded type is ever created; the other two stay null.
     */
    private LianXiDaliypiyueFragment daliyFragment;
    private LianxiLimiteTimeFragment limitTimeFragment;
    private LianxiVoiceFragment voiceFragment;

    @AfterViews
    public void initAfterViews() {
        status = getIntent().getIntExtra("status", -1);
        late = getIntent().getIntExtra("late", -1);
        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        // Read through getExtras().getInt, so a missing student_id gives 0 rather than the -1 used
        // for the other int extras.
        studentId = getIntent().getExtras().getInt("student_id");
        classId = getIntent().getStringExtra("class_id");
        classGroupId = getIntent().getStringExtra("class_group_id");
        groupId = getIntent().getStringExtra("group_id");
        power = getIntent().getIntExtra("power", -1);
        answerVisible =getIntent().getIntExtra("answer_show", -1);
        state = getIntent().getIntExtra("state",0);
        // INVISIBLE keeps the icon's space in the top bar, so the centered title does not shift.
        rightIcon.setVisibility(View.INVISIBLE);
        leftIcon.setOnClickListener(this);
        // For a student_name of "Li" the title reads "Li的作答卷".
        titleView.setText(studentName + "的作答卷");

        // Runs only after every extra is stored, since the request parameters and later fragment
        // arguments come from these fields.
        loadAnswers();
    }

    public void loadAnswers() {
        // Requests the answers on route "28/" with header k12av set to "1.1"; both ids go as
        // strings, and String.valueOf turns a null exerciseId into "null".
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build().execute(new NormalCallBack<BaseModel<LianxiStudentAnswerResultModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> baseModel) {
                bindResult(baseModel);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Hides the loading indicator provided by BaseActivity once the parent's onAfter
                // has run.
                DailyActivity.this.hideLoading();
            }

            // The fragment is shown only when the result has at least one question; for example,
            // an empty question list hides the container, shows the no-data text, and leaves
            // answerType unchanged.
            public void bindResult(BaseModel<LianxiStudentAnswerResultModel> model) {
                answerResult = model.getData();
                if (model != null && answerResult != null && answerResult.getQuestion() != null &&
                        answerResult.getQuestion().size() > 0) {
                    // answerType is assigned only here, just before showAnswerFragment reads it.
                    answerType = answerResult.getType();
                    frameLayout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    showAnswerFragment();
                } else {
                    frameLayout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
            }

            @Override
            public void onFail(ws_ret obj) {

            }
        });
    }

    /**
     * 根据类型显示对应的fragment
     */
    private void showAnswerFragment() {
        // A type other than 1, 2 or 3 creates no fragment, so the container stays visible but
        // empty.
        switch (answerType) {
            case 1:
                daliyFragment = LianXiDaliypiyueFragment_.newInstance(exerciseId, studentId, late, state, answerVisible);
                switchFragment(null, daliyFragment);
                break;
            case 2:
                limitTimeFragment = LianxiLimiteTimeFragment_.newInstance(exerciseId, studentId, classId, status, power, late, state, groupId, classGroupId,answerVisible);
                switchFragment(null, limitTimeFragment);
                break;
            case 3:
                voiceFragment = LianxiVoiceFragment_.newInstance(exerciseId, studentId, power, classId, classGroupId);
                switchFragment(null, voiceFragment);
                break;
        }
    }

    /**
     * 切换fragment
     */
    public void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (from == null) {
            if (to != null) {
                // replace drops any fragment already in the container, so loading again does not
                // stack a second one.
                transaction.replace(R.id.framlayout, to).commit();
            }
        } else {
            // Checking isAdded stops the same fragment instance from being added to the container
            // twice.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.framlayout, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the left icon has this activity as its listener, so it is the only id handled.
        switch (view.getId()) {
            case R.id.topbar_left_icon:
                // voiceFragment is non-null only after a type 3 result, so grading is finished
                // only for voice exercises.
                if(voiceFragment != null){
                    voiceFragment.finishGrading();
                }
                finish();
                break;
        }
    }

    /**
     * Called by LianxiVoiceFragment to replace the student-name title.
     */
    @Override
    public void onTitleChanged(String title) {
        titleView.setText(title);
    }
}
