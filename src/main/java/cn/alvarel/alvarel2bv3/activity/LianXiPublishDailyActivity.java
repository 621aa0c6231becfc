/*
 * Collects the first step of publishing a daily exercise: a description, question and answer
 * images, start and end times, and when answers are shown. Once the views are bound, initViews
 * creates the publish model with empty image lists and sets up the time picker and two
 * three-column image grids. Photo picking and the answer-show choice run in other activities, and
 * their results return through onActivityResult under request codes 1 and 0. photoType records
 * which grid the picked photos belong to, so it must be set by pickPhotos before that result
 * arrives. The next-step button moves on only when the text, both times and a show type are all
 * set.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.LianxiPublishModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The layout named here is the one the subclass passes to setContentView in onCreate, before the
 * fields below are looked up.
 */
@EActivity(R.layout.activity_lianxi_publish_new)
public class LianXiPublishDailyActivity extends BaseActivity {

    @ViewById(R.id.lianxi_publish_edit_view)
    EditText contentEdit;
    // 题型图片
    @ViewById(R.id.lianxi_publish_question_imgs_recyclerview)
    RecyclerView questionImgsRecycler;

    // 附件列表
    @ViewById(R.id.rv_file_list)
    RecyclerView fileListRecycler;

    // 开始/结束时间
    @ViewById(R.id.lianxi_publish_start_time_tv)
    TextView startTimeText;
    @ViewById(R.id.lianxi_publish_end_time_tv)
    TextView endTimeText;

    @ViewById(R.id.tv_name)
    TextView nameText;
    // 答案显示时间
    @ViewById(R.id.tv_show_type)
    TextView showTypeText;

    // 答案图片
    @ViewById(R.id.lianxi_publish_answer_imgs)
    RecyclerView answerImgsRecycler;

    // 答案布局
    @ViewById(R.id.ll_answer_view)
    LinearLayout answerLayout;

    @ViewById(R.id.icon_seven)
    IconTextView iconSeven;

    /**
     * Both adapters read publishModel's image lists directly. Each is created on the first init
     * call and only refreshed on later calls.
     */
    private BaseAdapter questionAdapter;
    private BaseAdapter answerAdapter;

    /**
     * A single picker serves both times. timeTarget, set to "start" or "end" by handleClick just
     * before show(), tells the shared callback which date to store, so it must be set before any
     * selection is delivered.
     */
    private TimePickerView timePicker;
    private String timeTarget;

    // 照片对应的type
    private String photoType;
    // 练习发布Model
    private LianxiPublishModel publishModel;

    /**
     * -1 means no answer-show option has been chosen yet. The next-step check refuses to continue
     * while it is -1, and the current value is passed to AnswerShowTimeActivity_ as its starting
     * selection.
     */
    private int showType = -1;
    private String showString = "学生做完立即出现";
    /**
     * These flags become true only when a date has been accepted by the picker callback.
     * handleClick checks them instead of the model's dates.
     */
    private boolean startSelected = false;
    private boolean endSelected = false;
    private boolean textTooLong = false;

    @AfterViews
    void initViews() {
        // The lists must exist before the adapters count items and before onActivityResult adds
        // picked photos to them.
        publishModel = new LianxiPublishModel();
        publishModel.setAnswerImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
        publishModel.setQuestionImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
        initTimePicker();
        initQuestionImgs();
        initAnswerImgs();
        setRightIcon("下一步");
        setCenterTitle("发布日常练习");
        // The watcher enforces the 500-character limit on the description.
        contentEdit.addTextChangedListener(new ExerciseTextWatcher());
    }

    @Override
    public void menuClick(View v) {
        super.menuClick(v);
    }

    public void initTimePicker() {
        // 时间选择器
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                AppLogger.logVerbose("time = " + date.getTime());
                // Uses the timeTarget value left by the last click to decide whether the chosen
                // date is a start or an end.
                if (timeTarget.equals("start")) {
                    startSelected = true;
                    publishModel.setStartDate(date);
                    startTimeText.setText(formatDate(date));
                } else {
                    // The end date is checked against the start only when a start already exists.
                    // before() is strict, so an end equal to the start is accepted. A rejected
                    // date returns early, which leaves both endSelected and any earlier end date
                    // unchanged.
                    if (publishModel.getStartDate() != null && date.before(publishModel.getStartDate())) {
                        ToastUtils.show(endTimeText, "结束时间不能小于开始时间");
                        return;
                    }
                    endSelected = true;
                    publishModel.setEndDate(date);
                    endTimeText.setText(formatDate(date));
                }
            }
        });
    }

    public String formatDate(Date date) {
        // The pattern gives zero-padded 24-hour output, so a time of 3:07 pm is shown as 15:07.
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        return sdf3.format(date);
    }

    /**
     * Builds the question grid on the first call and only calls notifyDataSetChanged on later
     * calls, such as after photos are added.
     */
    private void initQuestionImgs() {
        if (questionAdapter == null) {
            questionAdapter = new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Positions below the list size show an image with a delete button, and the
                    // one position after them is the add cell. An empty or null list leaves only
                    // the add cell.
                    if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
                        if (position < publishModel.getQuestionImgs().size()) {
                            final SimpleDraweeView questionImage = holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView questionDelete = holder.getView(R.id.item_jiaxiao_publish_img_delete);
                            if (publishModel.getQuestionImgs().get(position).getType() == 1) {
                                questionImage.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianXiPublishDailyActivity.this,
                                        publishModel.getQuestionImgs().get(position).getUrl(), questionImage.getWidth(),
                                        questionImage.getHeight(), Utils.IMGTYPE.WH)));
                            } else {
                                questionImage.setImageURI(Utils.parseUri("file://" + publishModel
                                        .getQuestionImgs().get(position).getPath()));
                            }

                            questionDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes the entry at the bound position, then refreshes the
                                    // whole grid so the add cell can reappear once the count falls
                                    // below 9.
                                    publishModel.getQuestionImgs().remove(position);
                                    questionAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // This is the trailing add cell that follows the last image.
                            ImageView questionAdd = holder.getView(R.id.item_jiaxiao_publish_img_add);
                            questionAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pickPhotos("question");
                                }
                            });
                        }
                    } else {
                        ImageView questionAdd = holder.getView(R.id.item_jiaxiao_publish_img_add);
                        questionAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickPhotos("question");
                            }
                        });
                    }
                }

                @Override
                protected int getViewType(int position) {
                    if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
                        if (position < publishModel.getQuestionImgs().size()) {
                            return R.layout.item_jiaxiao_publish_imgs;
                        } else {
                            return R.layout.item_jiaxiao_publish_imgs_add;
                        }
                    } else {
                        return R.layout.item_jiaxiao_publish_imgs_add;
                    }
                }

                @Override
                public int getItemCount() {
                    if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
                        if (publishModel.getQuestionImgs().size() >= 9) {
                            return 9;
                        } else {
                            return publishModel.getQuestionImgs().size() + 1;
                        }
                    } else {
                        return 1;
                    }
                }
            };

            // Tapping an item opens a preview of the whole question list, starting at the tapped
            // position.
            questionAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    previewImages(position, publishModel.getQuestionImgs());
                }
            });

            // Three columns let the full 9 cells fit in three rows.
            GridLayoutManager questionLayoutManger = new GridLayoutManager(this, 3);
            questionLayoutManger.setAutoMeasureEnabled(true);
            questionImgsRecycler.setHasFixedSize(true);
            questionImgsRecycler.setLayoutManager(questionLayoutManger);
            questionImgsRecycler.setAdapter(questionAdapter);
        } else {
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works the same way as initQuestionImgs, but over the answer list, and its add cell asks for
     * "answer" photos.
     */
    private void initAnswerImgs() {
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
                        if (position < publishModel.getAnswerImgs().size()) {
                            final SimpleDraweeView answerImage = holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView answerDelete = holder.getView(R.id.item_jiaxiao_publish_img_delete);
                            if (publishModel.getAnswerImgs().get(position).getType() == 1) {
                                answerImage.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianXiPublishDailyActivity.this,
                                        publishModel.getAnswerImgs().get(position).getUrl(), answerImage.getWidth(),
                                        answerImage.getHeight(), Utils.IMGTYPE.WH)));
                            } else {
                                answerImage.setImageURI(Utils.parseUri("file://" + publishModel.getAnswerImgs().get(position).getPath()));
                            }

                            answerDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    publishModel.getAnswerImgs().remove(position);
                                    answerAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ImageView answerAdd = holder.getView(R.id.item_jiaxiao_publish_img_add);
                            answerAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pickPhotos("answer");
                                }
                            });
                        }
                    } else {
                        ImageView answerAdd = holder.getView(R.id.item_jiaxiao_publish_img_add);
                        answerAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickPhotos("answer");
                            }
                        });
                    }
                }

                @Override
                protected int getViewType(int position) {
                    if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
                        if (position < publishModel.getAnswerImgs().size()) {
                            return R.layout.item_jiaxiao_publish_imgs;
                        } else {
                            return R.layout.item_jiaxiao_publish_imgs_add;
                        }
                    } else {
                        return R.layout.item_jiaxiao_publish_imgs_add;
                    }
                }

                @Override
                public int getItemCount() {
                    // The same cap applies here: for example, 2 answer images give 3 cells and 9
                    // give 9.
                    if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
                        if (publishModel.getAnswerImgs().size() >= 9) {
                            return 9;
                        } else {
                            return publishModel.getAnswerImgs().size() + 1;
                        }
                    } else {
                        return 1;
                    }
                }
            };

            answerAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    previewImages(position, publishModel.getAnswerImgs());
                }
            });

            GridLayoutManager layoutManger = new GridLayoutManager(this, 3);
            layoutManger.setAutoMeasureEnabled(true);
            answerImgsRecycler.setHasFixedSize(true);
            answerImgsRecycler.setLayoutManager(layoutManger);
            answerImgsRecycler.setAdapter(answerAdapter);
        } else {
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores which grid is being filled, then opens the picker with request code 1 and MAX_COUNT
     * set to the free slots out of 9. For example, 3 question images and 2 attachments leave 9-3-2
     * = 4. With no question images, the picker is offered 9 regardless of attachments.
     */
    private void pickPhotos(String type) {
        photoType = type;
        if (type.equals("question")) {
            if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
                // 题目图片与附件共用9张的上限
                if (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0) {
                    PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 9 - publishModel.getQuestionImgs().size() - publishModel.getAttachment().size()).startForResult(1);
                } else {
                    PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 9 - publishModel.getQuestionImgs().size()).startForResult(1);
                }
            } else {
                PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 9).startForResult(1);
            }
        } else if (type.equals("answer")) {
            if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
                // The answer limit counts answer images only. For example, 6 existing images leave
                // 3.
                PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 9 - publishModel.getAnswerImgs().size()).startForResult(1);
            } else {
                PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 9).startForResult(1);
            }
        }
    }

    private void previewImages(int position, List<LianxiPublishModel.ImgEntity> list) {
        ArrayList<String> imgList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == 0) {
                imgList.add("file://" + list.get(i).getPath());
            } else {
                imgList.add(list.get(i).getUrl());
            }
        }
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) imgList).extra("position", position).start();
    }

    @Click(value = {R.id.lianxi_start_time_lt,
            R.id.lianxi_end_time_lt,
            R.id.rl_answer_show,
            R.id.topbar_right_icon})
    void handleClick(View v) {
        switch (v.getId()) {
            case R.id.lianxi_start_time_lt:
                timeTarget = "start";
                timePicker.setTitle("选择开始时间");
                timePicker.show();
                break;
            case R.id.lianxi_end_time_lt:
                timeTarget = "end";
                timePicker.setTitle("选择结束时间");
                timePicker.show();
                break;
            case R.id.rl_answer_show:
                // The chosen type and its label return through onActivityResult under request code
                // 0.
                AnswerShowTimeActivity_.intent(this).extra("show_type", showType).startForResult(0);
                break;
            case R.id.topbar_right_icon:
                // The checks run in the order text, start time, end time, answer-show type. The
                // first one that fails shows a toast and stops, so only one message appears per
                // tap.
                if (contentEdit.getText().length() <= 0) {
                    ToastUtils.show(contentEdit, "请填写练习说明");
                    return;
                }
                if (!startSelected) {
                    ToastUtils.show(startTimeText, "请选择开始时间");
                    return;
                }
                if (!endSelected) {
                    ToastUtils.show(endTimeText, "请选择结束时间");
                    return;
                }
                if (showType == -1) {
                    ToastUtils.show(endTimeText, "请选择答案显示时间");
                    return;
                }
                LianXiPublishSetQuestionActivity_.intent(this).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled picker, are ignored, so nothing
        // changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        // -1 is used when the extra is missing, which keeps the next-step check
                        // blocking.
                        showType = data.getIntExtra("show_type", -1);
                        showString = data.getStringExtra("show_string");
                        showTypeText.setText(showString);
                    }
                    break;
                case 1:
                    if (data != null) {
                        // Each selected string is wrapped in a new ImgEntity whose last argument
                        // is 0, the type that bindItem and previewImages treat as a local file. It
                        // is then appended to the list chosen by photoType.
                        ArrayList<String> files = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        for (int i = 0; i < files.size(); i++) {
                            LianxiPublishModel.ImgEntity imgEntity = new LianxiPublishModel
                                    .ImgEntity(null, null, files.get(i), 0);
                            if (photoType.equals("question")) {
                                publishModel.getQuestionImgs().add(imgEntity);
                            } else if (photoType.equals("answer")) {
                                publishModel.getAnswerImgs().add(imgEntity);
                            }
                        }

                        // Only the grid that received the photos is refreshed.
                        if (photoType.equals("question")) {
                            initQuestionImgs();
                        } else if (photoType.equals("answer")) {
                            initAnswerImgs();
                        }
                    }
                    break;
            }
        }
    }

    private class ExerciseTextWatcher implements TextWatcher {

        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps a reference to the text before the edit so afterTextChanged can check its
            // length.
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 超过500字时删除光标前刚输入的字符
            if (temp.length() > 500) {
                textTooLong = false;
                ToastUtils.show(contentEdit, "练习说明不能超过500字");
                // Cuts everything past character 500. For example, pasting 5 characters into 498
                // gives 503, and the last 3 are removed.
                s.delete(500, s.length());
                // The cursor is read before setText and restored afterwards, because replacing the
                // text would otherwise move it.
                int tempSelection = contentEdit.getSelectionStart();
                contentEdit.setText(s);
                contentEdit.setSelection(tempSelection);
            }
        }
    }
}
