/*
 * Collects every setting of a practice exercise and publishes it, or edits an existing one. The
 * settings are description, question and answer images, attachments, start and end time, target
 * classes, question set, marking flow, late submission, push time, visible content and grade.
 * initPage reads intent extras and an optional existing LianxiPublishModel, then fills defaults.
 * Each setting row opens a picker screen, and onActivityResult writes that screen's answer back
 * into fields or publishModel. Targets are kept in two forms, objectJson (the request body) and
 * objectIds, and rebuilt from whichever selection screen answered. menuClick validates, local
 * images are uploaded through Utils.uploadFiles, and commitExercise posts the whole form; on
 * success it broadcasts an EventBus message and closes.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CourseNameModel;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeModel;
import cn.alvarel.alvarel2bv3.response.LianxiBeikeObjectModel;
import cn.alvarel.alvarel2bv3.response.LianxiObjectResponse;
import cn.alvarel.alvarel2bv3.response.LianxiPublishModel;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeMainModel;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PublishObejectModel;
import cn.alvarel.alvarel2bv3.response.PublishObjectResquest;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布/编辑练习：说明、题目图片、附件、作答时间、发布对象、题型、答案图片、批阅流程、迟交、推送时间、推送后显示内容
 */
@EActivity(R.layout.activity_lianxi_publish)
public class LianxiPublishActivity extends BaseActivity {

    /**
     * One request code per picker screen; onActivityResult dispatches on them and they only need
     * to differ.
     */
    private static final int REQUEST_QUESTION_IMGS = 1;
    private static final int REQUEST_ANSWER_IMGS = 2;
    private static final int REQUEST_OBJECT_RENKE = 3;
    private static final int REQUEST_OBJECT_BEIKE = 4;
    private static final int REQUEST_OBJECT_PUBLISH = 5;
    private static final int REQUEST_QUESTION_TYPE = 6;
    private static final int REQUEST_PIYUE = 7;
    private static final int REQUEST_PUSH_TIME = 8;
    private static final int REQUEST_CONTENT_SHOW = 9;
    private static final int REQUEST_LATE = 10;
    private static final int REQUEST_GRADE = 11;
    /**
     * Indexed by pushDateId, giving hours before the start time at which students are notified;
     * index 0 means right away. For example, index 3 is 12 hours before start.
     */
    private static final int[] PUSH_HOURS = {0, 1, 2, 12, 24};
    /**
     * Indexed by needCorrect through piyueTitle. Out-of-range ids fall back to the first title.
     */
    private static final String[] PIYUE_TITLES = {"仅老师批阅一次", "需要学生订正", "需要学生自批"};

    @ViewById(R.id.lianxi_publish_edit_view)
    EditText contentEdit;
    @ViewById(R.id.lianxi_publish_question_imgs_recyclerview)
    RecyclerView questionImgsRv;
    @ViewById(R.id.rv_file_list)
    RecyclerView fileListRv;
    @ViewById(R.id.lianxi_start_time_lt)
    RelativeLayout startTimeLt;
    @ViewById(R.id.lianxi_publish_start_time_tv)
    TextView startTimeTv;
    @ViewById(R.id.lianxi_end_time_lt)
    RelativeLayout endTimeLt;
    @ViewById(R.id.lianxi_publish_end_time_tv)
    TextView endTimeTv;
    @ViewById(R.id.lianxi_publish_object_lt)
    RelativeLayout objectLt;
    @ViewById(R.id.lianxi_publish_object_tv)
    TextView objectTv;
    @ViewById(R.id.lianxi_publish_question_type_lt)
    RelativeLayout questionTypeLt;
    @ViewById(R.id.lianxi_publish_question_type_tv)
    TextView questionTypeTv;
    @ViewById(R.id.lianxi_publish_answer_imgs_recyclerview)
    RecyclerView answerImgsRv;
    @ViewById(R.id.lianxi_publish_piyue_lt)
    RelativeLayout piyueLt;
    @ViewById(R.id.lianxi_publish_piyue_liucheng_tv)
    TextView piyueTv;
    @ViewById(R.id.chijiao_switchbtn)
    SwitchButton lateSwitch;
    @ViewById(R.id.lianxi_publish_push_lt)
    RelativeLayout pushLt;
    @ViewById(R.id.lianxi_publish_push_time_tv)
    TextView pushTimeTv;
    @ViewById(R.id.lianxi_publish_push_time_info_tv)
    TextView pushTimeInfoTv;
    @ViewById(R.id.lianxi_publish_content_visible_lt)
    RelativeLayout contentVisibleLt;
    @ViewById(R.id.lianxi_publish_content_visible_tv)
    TextView contentVisibleTv;
    @ViewById(R.id.rl_select_subject)
    RelativeLayout subjectSelectLt;
    @ViewById(R.id.tv_subject_name)
    TextView subjectNameTv;
    @ViewById(R.id.tv_select_late_shipment)
    TextView lateShipmentTv;

    private int type;                 // 0 新发布, 1 编辑
    private String groupId = "";      // 102 任课练习, 105 备课组练习
    private String courseId = "";
    private String gradeId = "";
    private String gradeName = "";
    private String classId = "";
    private String exerciseId = "";
    /**
     * objectType defaults to 2. The class-based readers reset it to 2, and only the general
     * publish-object screen returns another value.
     */
    private int objectType = 2;
    private int isLayered = 0;
    private int needCorrect = 0;
    /**
     * existLate is 1 when late submission is allowed, otherwise 0. The switch and the
     * late-submission screen both write it.
     */
    private int existLate = 0;
    /**
     * Target in two forms. objectJson is what gets sent. objectIds feeds the class pickers and
     * stays null when the target came only from the general publish-object screen.
     */
    private String objectJson;
    private ArrayList<String> objectIds;
    private boolean renkeObjects;      // 以班级 id 列表传入的对象由任课对象页选择
    private ArrayList<LianxiRenkeMainModel> renkeGroups;
    private ArrayList<LianxiBeikeModel> beikeGroups;
    /**
     * Grade list cached after the first request, so later taps on the grade row skip the network.
     */
    private List<CourseNameModel.CourseBean> grades;
    /**
     * Question groups returned by the question-type screen and sent as JSON in "question"; they
     * start empty.
     */
    private List<LianxiPublishQuestionModel> questionModels = new ArrayList<>();
    private int questionCount;

    private LianxiPublishModel publishModel;
    private BaseAdapter questionAdapter;
    private BaseAdapter answerAdapter;
    private BaseAdapter fileAdapter;
    private TimePickerView timePicker;
    /**
     * Tells the shared time picker callback whether the start or the end date is being picked.
     */
    private boolean pickingStart;
    /**
     * Remembers which image list the pending photo-picker result belongs to, "question" or
     * "answer".
     */
    private String photoType;
    /**
     * Rebuilt on each publish with only the images that still need uploading.
     */
    private List<QiNiuFileModel> uploadFiles;

    @AfterViews
    void initPage() {
        // type 1 means editing; any other value, or a missing extra, means a new exercise.
        type = getIntent().getIntExtra("type", 0);
        groupId = stringExtra("group_id");
        courseId = stringExtra("course_id");
        gradeId = stringExtra("grade_id");
        gradeName = stringExtra("grade_name");
        classId = stringExtra("class_id");
        exerciseId = stringExtra("exercise_id");
        objectType = getIntent().getIntExtra("object_type", 2);
        isLayered = getIntent().getIntExtra("is_layered", 0);
        needCorrect = getIntent().getIntExtra("need_correct", 0);
        existLate = getIntent().getIntExtra("exist_late", 0);
        // Must run after gradeId is read, because building the JSON from a class-id list uses
        // gradeId.
        readObjectExtra();

        publishModel = (LianxiPublishModel) getIntent().getSerializableExtra("entity");
        // A new exercise starts now and ends 24 hours later. For example, a start at 10:00 gives
        // an end at 10:00 the next day.
        if (publishModel == null) {
            publishModel = new LianxiPublishModel();
            Date start = new Date();
            publishModel.setStartDate(start);
            publishModel.setEndDate(new Date(start.getTime() + 24 * 60 * 60 * 1000L));
        }
        if (publishModel.getQuestionImgs() == null) {
            publishModel.setQuestionImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
        }
        if (publishModel.getAnswerImgs() == null) {
            publishModel.setAnswerImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
        }
        if (publishModel.getAttachment() == null) {
            publishModel.setAttachment(new ArrayList<JiaXiaoDetailsModel.AttachmentEntity>());
        }
        // Keeps pushDateId inside PUSH_HOURS so showPushTime can index it. ifShowContent is
        // clamped to contentOptions the same way.
        if (publishModel.getPushDateId() < 0 || publishModel.getPushDateId() >= PUSH_HOURS.length) {
            publishModel.setPushDateId(0);
        }
        if (publishModel.getIfShowContent() < 0 || publishModel.getIfShowContent() >= LianxiContentShowActivity.contentOptions.length) {
            publishModel.setIfShowContent(0);
        }
        // A resource hash is generated only when none exists, so an edited exercise keeps its own.
        // It is sent as resource_hash.
        if (TextUtils.isEmpty(publishModel.getRes_hash())) {
            publishModel.setRes_hash(Utils.generateUuid());
        }

        setCenterTitle(type == 1 ? "编辑练习" : "发布练习");
        setRightIcon("发布");

        if (!TextUtils.isEmpty(publishModel.getTitle())) {
            contentEdit.setText(publishModel.getTitle());
        }
        String objectName = stringExtra("object_name");
        if (!TextUtils.isEmpty(objectName)) {
            objectTv.setText(trimSeparator(objectName));
        }
        // The grade row is hidden for group "105", where the grade comes from the extras and the
        // class picker instead.
        subjectSelectLt.setVisibility("105".equals(groupId) ? View.GONE : View.VISIBLE);
        subjectNameTv.setText(TextUtils.isEmpty(gradeName) ? "请选择年级" : gradeName);
        // The question-type row is hidden when editing, so questionModels stays empty for edits.
        questionTypeLt.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        piyueTv.setText(piyueTitle(needCorrect));

        lateSwitch.setChecked(existLate == 1);
        lateShipmentTv.setText(existLate == 1 ? "允许迟交" : "不允许迟交");
        // Attached after the initial setChecked, so setting up the switch does not fire the
        // listener.
        lateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                existLate = isChecked ? 1 : 0;
                lateShipmentTv.setText(isChecked ? "允许迟交" : "不允许迟交");
            }
        });

        // The picker must exist before any time row is clicked, and publishModel's dates must be
        // set before showTimes and showPushTime read them.
        initTimePicker();
        showTimes();
        showPushTime();
        contentVisibleTv.setText(LianxiContentShowActivity.contentOptions[publishModel.getIfShowContent()]);
        questionAdapter = setupImages(questionImgsRv, "question");
        answerAdapter = setupImages(answerImgsRv, "answer");
        setupFiles();
    }

    /**
     * Reads the extra through Bundle.get and String.valueOf, so int and String extras both work.
     * An int 102 becomes "102", and a missing extra becomes "".
     */
    private String stringExtra(String name) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(name);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 发布对象可能以对象请求体 JSON 或 班级 id 列表 传入
     */
    @SuppressWarnings("unchecked")
    private void readObjectExtra() {
        // A String extra is taken as the request JSON, and its class ids are pulled into
        // objectIds. A List extra is taken as class ids: the JSON is built from them and later
        // picks go through the teaching-class screen. Any other value leaves both objectJson and
        // objectIds null.
        Object object = getIntent().getExtras() == null ? null : getIntent().getExtras().get("object");
        if (object instanceof String) {
            objectJson = (String) object;
            objectIds = new ArrayList<>();
            PublishObjectResquest request = new Gson().fromJson(objectJson, PublishObjectResquest.class);
            if (request != null && request.getClassX() != null) {
                for (PublishObjectResquest.ClassBean bean : request.getClassX()) {
                    objectIds.add(String.valueOf(bean.getClass_id()));
                }
            }
        } else if (object instanceof List) {
            objectIds = new ArrayList<>((List<String>) object);
            renkeObjects = true;
            objectJson = buildObjectJson(objectIds);
        }
    }

    /**
     * Builds the request with gradeId (when set) and one entry per class, each with an empty group
     * list. Non-numeric ids make Integer.parseInt or Integer.valueOf throw NumberFormatException.
     */
    private String buildObjectJson(List<String> classIds) {
        PublishObjectResquest request = new PublishObjectResquest();
        if (!TextUtils.isEmpty(gradeId)) {
            request.setGrade_id(Integer.valueOf(gradeId));
        }
        List<PublishObjectResquest.ClassBean> classes = new ArrayList<>();
        for (String id : classIds) {
            PublishObjectResquest.ClassBean bean = new PublishObjectResquest.ClassBean();
            bean.setClass_id(Integer.parseInt(id));
            bean.setGroup(new ArrayList<PublishObjectResquest.ClassBean.GroupBean>());
            classes.add(bean);
        }
        request.setClassX(classes);
        return new Gson().toJson(request);
    }

    private String trimSeparator(String names) {
        // Drops one trailing "、" or ",". For example, "一班、二班、" becomes "一班、二班".
        if (names.endsWith("、") || names.endsWith(",")) {
            return names.substring(0, names.length() - 1);
        }
        return names;
    }

    private String piyueTitle(int id) {
        return id >= 0 && id < PIYUE_TITLES.length ? PIYUE_TITLES[id] : PIYUE_TITLES[0];
    }

    private void initTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Picking a start that is not before the end moves the end to start + 24 hours.
                // Picking an end not after the start is refused with a toast, and both dates stay
                // unchanged.
                if (pickingStart) {
                    publishModel.setStartDate(date);
                    if (!publishModel.getEndDate().after(date)) {
                        publishModel.setEndDate(new Date(date.getTime() + 24 * 60 * 60 * 1000L));
                    }
                } else {
                    if (!date.after(publishModel.getStartDate())) {
                        ToastUtils.show(endTimeTv, "结束时间不能小于开始时间");
                        return;
                    }
                    publishModel.setEndDate(date);
                }
                showTimes();
                // The push time is derived from the start date, so it is refreshed after any date
                // change.
                showPushTime();
            }
        });
    }

    private String formatDate(Date date) {
        // Produces text in the "yyyy.MM.dd HH:mm" pattern using the device's default locale and
        // time zone.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
    }

    private void showTimes() {
        startTimeTv.setText(formatDate(publishModel.getStartDate()));
        endTimeTv.setText(formatDate(publishModel.getEndDate()));
    }

    private void showPushTime() {
        int position = publishModel.getPushDateId();
        pushTimeTv.setText(LianxiPushTimeActivity.PUSH_TIME_OPTIONS[position]);
        if (position == 0) {
            pushTimeInfoTv.setText("发布后立即推送给学生");
        } else {
            // The push moment is the start time minus PUSH_HOURS[position] hours. With position 2
            // and a 10:00 start, this shows 08:00. The 1000L factor keeps the product in long
            // arithmetic.
            Date pushDate = new Date(publishModel.getStartDate().getTime() - PUSH_HOURS[position] * 60 * 60 * 1000L);
            pushTimeInfoTv.setText("将于" + formatDate(pushDate) + "推送给学生");
        }
    }

    private BaseAdapter setupImages(RecyclerView recyclerView, final String kind) {
        // The adapter reads the live list inside publishModel, so images added in onActivityResult
        // appear after notifyDataSetChanged.
        final List<LianxiPublishModel.ImgEntity> imgs = "question".equals(kind)
                ? publishModel.getQuestionImgs() : publishModel.getAnswerImgs();
        // A one-element array lets the delete listener inside the anonymous adapter reach that
        // adapter. It is filled right after construction.
        final BaseAdapter[] holder = new BaseAdapter[1];
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, final int position) {
                if (position < imgs.size()) {
                    SimpleDraweeView image = viewHolder.getView(R.id.item_jiaxiao_publish_img_bg);
                    ImageView delete = viewHolder.getView(R.id.item_jiaxiao_publish_img_delete);
                    LianxiPublishModel.ImgEntity img = imgs.get(position);
                    // Type 1 is an image already on the server, shown through a sized URL. Any
                    // other type is a local file path; new picks are 0 and markUploaded turns them
                    // into 1.
                    if (img.getType() == 1) {
                        image.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianxiPublishActivity.this,
                                img.getUrl(), image.getWidth(), image.getHeight(), Utils.IMGTYPE.WH)));
                    } else {
                        image.setImageURI(Utils.parseUri("file://" + img.getPath()));
                    }
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position is captured at bind time; the full notifyDataSetChanged
                            // rebinds every tile so later positions get fresh listeners.
                            imgs.remove(position);
                            holder[0].notifyDataSetChanged();
                        }
                    });
                } else {
                    ImageView add = viewHolder.getView(R.id.item_jiaxiao_publish_img_add);
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickPhotos(kind);
                        }
                    });
                }
            }

            @Override
            protected int getViewType(int position) {
                return position < imgs.size() ? R.layout.item_jiaxiao_publish_imgs : R.layout.item_jiaxiao_publish_imgs_add;
            }

            @Override
            public int getItemCount() {
                // The grid shows at most 9 tiles. Below 9 images, a trailing add tile follows
                // them: 4 images give 5 items, while 9 images give 9 items and no add tile.
                return imgs.size() >= 9 ? 9 : imgs.size() + 1;
            }
        };
        holder[0] = adapter;
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps on the add tile are ignored here; that tile has its own click listener that
                // opens the picker.
                if (position < imgs.size()) {
                    previewImages(position, imgs);
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    private void setupFiles() {
        final List<JiaXiaoDetailsModel.AttachmentEntity> files = publishModel.getAttachment();
        // Lists publishModel's attachment entries, each with an icon chosen from its file type,
        // its name and a delete control.
        fileAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, final int position) {
                ImageView icon = viewHolder.getView(R.id.icon_attachment);
                TextView name = viewHolder.getView(R.id.content);
                View delete = viewHolder.getView(R.id.item_jiaxiao_publish_video_delete);
                JiaXiaoDetailsModel.AttachmentEntity file = files.get(position);
                icon.setImageResource(Utils.getFileIconRes(file.getFtype()));
                name.setText(file.getFname());
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        files.remove(position);
                        // Deleting an attachment also frees a slot in the shared question-image
                        // limit checked by pickPhotos.
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_jiaxiao_publish_attachment;
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        fileListRv.setLayoutManager(layoutManager);
        fileListRv.setAdapter(fileAdapter);
    }

    private void pickPhotos(String kind) {
        photoType = kind;
        // used counts the slots already taken, for the limit checked below.
        int used;
        if ("question".equals(kind)) {
            // 题目图片与附件共用9张的上限
            used = publishModel.getQuestionImgs().size() + publishModel.getAttachment().size();
        } else {
            used = publishModel.getAnswerImgs().size();
        }
        if (used >= 9) {
            ToastUtils.show(contentEdit, "最多只能添加9个");
            return;
        }
        // The picker may return only the slots still free. For example, 5 question images plus 2
        // attachments leave MAX_COUNT 2.
        PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 9 - used)
                .startForResult("question".equals(kind) ? REQUEST_QUESTION_IMGS : REQUEST_ANSWER_IMGS);
    }

    private void previewImages(int position, List<LianxiPublishModel.ImgEntity> list) {
        ArrayList<String> imgList = new ArrayList<>();
        for (LianxiPublishModel.ImgEntity img : list) {
            imgList.add(img.getType() == 0 ? "file://" + img.getPath() : Utils.getFullUrl(this, img.getUrl()));
        }
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) imgList).extra("position", position).start();
    }

    @Click({R.id.lianxi_start_time_lt, R.id.lianxi_end_time_lt, R.id.lianxi_publish_object_lt,
            R.id.lianxi_publish_question_type_lt, R.id.lianxi_publish_piyue_lt, R.id.lianxi_publish_push_lt,
            R.id.lianxi_publish_content_visible_lt, R.id.rl_select_subject, R.id.rl_late_shipment})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.lianxi_start_time_lt:
                // pickingStart must be set before show so the shared callback updates the right
                // date; the picker opens on the current value.
                pickingStart = true;
                timePicker.setTitle("选择开始时间");
                timePicker.setTime(publishModel.getStartDate());
                timePicker.show();
                break;
            case R.id.lianxi_end_time_lt:
                pickingStart = false;
                timePicker.setTitle("选择结束时间");
                timePicker.setTime(publishModel.getEndDate());
                timePicker.show();
                break;
            case R.id.lianxi_publish_object_lt:
                chooseObject();
                break;
            case R.id.lianxi_publish_question_type_lt:
                // Sends the current question models so the screen can continue from them; the
                // reply comes back under REQUEST_QUESTION_TYPE.
                LianxiSetQuestionTypeActivity_.intentBuilder(this)
                        .extra("lists", (Serializable) questionModels)
                        .startForResult(REQUEST_QUESTION_TYPE);
                break;
            case R.id.lianxi_publish_piyue_lt:
                LianxiPiyueLiuchengActivity_.intentBuilder(this)
                        .extra("liucheng_id", needCorrect)
                        .startForResult(REQUEST_PIYUE);
                break;
            case R.id.lianxi_publish_push_lt:
                LianxiPushTimeActivity_.intent(this)
                        .extra("start_time", publishModel.getStartDate())
                        .extra("position", publishModel.getPushDateId())
                        .startForResult(REQUEST_PUSH_TIME);
                break;
            case R.id.lianxi_publish_content_visible_lt:
                LianxiContentShowActivity_.intentBuilder(this)
                        .extra("position", publishModel.getIfShowContent())
                        .startForResult(REQUEST_CONTENT_SHOW);
                break;
            case R.id.rl_select_subject:
                chooseGrade();
                break;
            case R.id.rl_late_shipment:
                LateShipmentActivity_.intent(this)
                        .extra("exist_late", existLate)
                        .startForResult(REQUEST_LATE);
                break;
        }
    }

    /**
     * Three routes. Group "105" opens the lesson-group class picker. A class-id list from the
     * extras opens the teaching-class picker. Otherwise a grade is required before the general
     * publish-object screen opens with the current JSON.
     */
    private void chooseObject() {
        Intent intent;
        if ("105".equals(groupId)) {
            intent = new Intent(this, LianxiBeikeObjectActivity_.class);
            intent.putExtra("list", beikeGroups);
            intent.putExtra("grade_id", gradeId);
            intent.putExtra("course_id", courseId);
            intent.putExtra("grade_name", gradeName);
            intent.putStringArrayListExtra("object", objectIds);
            startActivityForResult(intent, REQUEST_OBJECT_BEIKE);
        } else if (renkeObjects) {
            intent = new Intent(this, LianxiObjectActivity_.class);
            intent.putExtra("list", renkeGroups);
            intent.putStringArrayListExtra("object", objectIds);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("crouse_id", courseId);
            startActivityForResult(intent, REQUEST_OBJECT_RENKE);
        } else if (TextUtils.isEmpty(gradeId)) {
            ToastUtils.show(objectTv, "请先选择年级");
        } else {
            PublishObjectActivity_.intentBuilder(this)
                    .extra("group_id", groupId)
                    .extra("grade_id", gradeId)
                    .extra("object", objectJson)
                    .startForResult(REQUEST_OBJECT_PUBLISH);
        }
    }

    private void chooseGrade() {
        // Editing keeps the grade fixed, so the row does nothing.
        if (type == 1) {
            return;
        }
        if (grades != null) {
            SelectSubjectActivity_.builder(this).extra("CourseBean", (Serializable) grades).startForResult(REQUEST_GRADE);
            return;
        }
        showWaiting();
        // Fetches the grades that can be published to for this group. Each one becomes a
        // CourseBean, with the current grade pre-selected.
        RequestFactory.createRoutedRequestNoConvert(this, "", "exercise/object")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", "")
                .addParams("group_id", groupId)
                .build()
                .execute(new NormalCallBack<BaseModel<PublishObejectModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PublishObejectModel> response) {
                        dismissProgress();
                        grades = new ArrayList<>();
                        for (PublishObejectModel.GradeBean grade : response.getData().getGrade()) {
                            CourseNameModel.CourseBean bean = new CourseNameModel.CourseBean("" + grade.getGrade_id(), grade.getGrade_name());
                            bean.setSelect(("" + grade.getGrade_id()).equals(gradeId));
                            grades.add(bean);
                        }
                        SelectSubjectActivity_.builder(LianxiPublishActivity.this)
                                .extra("CourseBean", (Serializable) grades).startForResult(REQUEST_GRADE);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        dismissProgress();
                        ToastUtils.show(subjectNameTv, "暂无可发布的年级");
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        dismissProgress();
                        ToastUtils.show(subjectNameTv, ret.getMsg());
                    }
                });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing Intent changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_QUESTION_IMGS:
            case REQUEST_ANSWER_IMGS:
                // New picks are added as local images (type 0), so addUploads will upload them.
                // photoType chooses the target list, and both grids are refreshed.
                ArrayList<String> files = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (files == null) {
                    return;
                }
                for (String path : files) {
                    LianxiPublishModel.ImgEntity img = new LianxiPublishModel.ImgEntity(null, null, path, 0);
                    if ("question".equals(photoType)) {
                        publishModel.getQuestionImgs().add(img);
                    } else {
                        publishModel.getAnswerImgs().add(img);
                    }
                }
                questionAdapter.notifyDataSetChanged();
                answerAdapter.notifyDataSetChanged();
                break;
            case REQUEST_OBJECT_RENKE:
                // Stores the returned tree and recomputes ids, names, grade, course and layering
                // from its checked classes.
                renkeGroups = (ArrayList<LianxiRenkeMainModel>) data.getSerializableExtra("list");
                readRenkeObjects();
                break;
            case REQUEST_OBJECT_BEIKE:
                beikeGroups = (ArrayList<LianxiBeikeModel>) data.getSerializableExtra("list");
                readBeikeObjects();
                break;
            case REQUEST_OBJECT_PUBLISH:
                // The general screen returns the request JSON directly; objectIds is not touched.
                objectJson = data.getStringExtra("publish_object");
                courseId = data.getStringExtra("publish_course_id");
                objectType = data.getIntExtra("publish_object_type", 2);
                objectTv.setText(trimSeparator(data.getStringExtra("publish_object_name")));
                break;
            case REQUEST_QUESTION_TYPE:
                questionModels = (List<LianxiPublishQuestionModel>) data.getSerializableExtra("lists");
                questionCount = data.getIntExtra("question_count", 0);
                // Shows "共N题" when there are questions and stays blank at 0.
                questionTypeTv.setText(questionCount > 0 ? "共" + questionCount + "题" : "");
                break;
            case REQUEST_PIYUE:
                needCorrect = data.getIntExtra("liucheng_id", 0);
                piyueTv.setText(data.getStringExtra("title"));
                break;
            case REQUEST_PUSH_TIME:
                publishModel.setPushDateId(data.getIntExtra("position", 0));
                showPushTime();
                break;
            case REQUEST_CONTENT_SHOW:
                publishModel.setIfShowContent(data.getIntExtra("position", 0));
                contentVisibleTv.setText(LianxiContentShowActivity.contentOptions[publishModel.getIfShowContent()]);
                break;
            case REQUEST_LATE:
                existLate = data.getIntExtra("exist_late", 0);
                // With the listener attached, setChecked also updates existLate and the label. The
                // returned text then overwrites that label.
                lateSwitch.setChecked(existLate == 1);
                lateShipmentTv.setText(data.getStringExtra("exist_late_text"));
                break;
            case REQUEST_GRADE:
                String newGradeId = data.getStringExtra("id");
                // A different grade invalidates the chosen targets: the JSON, ids and label are
                // cleared, so menuClick asks for a target again.
                if (!newGradeId.equals(gradeId)) {
                    objectJson = null;
                    objectIds = null;
                    objectTv.setText("");
                }
                gradeId = newGradeId;
                gradeName = data.getStringExtra("subject_name");
                subjectNameTv.setText(gradeName);
                // grades is set before this screen can be opened, and the selected flags are
                // updated so the next visit marks the new grade.
                for (CourseNameModel.CourseBean bean : grades) {
                    bean.setSelect(bean.getId().equals(gradeId));
                }
                break;
        }
    }

    /**
     * Walks grade → teaching group → course → class. Each checked class adds its id and a
     * "grade+class、" label. Grade, course and layering come from the last checked class, so when
     * classes from several grades are checked, the last one wins.
     */
    private void readRenkeObjects() {
        objectIds = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (LianxiRenkeMainModel grade : renkeGroups) {
            for (LianxiRenkeModel renke : grade.getList()) {
                for (LianxiObjectResponse.ListEntity.CourseEntity course : renke.getList()) {
                    for (LianxiObjectResponse.ListEntity.CourseEntity.ClassListEntity c : course.getClass_list()) {
                        if (c.isChecked()) {
                            objectIds.add(String.valueOf(c.getClass_id()));
                            names.append(grade.getGradeName()).append(c.getClass_name()).append("、");
                            gradeId = String.valueOf(grade.getGradeId());
                            gradeName = grade.getGradeName();
                            courseId = String.valueOf(course.getCourse_id());
                            isLayered = renke.getType() == 1 ? 1 : 0;
                        }
                    }
                }
            }
        }
        objectType = 2;
        objectJson = buildObjectJson(objectIds);
        subjectNameTv.setText(gradeName);
        objectTv.setText(trimSeparator(names.toString()));
    }

    /**
     * Entries with class_id -1 are skipped. Labels use the current gradeName, and isLayered
     * follows the group name of the last checked class.
     */
    private void readBeikeObjects() {
        objectIds = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (LianxiBeikeModel group : beikeGroups) {
            for (LianxiBeikeObjectModel.ClassListEntity c : group.getList()) {
                if (c.isChecked() && c.getClass_id() != -1) {
                    objectIds.add(String.valueOf(c.getClass_id()));
                    names.append(gradeName).append(c.getClass_name()).append("、");
                    isLayered = "分层走班".equals(group.getName()) ? 1 : 0;
                }
            }
        }
        objectType = 2;
        objectJson = buildObjectJson(objectIds);
        objectTv.setText(trimSeparator(names.toString()));
    }

    @Override
    public void menuClick(View view) {
        // Checks run in order: a non-empty description of at most 500 characters with no emoji, a
        // chosen target, an end after the start, and an end in the future. The first failure shows
        // a toast and stops.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(contentEdit, "请填写练习说明");
            return;
        }
        if (content.length() > 500) {
            ToastUtils.show(contentEdit, "练习说明不能超过500字");
            return;
        }
        if (Utils.hasEmoji(content)) {
            ToastUtils.show(contentEdit, "练习说明不能包含表情");
            return;
        }
        // objectIds may be null when the JSON came from the general screen; a non-null empty list
        // means every class was unchecked.
        if (TextUtils.isEmpty(objectJson) || (objectIds != null && objectIds.isEmpty())) {
            ToastUtils.show(objectTv, "请选择发布对象");
            return;
        }
        if (!publishModel.getEndDate().after(publishModel.getStartDate())) {
            ToastUtils.show(endTimeTv, "结束时间不能小于开始时间");
            return;
        }
        // Only the end must be in the future; a start time in the past is accepted.
        if (publishModel.getEndDate().getTime() <= System.currentTimeMillis()) {
            ToastUtils.show(endTimeTv, "结束时间不能早于当前时间");
            return;
        }
        publishModel.setTitle(content);
        uploadImagesThenCommit();
    }

    private void uploadImagesThenCommit() {
        // Only local images are queued. Their upload keys are written into the image URLs first,
        // so joinUrls sends those keys after the upload.
        uploadFiles = new ArrayList<>();
        addUploads(publishModel.getQuestionImgs());
        addUploads(publishModel.getAnswerImgs());
        showProgress("", "正在发布...");
        Utils.uploadFiles(uploadFiles, null, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                // On any failure the images stay type 0, so the next publish queues them again
                // with fresh keys.
                if (!Utils.allSuccessed(files)) {
                    dismissProgress();
                    showMessage(contentEdit, "图片上传失败，请重试");
                    return;
                }
                // Marking images as uploaded before the request means a failed commit does not
                // upload them a second time.
                markUploaded(publishModel.getQuestionImgs());
                markUploaded(publishModel.getAnswerImgs());
                commitExercise();
            }
        });
    }

    private void addUploads(List<LianxiPublishModel.ImgEntity> imgs) {
        for (LianxiPublishModel.ImgEntity img : imgs) {
            if (img.getType() == 0) {
                QiNiuFileModel file = new QiNiuFileModel();
                file.setFrom(0);
                file.setType(Utils.TYPE.IMG);
                file.setPath(img.getPath());
                file.setHasConnected(false);
                file.setIsuploaded(false);
                file.setSuccessed(false);
                // The upload key is generated up front and copied into img.url, so the image's URL
                // names its upload destination.
                file.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
                file.setFileHZ("jpg");
                img.setUrl(file.getUrl());
                uploadFiles.add(file);
            }
        }
    }

    private void markUploaded(List<LianxiPublishModel.ImgEntity> imgs) {
        for (LianxiPublishModel.ImgEntity img : imgs) {
            img.setType(1);
        }
    }

    /**
     * Joins the URLs with commas, e.g. "a,b"; an empty list gives "".
     */
    private String joinUrls(List<LianxiPublishModel.ImgEntity> imgs) {
        StringBuilder sb = new StringBuilder();
        for (LianxiPublishModel.ImgEntity img : imgs) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(img.getUrl());
        }
        return sb.toString();
    }

    private void commitExercise() {
        // Posts to the edit or the add route depending on type. Times are sent in Unix seconds
        // (milliseconds / 1000), and attachments and questions are sent as JSON arrays.
        RequestFactory.createRoutedRequest(this, "28/", type == 1 ? "exercise/edit" : "exercise/add")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("content", publishModel.getTitle())
                .addParams("course_id", courseId)
                .addParams("grade_id", gradeId)
                .addParams("class_id", classId)
                .addParams("group_id", groupId)
                .addParams("object", objectJson)
                .addParams("object_type", String.valueOf(objectType))
                .addParams("is_layered", String.valueOf(isLayered))
                .addParams("start_time", String.valueOf(publishModel.getStartDate().getTime() / 1000))
                .addParams("end_time", String.valueOf(publishModel.getEndDate().getTime() / 1000))
                .addParams("need_correct", String.valueOf(needCorrect))
                .addParams("exist_late", String.valueOf(existLate))
                .addParams("push_time", String.valueOf(publishModel.getPushDateId()))
                .addParams("if_show", String.valueOf(publishModel.getIfShowContent()))
                .addParams("picture", joinUrls(publishModel.getQuestionImgs()))
                .addParams("answer", joinUrls(publishModel.getAnswerImgs()))
                .addParams("attachment", new Gson().toJson(publishModel.getAttachment()))
                .addParams("question", new Gson().toJson(questionModels))
                .addParams("resource_hash", publishModel.getRes_hash())
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        dismissProgress();
                        ToastUtils.show(contentEdit, type == 1 ? "修改成功" : "发布成功");
                        // Posts event code 112 after an edit and 111 after an add, so other
                        // screens can react before this one closes.
                        EventBus.getDefault().post(new EventMessage(type == 1 ? 112 : 111, null));
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        dismissProgress();
                        // On failure the page stays open with every setting intact, so publishing
                        // can be retried.
                        showMessage(contentEdit, ret.getMsg());
                    }
                });
    }
}
