/*
 * Form screen for creating or editing a repair request. initViews reads an optional "model" extra:
 * without it the form starts empty with priority 1, and with it the fields are prefilled and edit
 * mode is set. RemarkWatcher copies the remark into the model. The auditor returns from a picker
 * started with request code 1, and the priority comes from an ActionSheet index. menuClick checks
 * the remark and auditor, then posts to the add or edit endpoint. On success it sends EventBus
 * messages and closes, and back navigation asks for confirmation first.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.FixPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 我要报修
 */
@EActivity(R.layout.activity_fix_publish)
public class FixPublishActivity extends BaseActivity implements ActionSheet.ActionSheetListener {

    @ViewById(R.id.leave_edit)
    EditText remarkEdit;

    @ViewById(R.id.count_tv)
    TextView countText;

    @ViewById(R.id.priority_level_lt)
    RelativeLayout priorityLayout;

    @ViewById(R.id.priority_level_tv)
    TextView priorityText;

    @ViewById(R.id.shenheren_lt)
    RelativeLayout auditorLayout;

    @ViewById(R.id.shenheren_tv)
    TextView auditorText;

    /**
     * Parallel arrays: an ActionSheet index selects both the label and the value, so index 1 gives
     * "紧急" and 2.
     */
    private static final String[] PRIORITY_LABELS = {"一般", "紧急"};
    private static final int[] PRIORITY_VALUES = {1, 2};

    /**
     * Sent to the server as "rank".
     */
    private int priority;
    /**
     * Assigned only in edit mode.
     */
    private String priorityLabel;

    /**
     * %1$s prints the int argument in decimal, e.g. 165 gives "还可以输入165字".
     */
    private String remarkHintFormat = "还可以输入%1$s字";

    private FixPublishModel model;
    /**
     * Chooses the endpoint, whether the record id is sent, which EventBus code follows success,
     * and the back-dialog text.
     */
    private boolean isNew = true;
    private MessageDialog dialog;

    @AfterViews
    void initViews(){
        setTheme(R.style.ActionSheetStyleIOS7);
        setCenterTitle("我要报修");
        setRightIcon("提交");
        setLeftIcon(getResources().getString(R.string.cancel));
        getLeftIcon().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A missing extra yields null, which initData treats as a new request.
        model = getIntent().getParcelableExtra("model");

        initData();
    }

    private void initData(){
        // The watcher is added before the setText in edit mode, so loading the stored remark also
        // runs it and writes the remark back into the model.
        remarkEdit.addTextChangedListener(new RemarkWatcher());
        if(model == null){
            // 新建
            model = new FixPublishModel();
            // 200 is the remark limit that RemarkWatcher also enforces.
            countText.setText(formatRemainingHint(200));
            priorityText.setText(PRIORITY_LABELS[0]);
            priority = PRIORITY_VALUES[0];
        } else {
            // 修改
            isNew = false;
            remarkEdit.setText(model.getRemark());
            // Overwrites the count set by the watcher. A 35-character remark shows 165 remaining.
            countText.setText(formatRemainingHint(200 - model.getRemark().length()));
            auditorText.setText(model.getShenHeRenName());
            priority = model.getRank();
            // Any rank other than 1 shows the urgent label, while priority keeps the stored rank
            // unchanged.
            priorityLabel = (priority == 1) ? PRIORITY_LABELS[0] : PRIORITY_LABELS[1];
            priorityText.setText(priorityLabel);
        }
    }

    /**
     * 根据剩余可输入文字数量返回提示文本
     */
    private String formatRemainingHint(int remaining){
        return String.format(remarkHintFormat, remaining);
    }

    @Click({R.id.shenheren_lt, R.id.priority_level_lt})
    void onFieldClick(View view){
        switch (view.getId()){
            // Request code 1 here must match the check in onActivityResult. The current auditor id
            // and name go along as extras.
            case R.id.shenheren_lt:
                // 审核人
                LeaveManagerActivity_.intent(this)
                        .extra("choosePersonId", model.getShenHeRenId())
                        .extra("choosePersonName", model.getShenHeRenName())
                        .extra("functionId", String.valueOf(16))
                        .startForResult(1);
                break;

            case R.id.priority_level_lt:
                // 报修级别
                showPriorityPicker();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 审核人设置
        if (resultCode == Activity.RESULT_OK && requestCode == 1){
            model.setShenHeRenId(data.getStringExtra("choosePersonId"));
            model.setShenHeRenName(data.getStringExtra("choosePersonName"));
            auditorText.setText(data.getStringExtra("choosePersonName"));
        }
    }

    // 点击提交按钮
    @Override
    public void menuClick(View view) {
        // The progress dialog appears only after validation passes, and the callback's onAfter
        // dismisses it.
        if (validateForm()){
            showProgress("", "提交中...");
            submitRepair();
        }
    }

    /**
     * 表单验证
     */
    private boolean validateForm(){
        // Validation reads the model, which receives the remark only through RemarkWatcher.
        // TextUtils.isEmpty accepts whitespace-only text.
        if (TextUtils.isEmpty(model.getRemark())){
            ToastUtils.show(remarkEdit, "请填写报修描述");
            return false;
        }
        if (TextUtils.isEmpty(model.getShenHeRenId())){
            ToastUtils.show(remarkEdit, "请选择审核人");
            return false;
        }
        return true;
    }

    /**
     * 发布/修改报修
     */
    private void submitRepair(){
        OkHttpRequest.Builder builder;
        // isNew picks the add or edit route, and the same path string is given as both arguments.
        if (isNew) {
            builder = RequestFactory.createRoutedRequest(this, "manage/repair/add", "manage/repair/add");
        } else {
            builder = RequestFactory.createRoutedRequest(this, "manage/repair/edit", "manage/repair/edit");
        }
        builder.addHeader("k12av", "1.1");
        if (!isNew) {
            // Only edits identify the existing record.
            builder.addParams("manage_repair_id", model.getId());
        }
        builder.addParams("remark", model.getRemark());
        // For example, the urgent choice sends "2".
        builder.addParams("rank", String.valueOf(priority));
        builder.addParams("auditor_teacher_id", model.getShenHeRenId());
        builder.build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleSubmitResult(response);
            }

            @Override
            public void onFail(ws_ret result) {
                ToastUtils.show(remarkEdit, result.getMsg());
            }

            // Code 600003 is posted after every success, followed by 500001 for a new request or
            // 500002 for an edit, and then the screen closes.
            public void handleSubmitResult(ws_ret result){
                ToastUtils.show(remarkEdit, "提交成功");
                EventBus.getDefault().post(new EventMessage(600003, null));
                if(isNew){
                    EventBus.getDefault().post(new EventMessage(500001, null));
                } else {
                    EventBus.getDefault().post(new EventMessage(500002, null));
                }
                finish();
            }

            @Override
            public void onAfter() {
                dismissProgress();
            }
        });
    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        // For example, index 0 sets "一般" and priority 1.
        priorityText.setText(PRIORITY_LABELS[index]);
        priority = PRIORITY_VALUES[index];
    }

    /**
     * 弹出报修级别选择框
     */
    private void showPriorityPicker(){
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(PRIORITY_LABELS)
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only opens this dialog, and the screen
        // closes only through the positive button.
        String message = isNew
                ? "取消本次报修,所有内容将清空"
                : "取消本次编辑,此次报修内容将不变";
        dialog = MessageDialog.builder(this).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消").create();
        dialog.show();
    }

    @Override
    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * 报修描述输入框监听器
     */
    private class RemarkWatcher implements TextWatcher{
        private CharSequence previousText;

        /**
         * Fires right before text is changing.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text reference so afterTextChanged can check its length against the limit.
            previousText = s;
        }

        /**
         * Fires right after the text has changed.
         */
        @Override
        public void afterTextChanged(Editable edit) {
            // Past 200 characters the text is cut to 200, the cursor position is kept and 0
            // remaining is shown. A paste that reaches 230 characters loses the 30 from index 200
            // onward.
            if (previousText.length() > 200) {
                ToastUtils.show(remarkEdit, "你输入的报修内容描述超过了200个字数限制");
                edit.delete(200, edit.length());
                int tempSelection = remarkEdit.getSelectionStart();
                // setText runs this watcher again on the shortened text.
                remarkEdit.setText(edit);
                remarkEdit.setSelection(tempSelection);
                countText.setText(formatRemainingHint(0));
            } else {
                countText.setText(formatRemainingHint(200 - previousText.length()));
            }
            // Runs on every change, so the model always holds the latest remark that validateForm
            // and submitRepair read.
            model.setRemark(edit.toString());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
