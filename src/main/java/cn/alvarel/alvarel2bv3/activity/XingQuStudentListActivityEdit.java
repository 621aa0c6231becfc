/*
 * Shows the students of one interest class with their marks, either read-only (mode 3) or editable
 * (mode 2). In view mode the class details are fetched from the server. The top-bar button then
 * opens an editing screen with the loaded model, and the model it returns replaces the list. In
 * edit mode the model arrives in the intent, and each row sets a student's mark to pass (1) or
 * fail (2). An action sheet can set all marks at once, and submitting posts every student's mark
 * as JSON before handing the model back to the caller. studentListModel is the shared state that
 * all of these read and change.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingQuStudentListModel;
import cn.alvarel.alvarel2bv3.response.XingquStudentListPostModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 录入成绩 list版本
 */
@EActivity(R.layout.activity_xingqu_studentlist2)
public class XingQuStudentListActivityEdit extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /*
        mode == 2：录入成绩模式
        mode == 3：查看成绩模式
     */

    // 兴趣班id
    private String classId;

    // 标题
    private String title;

    // 班级名称
    private String className;

    /**
     * Read from the "type" extra and defaulting to 3, so a missing extra opens the read-only view.
     */
    private int mode;

    // 兴趣班成绩列表，录入时从查看模式跳转，数据已存在，直接加载
    private XingQuStudentListModel studentListModel;

    @ViewById(R.id.xq_student_list_rv2)
    RecyclerView studentRecyclerView;

    @ViewById(R.id.xq_student_list2)
    MultiStateView stateView;

    @ViewById(R.id.xq_student_list_class2)
    TextView classInfoView;

    @ViewById(R.id.xq_student_list_allmark2)
    TextView allMarkView;

    /**
     * Built on the first tap of the mark-all view and reused afterwards, with this activity as its
     * listener.
     */
    private ActionSheet.ActionSheetBuilder actionSheet;

    private MessageDialog confirmDialog;

    /**
     * 0 means no bulk mark was chosen; 1 or 2 is the pass or fail value last applied to every
     * student from the action sheet. Once set it stays for the life of the activity, so submitting
     * then skips the every-student-graded check.
     */
    private int markMode = 0; // 标识整体打分的状态

    /**
     * Runs once the views are bound. The extras are read before setupTopBar and initData because
     * both branch on mode, and edit mode needs the passed model in place first.
     */
    @AfterViews
    public void initViews() {
        setTheme(R.style.ActionSheetStyleIOS7);
        setErrorRetry(stateView);
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setVisibility(View.GONE);
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无学生选择");

        classId = getIntent().getStringExtra("class_id");
        title = getIntent().getStringExtra("title");
        className = getIntent().getStringExtra("class_name");
        mode = getIntent().getIntExtra("type", 3);
        if (mode == 2) {
            // Only edit mode takes the model from the intent; view mode leaves it null until the
            // network call fills it.
            studentListModel = (XingQuStudentListModel) getIntent().getSerializableExtra("model");
        }
        setupTopBar();
        initData();
    }

    /**
     * Example: class name "A" with 12 entries gives "A  共12名学生"; a null model or null list falls
     * back to a count of 0.
     */
    private void updateClassInfo() {
        if (studentListModel != null && studentListModel.getList() != null) {
            classInfoView.setText(className + "  共" + studentListModel.getList().size() + "名学生");
        } else {
            classInfoView.setText(className + "  共0名学生");
        }
    }

    /**
     * In view mode the right button appears only when the loaded model has allow_mark 1, so this
     * must run after the model is set. Edit mode always shows a submit button and a cancel label
     * on the left.
     */
    private void configureTopBar() {
        if (mode == 3) {
            if (studentListModel != null && studentListModel.getAllow_mark() == 1) {
                getRightIcon().setText("录入成绩");
                getRightIcon().setVisibility(View.VISIBLE);
                getLeftIcon().setText(getString(R.string.icon_back));
                getRightIcon().setOnClickListener(this);
            } else {
                getRightIcon().setVisibility(View.INVISIBLE);
            }
        } else {
            getRightIcon().setVisibility(View.VISIBLE);
            getRightIcon().setText("提交");
            getLeftIcon().setText("取消");
            getRightIcon().setOnClickListener(this);
        }
    }


    /**
     * 初始化数据列表
     */
    private void initData() {
        // In view mode the model is still null at this point, so this call changes nothing, and
        // nothing calls it again after loading.
        updateAllMarkVisibility();
        if (mode == 3) {
            // View mode fetches from the server; edit mode already holds the model from the intent
            // and renders it directly.
            onRetry();
        } else {
            loadStudentList();
        }
    }

    private void updateAllMarkVisibility() {
        if (studentListModel == null) return;
        if (mode == 3) {
            allMarkView.setVisibility(View.GONE);
        } else {
            allMarkView.setVisibility(View.VISIBLE);
            allMarkView.setOnClickListener(this);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // Fetches the class details by class id. Success replaces studentListModel and rebuilds
        // the top bar and the list; failure shows the error state, and no data shows the empty
        // state.
        RequestFactory.createRoutedRequestNoConvert(this, "16/", "interest/class_details")
                .addParams("class_id", classId)
                .addHeader("k12av", "1.1")
                .with(this)
                .execute(new NormalCallBack<BaseModel<XingQuStudentListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingQuStudentListModel> result) {
                        bindModel(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Refreshes the header count in onAfter so it reflects whatever model is
                        // current, including the zero fallback when nothing was loaded.
                        updateClassInfo();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    private void bindModel(BaseModel<XingQuStudentListModel> model) {
                        // The content state is set first; loadStudentList may then switch to the
                        // empty state when the returned list is null or empty.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        studentListModel = model.getData();
                        configureTopBar();
                        loadStudentList();
                    }
                });
    }

    private void loadStudentList() {
        // A null model, null list or empty list shows the empty state and returns without setting
        // a new adapter. Otherwise the adapter is chosen by mode.
        if (studentListModel == null || studentListModel.getList() == null || studentListModel.getList().size() <= 0) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            return;
        }
        if (mode == 3) {
            setupReadonlyList();
        } else {
            setupEditList();
        }
    }


    private void setupEditList() {
        updateClassInfo();
        studentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false));
        studentRecyclerView.setAdapter(new BaseAdapter() {


            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                // position is final because both click listeners below capture it to mark this
                // row.
                final XingQuStudentListModel.ListEntity entity = studentListModel.getList().get(position);
                TextView userName = (TextView) holder.getView(R.id.item_xq_stu_list_name);
                TextView className = (TextView) holder.getView(R.id.item_xq_stu_list_gradle);
                TextView hegeView = (TextView) holder.getView(R.id.item_xq_stu_list_hege);
                TextView buhegeView = (TextView) holder.getView(R.id.item_xq_stu_list_buhege);
                LinearLayout rootLayout = (LinearLayout) holder.getView(R.id.item_xq_student_list_edit_root);
                // Alternates row colours: position 3 gives 3 % 2 = 1 and the tinted colour, while
                // position 4 gives 0 and white.
                rootLayout.setBackgroundColor(rowColor(position % 2));

                userName.setText(entity.getStudent_name());
                className.setText(entity.getClass_name());
                // Both backgrounds follow the current mark: 0 leaves both buttons in the normal
                // style, 1 highlights pass and 2 highlights fail.
                hegeView.setBackground(passBackground(entity.getMark()));
                buhegeView.setBackground(failBackground(entity.getMark()));

                hegeView.setClickable(true);
                buhegeView.setClickable(true);

                hegeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        markPass(position);
                    }
                });

                buhegeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        markFail(position);
                    }
                });

            }

            @Override
            public int getItemCount() {
                // The adapter keeps no copy of the list and reads studentListModel live, which is
                // why a replaced model goes through loadStudentList to get a fresh adapter.
                return studentListModel.getList().size();
            }

            @Override
            protected int getViewType(int position) {

                return R.layout.item_xingqu_student_list_edit;
            }


        });
    }


    /**
     * Writes 2 into the row's mark and rebinds only that row, so the fail button turns
     * highlighted; tapping an already failed row does nothing.
     */
    private void markFail(int position) {
        if (studentListModel.getList().get(position).getMark() != 2) {
            studentListModel.getList().get(position).setMark(2);
            studentRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Writes 1 and rebinds only that row; a row already marked pass is left untouched and not
     * rebound.
     */
    private void markPass(int position) {
        if (studentListModel.getList().get(position).getMark() != 1) {
            studentListModel.getList().get(position).setMark(1);
            studentRecyclerView.getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Only mark 1 gets the pass highlight; any other value, including 0, gets the normal
     * background.
     */
    private Drawable passBackground(int mark) {
        if (mark != 1) {
            return getResources().getDrawable(R.drawable.xingqu_corner_textview_normal);
        }
        return getResources().getDrawable(R.drawable.xingqu_corner_textview_hege);
    }

    /**
     * Only mark 2 gets the fail highlight; 0 and 1 get the normal background.
     */
    private Drawable failBackground(int mark) {
        if (mark != 2) {
            return getResources().getDrawable(R.drawable.xingqu_corner_textview_normal);
        }
        return getResources().getDrawable(R.drawable.xingqu_corner_textview_buhege);
    }


    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, in either mode, and only the positive button finishes
        // the activity.
        confirmDialog = new MessageDialog(this).setMessage("是否退出成绩录入?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消").create();
        confirmDialog.show();
    }


    private void setupReadonlyList() {
        studentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager
                .VERTICAL, false));
        studentRecyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                XingQuStudentListModel.ListEntity entity = studentListModel.getList().get(position);
                TextView userName = (TextView) holder.getView(R.id.item_xq_stu_list_name);
                TextView className = (TextView) holder.getView(R.id.item_xq_stu_list_gradle);
                TextView markView = (TextView) holder.getView(R.id.item_xq_stu_list_state);
                LinearLayout rootLayout = (LinearLayout) holder.getView(R.id.item_xq_student_list_root);
                rootLayout.setBackgroundColor(rowColor(position % 2));

                userName.setText(entity.getStudent_name());
                className.setText(entity.getClass_name());
                // getGradeLabel is indexed per mark: element 0 is shown as the label and element 1
                // is parsed as the text colour.
                markView.setText(Utils.getGradeLabel(entity.getMark())[0]);
                markView.setTextColor(Color.parseColor(Utils.getGradeLabel(entity.getMark())[1]));
            }

            @Override
            public int getItemCount() {
                return studentListModel.getList().size();
            }

            @Override
            protected int getViewType(int position) {

                return R.layout.item_xingqu_student_list;
            }


        });
    }

    /**
     * Only 1 picks the tinted colour; any other value yields white.
     */
    private int rowColor(int i) {
        if (i == 1) {
            return getResources().getColor(R.color.relativelayout);
        }
        return getResources().getColor(R.color.white);
    }

    private void setupTopBar() {
        getCenterTitle().setText(title);
        getRightIcon().setClickable(true);
        // View mode waits to call configureTopBar until the server model arrives, because its
        // button depends on allow_mark.
        if (mode != 3) {
            configureTopBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                // From view mode this opens the list activity with type 2 and the current model
                // under request code 102. onActivityResult replaces the model when that screen
                // returns result 102.
                if (mode == 3) {
                    // 录入成绩
                    XingQuStudentListActivity_
                            .intent(this)
                            .extra("title", title)
                            .extra("class_id", classId)
                            .extra("class_name", className)
                            .extra("type", 2)
                            .extra("model", studentListModel)
                            .startForResult(102);
                } else {
                    // 提交
                    onSubmitClicked();
                }
                break;
            case R.id.xq_student_list_allmark2:
                // 全部打分
                if (actionSheet == null) {
                    // Sheet item 0 is "all pass" and item 1 is "all fail"; both are handled in
                    // onSheetItemClick.
                    actionSheet = ActionSheet.createBuilder(this, getFragmentManager())
                            .setCancelButtonTitle(getString(R.string.cancel))
                            .setOtherButtonTitles("全部合格", "全部不合格")
                            .setCancelableOnTouchOutside(true)
                            .setListener(this);
                }
                actionSheet.show();
                break;
        }
    }


    /**
     * 提交成绩
     */
    private void onSubmitClicked() {
        // 判断markMode
        if (markMode == 0) {
            // 未统一打分，上报单个打分的成绩，需所有学生都已打分
            if (allGraded()) {
                // With no bulk mark, submitting goes ahead only when every student has a nonzero
                // mark; otherwise a dialog asks the user to finish grading first.
                submitScores();
            } else {
                showConfirmDialog();
            }
        } else {
            // 已统一打分，上报时上报统一打分的成绩
            submitScores();
        }
    }

    /**
     * Serialises the marks before showing the loading indicator. On success the model goes back
     * under result code 102 so the caller can reload; on failure the server message is shown and
     * the screen stays open.
     */
    private void submitScores() {
        String postData = buildPostData();
        showLoading();
        RequestFactory.createRoutedRequest(this, "16/", "interest/submit_score")
                .addParams("class_id", classId)
                .addHeader("k12av", "1.1")
                .addParams("student_data", postData)
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        handleResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Hiding the indicator here lets success and failure share one hide.
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(studentRecyclerView, error.getMsg());
                    }

                    private void handleResult(ws_ret response) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("model", studentListModel);
                        setResult(102, resultIntent);
                        finish();
                    }
                });
    }


    /**
     * Builds one post entry per student in list order, copying only the mark and the student id,
     * and serialises them to a JSON array with the shared Gson. Marks of 0 are sent unchanged,
     * since the checks happen in onSubmitClicked.
     */
    private String buildPostData() {
        List<XingquStudentListPostModel> postModels = new ArrayList<>();
        for (int i = 0; i < studentListModel.getList().size(); i++) {
            XingquStudentListPostModel model = new XingquStudentListPostModel();
            model.setMark(studentListModel.getList().get(i).getMark());
            model.setStudent_id(studentListModel.getList().get(i).getStudent_id());
            postModels.add(model);
        }
        String result = OkHttpTask.getInstance().getmGson().toJson(postModels);
        AppLogger.logError(result);
        return result;
    }


    /**
     * Only informs the user: its single button dismisses the dialog and nothing is submitted.
     */
    private void showConfirmDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage("请确认完成所有学生的成绩录入后提交")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }


    /**
     * An absent or empty list counts as not graded, so an empty class cannot be submitted without
     * a bulk mark; a single 0 anywhere also fails the check.
     */
    private boolean allGraded() {
        if (studentListModel == null || studentListModel.getList() == null || studentListModel.getList().size() <= 0) {
            return false;
        }
        for (int i = 0; i < studentListModel.getList().size(); i++) {
            if (studentListModel.getList().get(i).getMark() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102: // 录入成绩
                if (resultCode == 102) {
                    // The returned model replaces the current one and the list is rebuilt; the
                    // data is read only when the result code is 102.
                    studentListModel = (XingQuStudentListModel) data.getSerializableExtra("model");
                    loadStudentList();
                }
                break;
        }
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int i) {
        // Index 0 stores 1 (pass) and index 1 stores 2 (fail), the same values markPass and
        // markFail write; any other index leaves markMode unchanged.
        if (i == 0) {
            // 全部打分合格
            markMode = 1;
            applyMarkToAll();
        } else if (i == 1) {
            // 全部打分不合格
            markMode = 2;
            applyMarkToAll();
        }
    }

    /**
     * Overwrites every student's mark with markMode and rebinds all rows. Taps on single rows
     * afterwards still change those marks, and buildPostData sends whatever each row holds.
     */
    private void applyMarkToAll() {
        if (studentListModel == null || studentListModel.getList() == null || studentListModel.getList().size() <= 0) {
            return;
        }
        for (int i = 0; i < studentListModel.getList().size(); i++) {
            studentListModel.getList().get(i).setMark(markMode);
        }
        studentRecyclerView.getAdapter().notifyDataSetChanged();
    }


    @Override
    public void onSheetDismissed(ActionSheet actionSheet, boolean b) {

    }
}
