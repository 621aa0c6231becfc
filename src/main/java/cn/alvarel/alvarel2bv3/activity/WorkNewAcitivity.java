/*
 * Lets a teacher compose a new homework from three inputs: the text typed into the content field,
 * a day picked in a year-month-day picker, and a class or group chosen in ReleaseObjActivity_. The
 * chooser's answer comes back through onActivityResult under request code 100. The picked day is
 * kept as a millisecond string in startTime, and the returned ids fill classId and courseId. The
 * top-bar publish action requires the text, the day and both ids before posting them to
 * homework/add. A successful post opens WorkListActivity_ for that class and closes this screen,
 * and every back path first goes through a confirmation dialog.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.bigkoo.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 新建作业页面
 */
@EActivity(R.layout.activity_new_homework)
public class WorkNewAcitivity extends BaseActivity {

    /**
     * Built once in initTimePicker, which initViews runs first, so the picker exists before any
     * work_time click can reach it.
     */
    private TimePickerView timePicker;
    private MessageDialog confirmDialog;

    @ViewById(R.id.ed_content)
    EditText contentEdit;
    @ViewById(R.id.choose_time)
    TextView chooseTimeView;
    @ViewById(R.id.check)
    TextView checkView;
    /**
     * startTime holds the chosen day as epoch milliseconds in text form. classId, courseId and
     * className stay null until ReleaseObjActivity_ returns RESULT_OK, and that is what blocks
     * publishing until a target is chosen.
     */
    private String startTime,classId,courseId,className;
    private TeaMenuModel model = new TeaMenuModel();

    @AfterViews
    void initViews(){
        initTimePicker();
        loadIntentModel();
        setLeftIcon("取消");
        setCenterTitle("新作业");
        setRightIcon("发布");
    }

    void loadIntentModel(){
        // Replaces the default empty model with the one the caller passed; it is then forwarded
        // unchanged to ReleaseObjActivity_ when choosing a target.
        model = (TeaMenuModel) getIntent().getSerializableExtra("model");
    }

    @Click({R.id.work_time, R.id.release, R.id.topbar_right_icon})
    void onActionClick(View view){
        switch(view.getId()){
            case R.id.work_time:
                timePicker.setTitle("选择作业时间");
                // Every opening resets the picker to the current moment, so a day picked earlier
                // is not shown as the starting value.
                timePicker.setTime(new Date(System.currentTimeMillis()));
                timePicker.show();
                break;
            case R.id.release:
                Intent intent = new Intent(WorkNewAcitivity.this, ReleaseObjActivity_.class);
                // Passes the text currently shown in checkView and the model to the chooser; the
                // code 100 must match the check in onActivityResult.
                intent.putExtra("position",checkView.getText());
                intent.putExtra("model",model);
                startActivityForResult(intent,100);
                break;
            // Publishing needs all four values. Empty content, no picked day, or no target
            // returned from the chooser each show the snackbar instead of sending a request.
            case R.id.topbar_right_icon:
                //计算发布校验，发布作业
                if(!TextUtils.isEmpty(contentEdit.getText().toString()) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(courseId)){
                    // The loading indicator shown here is hidden again in both onSuccess and
                    // onFail.
                    showLoading();
                    submitHomework();
                }else{
                    Snackbar.make(contentEdit,"请填写完整",Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 初始化时间选择器
     */
    void initTimePicker(){
        timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Stored as epoch milliseconds. For example, "1500000000123" is later divided by
                // 1000 in submitHomework and sent as start_time 1500000000.
                startTime = String.valueOf(date.getTime());
                chooseTimeView.setText(formatDate(date));
                chooseTimeView.setTextColor(getResources().getColor(R.color._4a4a4a));
            }
        });
    }

    private static String formatDate(Date date){
        // Shows only the day: a four-digit year and a two-digit month and day, separated by dots.
        // A new formatter is created on each call.
        return new SimpleDateFormat("yyyy.MM.dd").format(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancellations and other request codes are ignored. On RESULT_OK the returned intent
        // supplies the display name and both ids used by the publish check.
        if(requestCode == 100 && resultCode == RESULT_OK){
            //班级/小组作业数据
            className = data.getStringExtra("name");
            checkView.setText(className);
            checkView.setTextColor(getResources().getColor(R.color._4a4a4a));
            classId = data.getStringExtra("class_id");
            courseId = data.getStringExtra("course_id");
        }
    }

    /**
     * 提交作业数据
     */
    void submitHomework(){
        // Posts the content, the start time in whole seconds, the class id and the course id. The
        // integer division drops the millisecond part of the picked day.
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "homework/add")
                .addHeader("k12av", "1.1")
                .addParams("content",contentEdit.getText().toString())
                .addParams("start_time",String.valueOf(Long.valueOf(startTime) / 1000))
                .addParams("class_id",classId)
                .addParams("course_id",courseId)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        handleSuccess(response);
                    }

                    @Override
                    public void onFail(ws_ret err_response) {
                        // Shows the server's message in a dialog whose only button dismisses it,
                        // then clears the loading indicator.
                        new AlertDialog.Builder(WorkNewAcitivity.this)
                                .setMessage(err_response.getMsg())
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        hideLoading();
                    }

                    // Hides loading and opens the homework list for the same class and course,
                    // with className as its title. It then finishes, so going back from the list
                    // does not return to this form.
                    public void handleSuccess(ws_ret response) {
                        hideLoading();
                        WorkListActivity_.intentBuilder(WorkNewAcitivity.this)
                                .extra("class_id",classId)
                                .extra("title",className)
                                .extra("course_id",courseId)
                                .start();
                        finish();
                    }
                });
    }

    @Override
    public void backClick(View v) {
        // The top-bar left button shares the confirmation path of the hardware back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. A new dialog is built on each press; only its
        // positive button finishes the activity, and the negative button just closes the dialog.
        confirmDialog = MessageDialog
                .builder(WorkNewAcitivity.this)
                .setMessage("取消编辑，编辑后的内空将被清空")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WorkNewAcitivity.this.finish();
                    }
                }).setNegativeButton("取消").create();
        confirmDialog.show();
    }
}
