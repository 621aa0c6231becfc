/*
 * Collects an activity post (title, purpose, content, photos, type, targets, start and end time,
 * and three on/off flags) and submits it in stages. Intent extras seed publishModel, and every
 * chooser screen writes its result back into that shared model through onActivityResult, which
 * then refreshes the matching label. Submitting runs validateInput first. With images, the images
 * are turned into QiNiuFileModel entries, uploaded in batches of 15, and local ones are registered
 * one by one under a common resource hash. Only after that does postActivity send the activity
 * itself. Without images, postActivity runs straight away.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.SportPublishModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTypeModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_sport_publish)
public class SportPublishActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.add_img)
    SimpleDraweeView addImg;
    @ViewById(R.id.sport_publish_title)
    EditText titleEdit;//活动标题
    @ViewById(R.id.sport_publish_purpose)
    EditText purposeEdit;//活动目标
    @ViewById(R.id.sport_publish_content_et)
    EditText contentEdit;//活动内容
    @ViewById(R.id.sport_publish_imgs)
    RecyclerView imgList;//照片缩略图List
    @ViewById(R.id.tv_activity_kind)
    TextView kindText;//活动类型
    @ViewById(R.id.tv_activity_obj)
    TextView objText;//活动对象
    @ViewById(R.id.tv_start_time)
    TextView startTimeText;//开始时间
    @ViewById(R.id.tv_end_time)
    TextView endTimeText;//结束时间
    @ViewById(R.id.img_num)
    TextView imgNumText;//图片数量

    @ViewById(R.id.start_time)
    LinearLayout startTimeLayout;
    @ViewById(R.id.end_time)
    LinearLayout endTimeLayout;
    @ViewById(R.id.linear_add_img)
    LinearLayout addImgLayout;
    @ViewById(R.id.rl_add_img)
    RelativeLayout addImgRelative;
    @ViewById(R.id.activity_kind)
    LinearLayout kindLayout;//类型
    @ViewById(R.id.activity_obj)
    RelativeLayout objLayout;//对象

    @ViewById(R.id.activity_feedback)
    SwitchButton feedbackSwitch;//限反馈
    @ViewById(R.id.teach_zongjie)
    SwitchButton summarySwitch;//限总结
    @ViewById(R.id.parent_comment)
    SwitchButton commentSwitch;//限评论

    /**
     * Width and height from the layout file, recorded in initView before the add-image view is
     * resized to 55dp.
     */
    private int defaultImgWidth;
    private int defaultImgHeight;

    private int activityType;//活动类型：2：学科活动  其他：德育活动
    /**
     * Gate for image editing: 0 lets chooseImg and the add cell open the picker, any other value
     * shows a message instead; nothing in this class assigns it after the initializer.
     */
    private int publishState = 0;
    /**
     * Created lazily by the first refreshImgList call that finds images; later calls only notify
     * it.
     */
    private BaseAdapter imgAdapter;

    /**
     * Flags sent as is_feedback, is_summary and is_comment (0 or 1); each switch change flips its
     * flag without reading isChecked, so the flag tracks the switch only when both start out off.
     */
    private int feedbackState = 0;
    private int summaryState = 0;
    private int commentState = 0;

    /**
     * Built on first back press and reused, so the positive-button listener always refers to the
     * same instance.
     */
    private MessageDialog exitDialog;
    /**
     * Filled by uploadFiles from the image list; buildContent turns it into img tags and
     * isAllFromNet scans it, so both read whatever the last upload attempt produced.
     */
    private List<QiNiuFileModel> uploadedFiles;

    /**
     * Replaced with a new picker every time a time row is tapped.
     */
    private TimePickerView timePicker;
    /**
     * Set to TIME_START or TIME_END just before the picker opens, so the shared select listener
     * knows which label and timestamp to fill.
     */
    private String timeType; //start or end
    private SportPublishModel publishModel;
    /**
     * Seconds since the epoch as int, 0 until the user picks a time; sent unchanged as start_time
     * and end_time.
     */
    private int startTimestamp = 0;
    private int endTimestamp = 0;
    /**
     * Overwritten in loadIntentData by the "list" extra, which may be null, and only passed on to
     * the non-subject target chooser.
     */
    private List<SportPublishTargetInnerModel> targetList = new ArrayList<>();
    /**
     * From the intent; 1 gives object_type "1" and, outside subject activities, group "107"; any
     * other value gives "2" and "106".
     */
    private int localType;
    /**
     * Written as a side effect of getTargetIds while postActivity builds its parameters, then sent
     * as is_layered for subject activities only.
     */
    private int layeredType = 0;//是否分层

    /**
     * Records the layout size, shrinks the add-image view to a 55dp square, then loads the extras
     * before anything reads them. setupTopBar needs activityType and setupViews needs
     * publishModel, so this order must hold.
     */
    @AfterViews
    public void initView() {
        defaultImgWidth = addImg.getLayoutParams().width;
        defaultImgHeight = addImg.getLayoutParams().height;

        ViewGroup.LayoutParams lp = addImg.getLayoutParams();
        lp.width = Utils.dpToPx(this, 55f);
        lp.height = Utils.dpToPx(this, 55f);
        addImg.setLayoutParams(lp);
        loadIntentData();
        setupTopBar();
        setupViews();
    }

    /**
     * Assumes the launching intent carries extras: getExtras() is dereferenced directly. Missing
     * int extras read as 0, so activityType 0 falls into the non-subject branch everywhere.
     */
    private void loadIntentData() {
        activityType = getIntent().getExtras().getInt("type");
        localType = getIntent().getExtras().getInt("localType");
        publishModel = (SportPublishModel) getIntent().getExtras().getSerializable("entity");
        targetList = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("list");

        // Lets the screen open without an "entity" extra; every later method dereferences
        // publishModel without its own null check.
        if (publishModel == null) {
            publishModel = new SportPublishModel();
        }
    }

    /**
     * bindEvents runs first because its setCommentState call and listeners need the model;
     * refreshTypeText then restores a preselected type label from the passed model.
     */
    private void setupViews() {
        bindEvents();
        refreshTypeText();
        refreshImgList();
        initTargetLayout();
    }

    /**
     * Attaches one listener per switch; each flips its 0/1 flag on every checked change.
     */
    private void initTargetLayout() {
        feedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                feedbackState = feedbackState == 0 ? 1 : 0;
            }
        });

        summarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                summaryState = summaryState == 0 ? 1 : 0;
            }
        });

        commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                commentState = commentState == 0 ? 1 : 0;
            }
        });
    }

    /**
     * Shows the thumbnail grid only when the model holds images. The first call builds the adapter
     * and a 3-column grid, and later calls just rebind. The adapter reads publishModel's list
     * live, so edits made elsewhere show up after a notify.
     */
    private void refreshImgList() {
        if (publishModel.getmImgLists() == null || publishModel.getmImgLists().size() == 0) {
            imgList.setVisibility(View.GONE);
            return;
        }
        imgList.setVisibility(View.VISIBLE);

        if (imgAdapter == null) {
            imgAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    // The item count equals the image count, so each bound position indexes an
                    // existing image.
                    return publishModel.getmImgLists().size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_jiaxiao_publish_imgs;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {

                    if (position < publishModel.getmImgLists().size()) {
                        final SimpleDraweeView imgV = (SimpleDraweeView) holder.getView(R.id.item_jiaxiao_publish_img_bg);
                        ImageView img_delete = (ImageView) holder.getView(R.id.item_jiaxiao_publish_img_delete);
                        Uri uri = null;
                        if (publishModel.getmImgLists().get(position).getType() == 1) {
                            uri = Utils.parseUri(Utils.buildImageUrl(SportPublishActivity.this, publishModel.getmImgLists().get(position).getUrl(), imgV.getWidth(), imgV.getHeight(), Utils.IMGTYPE.WH));
                        } else {
                            uri = Utils.parseUri("file://" + publishModel.getmImgLists().get(position).getPath());
                        }
                        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                                .build();
                        // Decoding is capped at the cell's layout size and kept in the small image
                        // cache, so large photos are not decoded at full resolution for a
                        // thumbnail.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setImageDecodeOptions(decodeOptions).setAutoRotateEnabled(true)
                                .setCacheChoice(ImageRequest.CacheChoice.SMALL).setResizeOptions(new ResizeOptions(imgV.getLayoutParams().width, imgV.getLayoutParams().height)).build();
                        // Passing the old controller lets Fresco reuse it when a recycled cell is
                        // rebound.
                        imgV.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                .setOldController(imgV.getController()).setImageRequest(request).build());

                        img_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the entry at the position captured when this cell was
                                // bound, from the same list that upload and preview read;
                                // notifyDataSetChanged then rebinds the visible cells so their
                                // delete buttons capture current indices.
                                publishModel.getmImgLists().remove(position);
                                imgAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ((ImageView) holder.getView(R.id.item_jiaxiao_publish_img_add)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (publishState == 0) {
                                    chooseImg();
                                } else {
                                    showMessage(imgList, "你已进入发布状态，不能再次编辑图片");

                                }
                            }
                        });
                    }
                }
            };
            // A tap on a thumbnail opens the full-screen pager at the same index.
            imgAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    previewImage(position);
                }
            });

            // Three thumbnails per row; auto-measure lets the grid size itself to its rows inside
            // the scrolling form.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            gridLayoutManager.setAutoMeasureEnabled(true);
            imgList.setHasFixedSize(true);
            imgList.setLayoutManager(gridLayoutManager);
            imgList.setAdapter(imgAdapter);
        } else {
            imgAdapter.notifyDataSetChanged();
        }
    }

    private void previewImage(int position) {
        ArrayList<String> picPathList = new ArrayList<String>();
        for (int i = 0; i < publishModel.getmImgLists().size(); i++) {
            if (publishModel.getmImgLists().get(i).getType() == 0) {
                picPathList.add("file://" + publishModel.getmImgLists().get(i).getPath());
            } else {
                picPathList.add(publishModel.getmImgLists().get(i).getUrl());
            }
        }
        // ArrayList is Serializable, so the cast only selects the Serializable overload of extra.
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) picPathList).extra("position", position).start();
    }

    /**
     * Routes every tappable row to onClick on this activity, which dispatches by view id.
     */
    private void bindEvents() {
        addImgLayout.setClickable(true);
        addImgLayout.setOnClickListener(this);
        startTimeLayout.setClickable(true);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setClickable(true);
        endTimeLayout.setOnClickListener(this);
        addImgRelative.setClickable(true);
        addImgRelative.setOnClickListener(this);
        kindLayout.setClickable(true);
        objLayout.setClickable(true);
        objLayout.setOnClickListener(this);
        kindLayout.setOnClickListener(this);
        // Writes the model's own comment state back into it through the single setter.
        setCommentState(publishModel.getCommentState());

        // Caps the title at 50 characters by deleting the excess just before the cursor, so pasted
        // overflow is trimmed where it was inserted. Example: 52 characters with the cursor at 30
        // gives excess 2 and from 28, deleting 28..30 and leaving the cursor at 28. With the
        // cursor at 1, from clamps to 0 and the first two characters go.
        titleEdit.addTextChangedListener(new TextWatcher() {
            private final int maxLength = 50;
            private CharSequence lastText;
            private int selStart, selEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selStart = titleEdit.getSelectionStart();
                selEnd = titleEdit.getSelectionEnd();
                if (editable.length() > maxLength) {
                    showMessage(imgList, "活动标题不能超过50个字");
                    int excess = editable.length() - maxLength;
                    int from = Math.max(0, selStart - excess);
                    editable.delete(from, from + excess);
                    int tempSelection = from;
                    // setText fires this watcher again, but the text is now exactly 50 characters,
                    // so the branch is skipped; the cursor must be restored because setText resets
                    // it.
                    titleEdit.setText(editable);
                    titleEdit.setSelection(tempSelection);
                }
            }

        });

        // Purpose is capped at 100 characters. Its length test reads lastText, the sequence handed
        // to beforeTextChanged, instead of the editable passed here.
        purposeEdit.addTextChangedListener(new TextWatcher() {
            private final int maxLength = 100;
            private CharSequence lastText;
            private int selStart, selEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastText = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selStart = purposeEdit.getSelectionStart();
                selEnd = purposeEdit.getSelectionEnd();
                if (lastText.length() > maxLength) {
                    showMessage(imgList, "活动目的不能超过100个字");
                    // Deletes from one before the selection start to the selection end: for a
                    // plain cursor after typing, that is the character just typed. The following
                    // setText re-enters this watcher.
                    editable.delete(selStart - 1, selEnd);
                    int tempSelection = selStart;
                    purposeEdit.setText(editable);
                    purposeEdit.setSelection(tempSelection);
                }
            }

        });
    }

    /**
     * The centre title follows activityType (2 is a subject activity, anything else a
     * moral-education one); the right icon becomes the submit button and the left icon goes
     * through onBackPressed.
     */
    private void setupTopBar() {
        if (activityType == 2) {
            setCenterTitle("学科活动");
        } else {
            setCenterTitle("德育活动");
        }
        getLeftIcon().setClickable(true);
        getLeftIcon().setOnClickListener(this);

        setRightIcon("提交");
        getRightIcon().setClickable(true);
        getRightIcon().setOnClickListener(this);
    }

    /**
     * The two time rows set timeType before building the picker, then set its title and show it;
     * showTimePicker itself never shows the picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_left_icon:
                onBackPressed();
                break;
            case R.id.topbar_right_icon:
                submit();
                break;
            case R.id.start_time:
                timeType = TIME_START;
                showTimePicker();
                timePicker.setTitle("选择开始时间");
                timePicker.show();
                break;
            case R.id.end_time:
                timeType = TIME_END;
                showTimePicker();
                timePicker.setTitle("选择结束时间");
                timePicker.show();
                break;
            case R.id.linear_add_img:
                chooseImg();
                break;
            case R.id.rl_add_img:
                chooseImg();
                break;
            case R.id.activity_kind:
                chooseType();
                break;
            case R.id.activity_obj:
                chooseTarget();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh full date-and-time picker with a listener that writes into whichever field
     * timeType names. Milliseconds are divided by 1000 and cast to int: 1,700,000,000,000 ms
     * becomes 1,700,000,000 s, which is below the int maximum of 2,147,483,647.
     */
    void showTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AppLogger.logVerbose("time = " + (int) (date.getTime() / 1000));
                if (timeType.equals(TIME_START)) {
                    startTimeText.setText(formatDate(date));
                    startTimestamp = (int) (date.getTime() / 1000);
                } else {
                    endTimeText.setText(formatDate(date));
                    endTimestamp = (int) (date.getTime() / 1000);
                }
            }
        });
    }

    /**
     * Formats with year.month.day and 24-hour hour:minute in the default time zone; this label
     * text is what validateInput checks and stores as start and end time.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return sdf.format(date);
    }

    //是否限评
    private void setCommentState(int i) {
        publishModel.setCommentState(i);
    }

    /**
     * Passes the current list plus the remaining allowance out of 15. For example, 4 images
     * already chosen means the picker may add at most 11. The result returns under
     * REQUEST_LIST_PHOTO.
     */
    private void chooseImg() {
        if (publishState == 0) {
            ImgChooseActivity_.intent(this).extra("photoLists", (Serializable) publishModel.getmImgLists()).extra("MAX_COUNT", 15 - publishModel.getmImgLists().size()).startForResult(REQUEST_LIST_PHOTO);
        } else {
            showMessage(imgList, "你已进入发布状态，不能再次编辑图片");
        }
    }

    //选择对象
    private void chooseTarget() {
        // Subject activities need a chosen type first, because the target chooser is opened with
        // that type id; an id of 0 is accepted, and only -1 means none.
        if (activityType == 2) {
            int typeId = getSelectedTypeId();
            if (typeId >= 0) {
                SportChooseTargetActivity_.intent(this).extra("id", typeId).extra("entity", (Serializable) publishModel.getmSportTargetLists()).startForResult(REQUEST_CHOOSE_TARGET);
            } else {
                showMessage(imgList, "请先选择活动类型");
            }
        } else {
            // Other activities open the other target chooser with localType, a fixed type of 1, id
            // -1, the current targets and the target list received from the intent.
            SportChooseTargetDeYuActivity_.intent(SportPublishActivity.this).extra("localType", localType).extra("type", 1).extra("id", -1).extra("entity", (Serializable) publishModel.getmSportTargetLists()).extra("list", (Serializable) targetList).startForResult(REQUEST_CHOOSE_TARGET);
        }
    }

    /**
     * Returns the id of the first checked type, or -1 when the list is missing, empty or has
     * nothing checked.
     */
    private int getSelectedTypeId() {
        if (publishModel.getmSportTypeLists() == null || publishModel.getmSportTypeLists().size() == 0) {
            return -1;
        }
        for (int i = 0; i < publishModel.getmSportTypeLists().size(); i++) {
            if (publishModel.getmSportTypeLists().get(i).isChecked()) {
                return publishModel.getmSportTypeLists().get(i).getId();
            }
        }
        return -1;
    }

    //选择类型
    private void chooseType() {
        // Hands the chooser the activity kind and the current type list, so it can restore the
        // checked state; the result comes back under REQUEST_CHOOSE_TYPE.
        SportChooseTypeActivity_.intent(SportPublishActivity.this).extra("type", activityType).extra("entity", (Serializable) publishModel.getmSportTypeLists()).startForResult(REQUEST_CHOOSE_TYPE);
    }


    /**
     * Validation copies the form into publishModel. With images, the upload chain ends in
     * postActivity only if every step succeeds; without images, postActivity runs at once.
     */
    private void submit() {
        if (!validateInput())
            return;
        if (hasImages()) {
            uploadFiles();
        } else {
            postActivity();
        }
    }

    /**
     * Back never leaves directly; only the dialog's confirm button calls finish.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Builds the dialog once, then toggles it: a back press while it is showing dismisses it
     * instead of showing it again.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = MessageDialog.builder(this).setTitle("退出发布").setMessage("您发布的内容还没有提交、退出后内容将被清空").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.getDialog().dismiss();
                    finish();
                }
            }).setNegativeButton("取消").create();
        }
        if (exitDialog.getDialog().isShowing()) {
            exitDialog.getDialog().dismiss();
        } else {
            exitDialog.show();
        }
    }

    /**
     * Sends activity/add. For a subject activity (type 2) the group is "102"; otherwise localType
     * 1 gives "107" and any other value "106". is_comment is added twice, first from publishModel
     * and then from commentState.
     */
    private void postActivity() {
        showProgressMessage("提交中...");
        String targetType = localType == 1 ? "1" : "2";
        String groupType = "";
        if (activityType == 2) {
            groupType = "102";
        } else if (localType == 1) {
            groupType = "107";
        } else {
            groupType = "106";
        }
        // getTargetIds runs while this chain is built and sets layeredType as it goes, so the
        // is_layered value added below already reflects the checked targets.
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(this, "15/", "activity/add").with(this).addHeader("k12av", "1.1").addParams("type", activityType + "").addParams("title", publishModel.getTitle()).addParams("target", publishModel.getPurpose()).addParams("subclass_id", getTypeIds()).addParams("object", getTargetIds()).addParams("object_type", targetType).addParams("content", buildContent()).addParams("is_comment", publishModel.getCommentState() + "").addParams("resource_hash", getResHash()).addParams("is_feedback", String.valueOf(feedbackState)).addParams("is_summary", String.valueOf(summaryState)).addParams("is_comment", String.valueOf(commentState)).addParams("start_time", String.valueOf(startTimestamp)).addParams("end_time", String.valueOf(endTimestamp)).addParams("group", groupType);
        if (activityType == 2) {
            builder.addParams("is_layered", layeredType + "");
        }
        // On success it shows a confirmation, posts EventMessage 108 on the default EventBus for
        // any subscriber, and closes the screen. On failure it shows the server message and leaves
        // the form intact for another try.
        builder.build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret o) {
                onSucceeded(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret returnResponse) {
                showMessage(imgList, returnResponse.getMsg());
            }

            public void onSucceeded(ws_ret returnResponse) {
                showMessage(imgList, "发布成功");
                EventBus.getDefault().post(new EventMessage(108, null));
                finish();
            }
        });
    }

    /**
     * Wraps the text in a paragraph, then adds one img paragraph per uploaded file, with src set
     * to the file base URL plus the file's url, unquoted. Example: content "Hi" and one file with
     * key k gives <p>Hi</p><p> <img src=BASEk alt="" /></p>, where BASE is the base URL.
     */
    private String buildContent() {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(publishModel.getContent())) {
            sb.append("<p>");
            sb.append(publishModel.getContent());
            sb.append("</p>");
        }
        if (uploadedFiles != null && uploadedFiles.size() > 0) {
            for (int i = 0; i < uploadedFiles.size(); i++) {
                sb.append("<p> <img src=");
                sb.append(Utils.getFileBaseUrl(this));
                sb.append(uploadedFiles.get(i).getUrl());
                sb.append(" alt=\"\" /></p>");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first checked type id as text, or null when none is checked. It reads the type
     * list without a null check; validateInput has already required the kind label, which
     * refreshTypeText sets only from a checked type.
     */
    private String getTypeIds() {
        for (int i = 0; i < publishModel.getmSportTypeLists().size(); i++) {
            if (publishModel.getmSportTypeLists().get(i).isChecked()) {
                return publishModel.getmSportTypeLists().get(i).getId() + "";
            }
        }
        return null;
    }

    /**
     * Joins the ids of checked targets with commas and drops the last comma. For example, checked
     * ids 3 and 7 give "3,7". layeredType ends up holding the xingzhen_type of the last checked
     * target. At least one checked target is expected, and the object label that validateInput
     * requires is filled only when one is checked.
     */
    private String getTargetIds() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < publishModel.getmSportTargetLists().size(); i++) {
            if (publishModel.getmSportTargetLists().get(i).isChecked()) {
                layeredType = publishModel.getmSportTargetLists().get(i).getXingzhen_type();
                sb.append(publishModel.getmSportTargetLists().get(i).getId());
                sb.append(",");
            }
        }
        return sb.toString().substring(0, sb.length() - 1);
    }


    /**
     * Converts the images to upload models and runs them in sequential batches of 15, pausing 500
     * ms between batches. The final step checks every file, not just the last batch, before
     * attachFiles. For example, 20 files upload as indices 0-14 and then 15-19.
     */
    private void uploadFiles() {
        uploadedFiles = buildFileModels();
        if (uploadedFiles == null || uploadedFiles.size() == 0) {
            showMessage(imgList, "暂未获取到资源");
            return;
        }
        for (int i = 0; i < uploadedFiles.size(); i++) {
            // Any file not yet marked successful is marked not uploaded, so a retry after a
            // partial failure starts from a consistent state.
            if (!uploadedFiles.get(i).isSuccessed()) {
                uploadedFiles.get(i).setIsuploaded(false);
            }
        }
        showWaiting();

        // At most 15 files (the picker's own cap) go out as a single batch.
        if (uploadedFiles.size() <= 15) {
            uploadBatch(uploadedFiles, null, new UploadCallback() {
                @Override
                public void onComplete() {
                    if (Utils.allSuccessed(uploadedFiles)) {
                        attachFiles(uploadedFiles);
                    } else {
                        hideLoading();
                        showMessage(imgList, "部分文件上传失败，请重试");
                    }
                }
            });
        } else if (uploadedFiles.size() <= 30) {
            uploadBatch(uploadedFiles.subList(0, 15), null, new UploadCallback() {
                @Override
                public void onComplete() {
                    try {
                        // Blocks whichever thread delivers onComplete for 500 ms before starting
                        // the next batch; an interrupt ends the chain with the failure message.
                        Thread.sleep(500);
                        uploadBatch(uploadedFiles.subList(15, uploadedFiles.size()), null, new UploadCallback() {
                            @Override
                            public void onComplete() {
                                if (Utils.allSuccessed(uploadedFiles)) {
                                    attachFiles(uploadedFiles);
                                } else {
                                    hideLoading();
                                    showMessage(imgList, "部分文件上传失败，请重试");
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        hideLoading();
                        showMessage(imgList, "部分文件上传失败，请重试");
                    }
                }
            });
        } else if (uploadedFiles.size() <= 45) {
            uploadBatch(uploadedFiles.subList(0, 15), null, new UploadCallback() {
                @Override
                public void onComplete() {
                    try {
                        Thread.sleep(500);
                        uploadBatch(uploadedFiles.subList(15, 30), null, new UploadCallback() {
                            @Override
                            public void onComplete() {
                                try {
                                    Thread.sleep(500);
                                    uploadBatch(uploadedFiles.subList(30, uploadedFiles.size()), null, new UploadCallback() {
                                        @Override
                                        public void onComplete() {
                                            if (Utils.allSuccessed(uploadedFiles)) {
                                                attachFiles(uploadedFiles);
                                            } else {
                                                hideLoading();
                                                showMessage(imgList, "部分文件上传失败，请重试");
                                            }
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    hideLoading();
                                    showMessage(imgList, "部分文件上传失败，请重试");
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        hideLoading();
                        showMessage(imgList, "部分文件上传失败，请重试");
                    }
                }
            });
        } else {
            uploadBatch(uploadedFiles.subList(0, 15), null, new UploadCallback() {
                @Override
                public void onComplete() {
                    try {
                        Thread.sleep(500);
                        uploadBatch(uploadedFiles.subList(15, 30), null, new UploadCallback() {
                            @Override
                            public void onComplete() {
                                try {
                                    Thread.sleep(500);
                                    uploadBatch(uploadedFiles.subList(30, 45), null, new UploadCallback() {
                                        @Override
                                        public void onComplete() {
                                            try {
                                                Thread.sleep(500);
                                                uploadBatch(uploadedFiles.subList(45, uploadedFiles.size()), null, new UploadCallback() {
                                                    @Override
                                                    public void onComplete() {
                                                        if (Utils.allSuccessed(uploadedFiles)) {
                                                            attachFiles(uploadedFiles);
                                                        } else {
                                                            hideLoading();
                                                            showMessage(imgList, "部分文件上传失败，请重试");
                                                        }
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                hideLoading();
                                                showMessage(imgList, "部分文件上传失败，请重试");
                                            }
                                        }
                                    });
                                } catch (InterruptedException e) {
                                    hideLoading();
                                    showMessage(imgList, "部分文件上传失败，请重试");
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        hideLoading();
                        showMessage(imgList, "部分文件上传失败，请重试");
                    }
                }
            });
        }
    }

    /**
     * Passes key through to Utils.uploadFiles unchanged (callers pass null). The continuation runs
     * only when every file in this batch succeeded; otherwise the loading indicator is hidden and
     * the chain stops with no callback.
     */
    private void uploadBatch(List<QiNiuFileModel> files, String key, final UploadCallback callback) {
        Utils.uploadFiles(files, key, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> files) {
                if (Utils.allSuccessed(files)) {
                    AppLogger.logVerbose("start commit 2 own server");
                    callback.onComplete();
                } else {
                    hideLoading();
                    showMessage(imgList, "部分文件上传失败，请重试");
                }
            }
        });
    }

    /**
     * Continuation for the next step of the batch chain.
     */
    interface UploadCallback {
        void onComplete();
    }

    /**
     * When every file already lives on the server, it goes straight to postActivity. Otherwise it
     * fires one attachment/add request per local file (from 0), all in parallel and sharing one
     * resource hash. Each success marks its file connected, and the success that finds every local
     * file connected starts postActivity.
     */
    private void attachFiles(final List<QiNiuFileModel> files) {
        logFiles(files);

        if (isAllFromNet()) {
            postActivity();
            return;
        } else {
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getFrom() == 0) {
                    // Sends the storage key as attachment, the local path as filename, and the
                    // type code, size text, extension and shared hash that tie the file to this
                    // post.
                    OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(SportPublishActivity.this, "13/", "attachment/add").with(this).addHeader("k12av", "1.1").addParams("attachment", files.get(i).getUrl()).addParams("filename", files.get(i).getPath()).addParams("filekind", Utils.getFileTypeCode(files.get(i).getType())).addParams("filesize", Utils.getFileSizeText(files.get(i))).addParams("filetype", files.get(i).getFileHZ()).addParams("hash", getResHash());
                    // Only audio files carry a play time; buildFileModels creates image models
                    // only.
                    if (files.get(i).getType() == Utils.TYPE.AUDIO) {
                        builder.addParams("playtime", files.get(i).getPlaytime() + "");
                    }
                    // A final copy of the loop index for the callbacks, which run after the loop
                    // has moved on.
                    final int index = i;
                    builder
                            .addParams("modules_type", getModuleType())
                            .build().execute(new NormalCallBack<ws_ret>() {
                        @Override
                        public void onSuccess(ws_ret o) {
                            onSucceeded(o);
                        }

                        @Override
                        public void onFail(ws_ret returnResponse) {
                            // A failed registration marks the file unconnected, so isAllConnected
                            // stays false and postActivity is not reached from this round;
                            // requests for the other files still complete.
                            files.get(index).setHasConnected(false);
                            showMessage(imgList, returnResponse.getMsg());
                            hideLoading();
                        }

                        public void onSucceeded(ws_ret returnResponse) {
                            files.get(index).setHasConnected(true);
                            if (isAllConnected(files)) {
                                postActivity();
                            }
                        }
                    });
                }
            }
            return;
        }
    }

    /**
     * True when every local file (from 0) is marked connected; server files are ignored, so an
     * empty list or an all-server list counts as connected. The scan runs while holding the
     * JiaXiaoPublishActivity class lock.
     */
    private boolean isAllConnected(List<QiNiuFileModel> files) {
        synchronized (JiaXiaoPublishActivity.class) {
            for (int i = 0; i < files.size(); i++) {
                if (!files.get(i).isHasConnected() && files.get(i).getFrom() == 0) {
                    return false;
                }
            }
            return true;
        }

    }

    //模块类型标识
    private String getModuleType() {
        // Constant sent as modules_type with every attachment registration.
        return "2";
    }

    //生成资源类型hash
    private String getResHash() {
        // Generated once and stored in the model, so each attachment/add request and the later
        // activity/add call carry the same value and the server can link them.
        if (TextUtils.isEmpty(publishModel.getRes_hash())) {
            publishModel.setRes_hash(Utils.generateUuid());
        }
        return publishModel.getRes_hash();
    }

    //判断所有文件是不是都来源于网路
    private boolean isAllFromNet() {
        // Counts files whose from is 1 (already on the server) in uploadedFiles; an empty list
        // gives 0 == 0 and counts as all from the net.
        int j = 0;
        for (int i = 0; i < uploadedFiles.size(); i++) {
            if (uploadedFiles.get(i).getFrom() == 1) {
                j++;
            }
        }
        return j == uploadedFiles.size() ? true : false;
    }

    /**
     * Concatenates each model's toString into one verbose log line.
     */
    private void logFiles(List<QiNiuFileModel> files) {
        StringBuffer sb = new StringBuffer();
        for (QiNiuFileModel model : files) {
            sb.append(model.toString());
        }
        AppLogger.logVerbose(sb.toString());
    }

    /**
     * Maps each image entry to an upload model with extension "jpg" and type IMG. Entries of type
     * 1 start as uploaded and successful. Any type above 0 keeps its URL and is marked from 1;
     * others get a fresh storage key and from 0. For example, two local photos and one server
     * photo give two from-0 models with new keys and one from-1 model.
     */
    private List<QiNiuFileModel> buildFileModels() {
        List<QiNiuFileModel> result = new ArrayList<>();

        if (publishModel.getmImgLists() != null && publishModel.getmImgLists().size() > 0) {
            for (int i = 0; i < publishModel.getmImgLists().size(); i++) {
                JiaXiaoPublishModel.ImgEntity imgEntity = publishModel.getmImgLists().get(i);
                QiNiuFileModel fileModel = new QiNiuFileModel();
                fileModel.setPath(imgEntity.getPath());
                fileModel.setIsuploaded(imgEntity.getType() == 1);
                fileModel.setSuccessed(imgEntity.getType() == 1);
                fileModel.setFileHZ("jpg");
                if (imgEntity.getType() > 0) {
                    fileModel.setUrl(imgEntity.getUrl());
                    fileModel.setFrom(1);
                } else {
                    fileModel.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
                    fileModel.setFrom(0);
                }
                fileModel.setType(Utils.TYPE.IMG);
                fileModel.setFileSize(imgEntity.getSize());
                result.add(fileModel);
            }
        }
        return result;
    }

    /**
     * True when the model holds at least one image; a null list counts as empty.
     */
    private boolean hasImages() {
        return !(publishModel.getmImgLists() == null || publishModel.getmImgLists().size() == 0);
    }


    /**
     * Checks in order title, purpose, content-or-images, start label, end label, kind label and
     * object label, stopping at the first failure with a message. Earlier fields are already
     * copied into publishModel when a later check fails. Start and end are checked as label text,
     * not as timestamps.
     */
    private boolean validateInput() {
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showMessage(imgList, "活动名称不能为空");
            return false;
        }
        publishModel.setTitle(title);

        String hint = purposeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(hint)) {
            showMessage(imgList, "活动目标不能为空");
            return false;
        }
        publishModel.setPurpose(hint);

        String content = contentEdit.getText().toString().trim();
        publishModel.setContent(content);

        // Content may be empty if at least one image is attached. For example, empty content with
        // one photo passes, but empty content with no photos fails.
        if (TextUtils.isEmpty(content) && (publishModel.getmImgLists() == null || publishModel.getmImgLists().size() == 0)) {
            showMessage(imgList, "活动内容或者图片只能有一个为空");
            return false;
        }

        String start = startTimeText.getText().toString().trim();
        if (TextUtils.isEmpty(start)) {
            showMessage(imgList, "开始时间不能为空");
            return false;
        }
        publishModel.setStartTime(start);

        String end = endTimeText.getText().toString().trim();
        if (TextUtils.isEmpty(end)) {
            showMessage(imgList, "结束时间不能为空");
            return false;
        }
        publishModel.setEndTime(end);

        String kind = kindText.getText().toString().trim();
        if (TextUtils.isEmpty(kind)) {
            showMessage(imgList, "活动类型不能为空");
            return false;
        }
        String obj = objText.getText().toString().trim();
        if (TextUtils.isEmpty(obj)) {
            showMessage(imgList, "活动对象不能为空");
            return false;
        }
        return true;
    }

    /**
     * Distinct request codes, so onActivityResult can route each chooser's result; TIME_START and
     * TIME_END are compared with equals against timeType.
     */
    private static final int REQUEST_LIST_PHOTO = 3;//多选图片
    private final static int REQUEST_CHOOSE_TARGET = 20;//选择活动对象
    private final static int REQUEST_CHOOSE_TYPE = 10;//选择活动类型
    private final static String TIME_START = "start";
    private final static String TIME_END = "end";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are applied only for RESULT_OK; a cancelled chooser leaves the model and labels
        // as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LIST_PHOTO:
                    onPhotosResult(data);
                    break;
                case REQUEST_CHOOSE_TYPE:
                    onTypeResult(data);
                    break;
                case REQUEST_CHOOSE_TARGET:
                    onTargetResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    private void onTargetResult(Intent data) {
        if (data != null) {
            // Replaces the whole target list with the chooser's copy, checked flags included.
            publishModel.setmSportTargetLists((List<SportPublishTargetInnerModel>) data.getSerializableExtra("entity"));
            refreshTargetText();
        }
    }

    /**
     * Joins the names of checked targets with commas and removes the last comma. With nothing
     * checked, the label is cleared, which makes validateInput reject the form.
     */
    private void refreshTargetText() {
        StringBuffer sb = new StringBuffer();
        if (publishModel.getmSportTargetLists() != null && publishModel.getmSportTargetLists().size() > 0) {
            for (int i = 0; i < publishModel.getmSportTargetLists().size(); i++) {
                if (publishModel.getmSportTargetLists().get(i).isChecked()) {
                    sb.append(publishModel.getmSportTargetLists().get(i).getName());
                    sb.append(",");
                }
            }
        }
        String target = sb.toString();
        if (TextUtils.isEmpty(target)) {
            objText.setText("");
        } else {
            objText.setText(target.substring(0, target.length() - 1));
        }
    }

    private void onTypeResult(Intent data) {
        if (data != null) {
            publishModel.setmSportTypeLists((List<SportPublishTypeModel>) data.getSerializableExtra("entity"));
            if (activityType == 2) {
                // For subject activities the targets depend on the type id passed to the target
                // chooser, so a new type clears the previously chosen targets; this expects the
                // target list to be non-null.
                publishModel.getmSportTargetLists().clear();
                refreshTargetText();
            }
            refreshTypeText();
        }
    }

    /**
     * Shows the name of the first checked type. With no list, no checked type or an empty name,
     * the label keeps its previous text.
     */
    private void refreshTypeText() {
        if (publishModel.getmSportTypeLists() == null || publishModel.getmSportTypeLists().size() == 0) {
            return;
        } else {
            String kind = null;
            for (int i = 0; i < publishModel.getmSportTypeLists().size(); i++) {
                if (publishModel.getmSportTypeLists().get(i).isChecked()) {
                    kind = publishModel.getmSportTypeLists().get(i).getName();
                    break;
                }
            }
            if (TextUtils.isEmpty(kind)) {
                return;
            }
            kindText.setText(kind);
        }
    }

    private void onPhotosResult(Intent data) {
        if (data != null) {
            ArrayList<String> selectedPicList = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // The picker was given the current list, so its result replaces it: the list is
            // cleared and rebuilt, one new entity per returned path.
            publishModel.getmImgLists().clear();
            for (int i = 0; i < selectedPicList.size(); i++) {
                JiaXiaoPublishModel.ImgEntity imgEntity = new JiaXiaoPublishModel.ImgEntity(null, null, selectedPicList.get(i), 0);
                publishModel.getmImgLists().add(imgEntity);
            }
            refreshImgPreview();
        }
    }

    /**
     * Swaps the empty add-image row for the cover view, shows the image count and loads the first
     * image into it. For example, 3 photos chosen shows "3" and photo 0. It reads index 0, so the
     * list must not be empty here.
     */
    private void refreshImgPreview() {
        addImgRelative.setVisibility(View.VISIBLE);
        addImgLayout.setVisibility(View.GONE);
        imgNumText.setText(String.valueOf(publishModel.getmImgLists().size()));
        Uri uri = Utils.parseUri("file://" + publishModel.getmImgLists().get(0).getPath());
        Utils.loadImage(addImg, uri);
    }


}
