/*
 * Screen for writing a welcome notice and publishing it to class devices. initViews sets the title
 * and default times, reads the publish type from the intent, builds the time picker, and loads the
 * selectable targets and background colors from the server. The user edits text, picks times
 * through one shared picker whose target is chosen by pickingTimeTag, and picks devices in
 * SelectDeviceActivity_, whose result fills classIds. The publish action runs validateInput, which
 * also copies the text into title. publishNotice then posts everything and finishes with
 * RESULT_OK.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.SelectColorAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCardObjectModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_welcome_publish)
public class WelcomePublishActivity extends BaseActivity {

    @ViewById(R.id.et_content)
    EditText contentEdit;

    @ViewById(R.id.tv_text_num)
    TextView textNumView;

    @ViewById(R.id.tv_class_name)
    TextView classNameView;

    @ViewById(R.id.tv_start_time)
    TextView startTimeView;

    @ViewById(R.id.tv_end_time)
    TextView endTimeView;

    @ViewById(R.id.tv_time_length)
    TextView timeLengthView;

    @ViewById(R.id.rl_select_calss)
    RelativeLayout classSelectLayout;


    @ViewById(R.id.rv_list)
    RecyclerView colorList;


    /**
     * Read from the publish_type extra with a default of 0, and sent as the type parameter on both
     * requests.
     */
    private int publishType;
    private String title;
    /**
     * Target ids as one string, filled either by the device picker result or by the single-class
     * auto pick; while it is empty, publishing is blocked.
     */
    private String classIds;
    private Date startTime;
    private Date endTime;
    /**
     * Set to the first offered color once the list loads; stays null if the server offers no
     * colors.
     */
    private String backgroundColor;
    private ClassCardObjectModel classCardObject;
    private MessageDialog dialog;
    private TimePickerView timePicker;
    /**
     * Names which time the shared picker is editing, "start" or "end". It is set just before the
     * picker is shown.
     */
    private String pickingTimeTag;
    private SelectColorAdapter colorAdapter;

    @AfterViews
    void initViews() {

        setCenterTitle("欢迎词");
        setRightIcon("发布");
        initDefaultTimes();
        // Must be read before loadNoticeObjects, which sends it as type.
        publishType = getIntent().getIntExtra("publish_type", 0);
        initTimePicker();
        loadNoticeObjects();

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only a change that adds characters is checked for emoji; offending text is
                // deleted from the buffer and a toast is shown.
                if (count - before >= 1) {
                    if (Utils.hasEmoji(charSequence.subSequence(before + start, start + count).toString())) {
                        Toast.makeText(WelcomePublishActivity.this, "不支的表情或符号", Toast.LENGTH_SHORT).show();
                        ((SpannableStringBuilder) charSequence).delete(before + start, start + count);
                    }
                }
                // Counter shows the current length against 100; for example, 37 characters display
                // as 37/100.
                textNumView.setText(charSequence.length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void menuClick(View v) {
        super.menuClick(v);
        // Stops at the first failed check, which has already shown its own message.
        if (!validateInput()) {
            return;
        }
        publishNotice();
    }

    @Click({R.id.rl_end_time, R.id.rl_select_calss, R.id.rl_start_time})
    void onTimeClick(View v) {
        switch (v.getId()) {
            case R.id.rl_start_time:
                pickingTimeTag = "start";
                timePicker.setTitle("选择开始时间");
                // Preselects the stored time so the picker opens on the current value.
                if (startTime != null) {
                    timePicker.setTime(startTime);
                }
                timePicker.show();
                break;
            case R.id.rl_end_time:
                pickingTimeTag = "end";
                timePicker.setTitle("选择结束时间");
                if (endTime != null) {
                    timePicker.setTime(endTime);
                }
                timePicker.show();
                break;
            case R.id.rl_select_calss:
                // Selection mode passed to the device picker: 2 by default, or 1 if any of the
                // user's groups has id 103 or 104.
                int p = 2;
                List<UserInfo.DetailsEntity.GroupEntity> entities = Utils.getUserInfo(this).getDetails().getGroup();
                for (UserInfo.DetailsEntity.GroupEntity entity : entities) {
                    if (entity.getGroup_id() == 103 || entity.getGroup_id() == 104) {
                        p = 1;
                    }
                }
                // Request code 101 is the one onActivityResult accepts.
                SelectDeviceActivity_.builder(this)
                        .extra("publish_type", p)
                        .extra("class_card_object", classCardObject)
                        .startForResult(101);

                break;

        }
    }

    private void initTimePicker() {

        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        // Any tag other than "start" writes endTime, so the tag must be set before show().
        timePicker.setOnTimeSelectListener(date -> {
            AppLogger.logVerbose("time = " + date.getTime());
            if (pickingTimeTag.equals("start")) {
                startTime = date;
            } else {
                endTime = date;
            }
            refreshTimeViews();
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and missing data are ignored, and the previous
        // selection is kept.
        if (resultCode != Activity.RESULT_OK || requestCode != 101 || data == null) {
            return;
        }
        classNameView.setText(data.getStringExtra("class_name"));
        classIds = data.getStringExtra("id");
    }

    private boolean validateInput() {
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtils.show(contentEdit, "发布内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(classIds)) {
            ToastUtils.show(contentEdit, "请选择发布设备");
            return false;
        }

        if (startTime == null) {
            ToastUtils.show(contentEdit, "请选择开始时间");
            return false;
        }
        if (endTime == null) {
            ToastUtils.show(contentEdit, "请选择结束时间");
            return false;
        }
        // Equal times are rejected too, because the end must be strictly later than the start.
        if (startTime.getTime() >= endTime.getTime()) {
            ToastUtils.show(contentEdit, "结束时间必须大于开始时间");
            return false;
        }
        // title is assigned only here, so publishNotice relies on this method having run first.
        title = contentEdit.getText().toString();
        return true;
    }

    private void loadNoticeObjects() {
        // The progress shown here is dismissed in onAfter or onFail.
        showProgressMessage("请稍等...");

        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this, "28/", "classcard/notice/object");
        builder.addHeader("k12av", "1.1").addParams("type", publishType + "").build();
        AppLogger.logDebug("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new NormalCallBack<BaseModel<ClassCardObjectModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassCardObjectModel> o) {
                onObjectsLoaded(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret result) {
                hideLoading();
                ToastUtils.show(contentEdit, result.getMsg());
            }

            public void onObjectsLoaded(BaseModel<ClassCardObjectModel> model) {
                // The model is kept for initColorList and for passing to SelectDeviceActivity_.
                classCardObject = model.getData();
                // a single class is selected automatically and can't be changed
                if (classCardObject.getGrade().size() == 1 && classCardObject.getGrade().get(0).getClass_list().size() == 1) {
                    ClassCardObjectModel.GradeBean gradeBean = classCardObject.getGrade().get(0);
                    classNameView.setText(gradeBean.getGrade_name() + gradeBean.getClass_list().get(0).getClass_name());
                    // Dropping the row's drawable and making it unclickable stops the device
                    // picker from opening.
                    classNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    classIds = gradeBean.getClass_list().get(0).getClass_id() + "";
                    classSelectLayout.setClickable(false);
                }
                // Colors are set up whether or not a class was picked automatically.
                initColorList();
            }
        });
    }

    private void initColorList() {
        // With no colors, the grid stays empty and backgroundColor stays null.
        if (classCardObject.getColor() == null || classCardObject.getColor().size() == 0) {
            return;
        }
        List<ClassCardObjectModel.ColorBean> colors = new ArrayList<>();
        for (String color : classCardObject.getColor()) {
            colors.add(new ClassCardObjectModel.ColorBean(color, false));
        }
        // The first color starts selected, so a background is chosen whenever colors exist.
        colors.get(0).setSelect(true);
        backgroundColor = colors.get(0).getColor();
        colorList.setLayoutManager(new GridLayoutManager(this, 3));
        colorAdapter = new SelectColorAdapter(colors);
        colorList.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener((adapter, view, position) -> {
            ClassCardObjectModel.ColorBean color = colors.get(position);
            // Tapping the selected color does nothing. Otherwise the old item is unselected and
            // redrawn, then the new one is selected and redrawn.
            if (colorAdapter.getSelectedPosition() == position) {
                return;
            }
            colors.get(colorAdapter.getSelectedPosition()).setSelect(false);
            adapter.notifyItemChanged(colorAdapter.getSelectedPosition());

            color.setSelect(true);
            adapter.notifyItemChanged(position);

            backgroundColor = color.getColor();
        });
    }

    private void publishNotice() {
        showProgressMessage("请稍等...");

        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(this, "28/", "classcard/notice/add");
        // Times are sent in Utils.formatDate form, the same text the time views show.
        builder.addParams("start_time", Utils.formatDate(startTime));
        builder.addParams("end_time", Utils.formatDate(endTime));
        if (!TextUtils.isEmpty(title)) {
            builder.addParams("title", title);
        }
        builder.addHeader("k12av", "1.1").addParams("class_ids", classIds).addParams("type", publishType + "")
                .addParams("background", backgroundColor).build();
        AppLogger.logDebug("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> o) {
                onPublished(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret result) {
                hideLoading();
                ToastUtils.show(contentEdit, result.getMsg());
            }

            // RESULT_OK with an empty intent tells the caller the notice was added, and the screen
            // then closes.
            public void onPublished(BaseModel<Object> model) {

                ToastUtils.show(contentEdit, "发布成功");

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initDefaultTimes() {
        startTime = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        // A lenient Calendar rolls hour 24 over to midnight of the next day, and only the minutes
        // are reset: at 15:20:33, the end becomes 00:00:33 tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        endTime = calendar.getTime();
        refreshTimeViews();
    }

    private void refreshTimeViews() {
        if (endTime == null || startTime == null) {
            return;
        }
        startTimeView.setText(Utils.formatDate(startTime));
        endTimeView.setText(Utils.formatDate(endTime));
        // A length is shown only for a valid range, taken from Utils.formatTimeDiff; otherwise the
        // text is cleared.
        if (startTime.getTime() < endTime.getTime()) {
            timeLengthView.setText(Utils.formatTimeDiff(endTime, startTime));
        } else {
            timeLengthView.setText("");
        }

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first, and only the positive button calls finish.
        dialog = MessageDialog.builder(this).setMessage("取消发布，发布设置将被清空").setPositiveButton("确定", (inDialog, which) -> {
            finish();
        }).setNegativeButton("取消").create();
        dialog.show();
    }
}
