/*
 * Shows one homework as a list: the first row is a header and each later row is one student. The
 * intent's "type" extra picks the mode. Type 1 takes a StudentFinalScoreModel from the intent,
 * flattens its one or two entries into students and shows a confirm button. Type 0 fetches the
 * details from the server and shows them without a confirm button. On confirm, images from
 * ListHolder.thirdList are uploaded and their keys written back into the entries, and the entries'
 * JSON is posted only if every upload succeeded; success clears the shared ListHolder lists, posts
 * an event and closes the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.HomeWorkDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.StudentFinalScoreModel;
import cn.alvarel.alvarel2bv3.utils.ListHolder;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * The subclass WorkDetailActivity_ inflates this layout, binds the two views below and then calls
 * afterViewsReady.
 */
@EActivity(R.layout.activity_work_detail)
public class WorkDetailActivity extends BaseActivity {

    @ViewById(R.id.zuoye_detail_multistateview)
    MultiStateView multiStateView;
    @ViewById(R.id.zuoye_detail_recycleview)
    RecyclerView recyclerView;
    private String homeworkId;
    private String classId;
    /**
     * 1 when scores arrive in the intent, 0 when details are fetched; setupAdapter's binding and
     * row count read it, so it must be set before the adapter is built.
     */
    private int sourceType;
    private String time;
    private String content;
    /**
     * Read only for type 0: 1 shows each row's numeric score, 2 shows its grade letter, and any
     * other value leaves the score cell unset.
     */
    private int mode;
    private String title;
    private BaseAdapter adapter;

    private StudentFinalScoreModel finalScoreModel;
    /**
     * Flattened rows for type 1; row position p shows students.get(p - 1) because row 0 is the
     * header.
     */
    private ArrayList<StudentFinalScoreModel.EntylistEntity.ListEntity> students = new ArrayList<>();
    private HomeWorkDetailModel detailModel;
    /**
     * JSON array of the updated score entries, set by saveUploadedUrls and sent as student_data by
     * submitWork; it stays null if the entry count is neither 1 nor 2.
     */
    private String studentDataJson;

    /**
     * Runs after the subclass has bound multiStateView and recyclerView, so setupAdapter can
     * attach to recyclerView.
     */
    @AfterViews
    void afterViewsReady() {
        loadIntentData();
    }

    /**
     * Reads the extras common to both modes, then branches; a type other than 0 or 1 sets up
     * neither the top bar nor the list.
     */
    void loadIntentData() {
        homeworkId = getIntent().getStringExtra("id");
        classId = getIntent().getStringExtra("class_id");
        sourceType = getIntent().getIntExtra("type", 0);

        // type 1: scores are passed in with the intent; type 0: details are loaded from the server
        if (sourceType == 1) {
            title = getIntent().getStringExtra("title");
            time = getIntent().getStringExtra("time");
            content = getIntent().getStringExtra("content");
            finalScoreModel = (StudentFinalScoreModel) getIntent().getSerializableExtra("StudentFinalScore");
            // Only one or two entries are merged, in order; e.g. entries with 3 and 2 students
            // yield five student rows after the header. Any other entry count leaves students
            // empty.
            if (finalScoreModel.getEntylist().size() == 1) {
                students.addAll(finalScoreModel.getEntylist().get(0).getList());
            } else if (finalScoreModel.getEntylist().size() == 2) {
                students.addAll(finalScoreModel.getEntylist().get(0).getList());
                students.addAll(finalScoreModel.getEntylist().get(1).getList());
            }
            setupTopBar(1);
            refreshView();
        } else if (sourceType == 0) {
            mode = getIntent().getIntExtra("mode", 0);
            title = getIntent().getStringExtra("title");
            setupTopBar(0);
            // The list is first built in handleDetail once the response arrives, so no adapter
            // exists until then.
            requestDetail();
        }
    }

    /**
     * Fetches the homework details by id; on success the payload becomes detailModel and the list
     * is built or refreshed.
     */
    private void requestDetail() {
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "homework/details")
                .with(this)
                .addParams("id", homeworkId)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<HomeWorkDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HomeWorkDetailModel> result) {
                        handleDetail(result);
                    }

                    @Override
                    public void onFail(ws_ret result) {

                    }
                });
    }

    /**
     * The argument, not the field, decides the look: 1 shows and enables the right button with a
     * confirm label and a text left label, any other value hides and disables it and shows the
     * back icon. handleUploadSuccess calls this with 0 before closing.
     */
    public void setupTopBar(int sourceType) {
        setCenterTitle(title);
        if (sourceType == 1) {
            setLeftIcon("取消");
            getRightIcon().setVisibility(View.VISIBLE);
            getRightIcon().setClickable(true);
            setRightIcon("确定");
        } else {
            getRightIcon().setVisibility(View.INVISIBLE);
            getRightIcon().setClickable(false);
            setLeftIcon(getResources().getString(R.string.icon_back));
        }
    }

    /**
     * Keeps only the data part of the response; refreshView builds the adapter on the first call
     * and only notifies it on later calls.
     */
    public void handleDetail(BaseModel<HomeWorkDetailModel> detailModel) {
        this.detailModel = new HomeWorkDetailModel();
        this.detailModel = detailModel.getData();
        refreshView();
    }

    public void refreshView() {
        setupAdapter();
    }

    /**
     * The first call creates the adapter and attaches it with a vertical LinearLayoutManager;
     * later calls only notify a data change. The adapter therefore reads detailModel and students
     * at bind time rather than copying them.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Row 0 is the header: type 1 shows the passed time and content, type 0 the
                    // fetched title and content, each with its own column captions.
                    if (position == 0) {
                        TextView tv_title = holder.getView(R.id.tv_title);
                        TextView tv_content = holder.getView(R.id.tv_content);
                        TextView comment = holder.getView(R.id.comment);
                        TextView tv_score = holder.getView(R.id.textView);
                        if (sourceType == 1) {
                            tv_title.setText(time);
                            tv_content.setText(content);
                            comment.setText("分档");
                        } else if (sourceType == 0) {
                            tv_title.setText(detailModel.getTitle());
                            tv_content.setText(detailModel.getContent());
                            comment.setText("评价");
                            tv_score.setText("分档");
                        }
                    }

                    if (position != 0) {
                        TextView tv_number = holder.getView(R.id.tv_number);
                        TextView tv_name = holder.getView(R.id.tv_name);
                        TextView tv_score = holder.getView(R.id.tv_score);
                        TextView tv_comment = holder.getView(R.id.tv_comment);
                        SimpleDraweeView imageView = holder.getView(R.id.iv_img);
                        if (sourceType == 1) {
                            // Positions are shifted by one for the header; e.g. position 1 shows
                            // students.get(0).
                            tv_number.setText(students.get(position - 1).getSequence_no());
                            tv_name.setText(students.get(position - 1).getStudent_name());
                            tv_score.setText(students.get(position - 1).getScore());
                            // score_line 1 to 4 maps to A to D and 0 to an empty string, so 3
                            // shows C; any other value sets no text.
                            switch (students.get(position - 1).getScore_line()) {
                                case 0:
                                    tv_comment.setText("");
                                    break;
                                case 1:
                                    tv_comment.setText("A");
                                    break;
                                case 2:
                                    tv_comment.setText("B");
                                    break;
                                case 3:
                                    tv_comment.setText("C");
                                    break;
                                case 4:
                                    tv_comment.setText("D");
                                    break;
                            }
                        } else if (sourceType == 0) {
                            List<HomeWorkDetailModel.ListEntity> list = detailModel.getList();
                            tv_number.setText(list.get(position - 1).getSequence_no());
                            tv_name.setText(detailModel.getList().get(position - 1).getName());
                            if (mode == 1) {
                                tv_score.setText(detailModel.getList().get(position - 1).getScore());
                            } else if (mode == 2) {
                                // Same grade mapping as for type 1, but written to the score cell
                                // instead of the comment cell.
                                switch (detailModel.getList().get(position - 1).getScore_line()) {
                                    case 0:
                                        tv_score.setText("");
                                        break;
                                    case 1:
                                        tv_score.setText("A");
                                        break;
                                    case 2:
                                        tv_score.setText("B");
                                        break;
                                    case 3:
                                        tv_score.setText("C");
                                        break;
                                    case 4:
                                        tv_score.setText("D");
                                        break;
                                }
                            }
                            // Text evaluation takes precedence: non-empty text is shown and the
                            // image hidden; otherwise a non-empty picture key becomes a sized
                            // image URL and is shown; with neither, an empty text cell is shown.
                            // Both views get their visibility set every time because holders are
                            // reused across rows.
                            if (!TextUtils.isEmpty(detailModel.getList().get(position - 1).getEvaluate())) {
                                tv_comment.setVisibility(View.VISIBLE);
                                tv_comment.setText(detailModel.getList().get(position - 1).getEvaluate());
                                imageView.setVisibility(View.GONE);
                            } else if (!TextUtils.isEmpty(detailModel.getList().get(position - 1).getEvaluate_pic())) {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageURI(Utils.parseUri(Utils.buildImageUrl(WorkDetailActivity.this, detailModel.getList().get(position - 1).getEvaluate_pic(), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));
                                tv_comment.setVisibility(View.GONE);
                            } else {
                                tv_comment.setVisibility(View.VISIBLE);
                                tv_comment.setText("");
                                imageView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    if (sourceType == 1) {
                        return students.size() + 1;
                    } else if (sourceType == 0) {
                        return detailModel.getList().size()+1;
                    }
                    return detailModel.getList().size()+1;
                }

                @Override
                protected int getViewType(int position) {
                    if (position == 0) {
                        return R.layout.item_work_detail_top;
                    } else {
                        return R.layout.item_work_detail_bottom;
                    }
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.topbar_right_icon)
    void onSubmitClicked(){
        uploadPhotos(finalScoreModel.getEntylist().size());
    }



    /**
     * Shows a progress message, builds one upload descriptor per entry, each with a fresh storage
     * key from Utils.buildOssKey, and uploads them together. The progress stays up until upload
     * failure, submit failure or submit success hides it.
     */
    private void uploadPhotos(int size) {
        showProgressMessage("上传中...");
        List<QiNiuFileModel> fileModels = new ArrayList<>();
        // Paths are taken by index, so thirdList must hold at least as many paths as there are
        // entries; photo i belongs to entry i.
        if (size == 1) {
            QiNiuFileModel model1 = new QiNiuFileModel();
            model1.setFileHZ(".jpg");
            model1.setPath(ListHolder.thirdList.get(0));
            model1.setIsuploaded(false);
            model1.setSuccessed(false);
            model1.setFrom(0);
            model1.setType(Utils.TYPE.IMG);
            model1.setFileSize("100");
            model1.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
            fileModels.add(model1);
        } else if (size == 2) {
            QiNiuFileModel model1 = new QiNiuFileModel();
            model1.setFileHZ(".jpg");
            model1.setPath(ListHolder.thirdList.get(0));
            model1.setIsuploaded(false);
            model1.setSuccessed(false);
            model1.setFrom(0);
            model1.setType(Utils.TYPE.IMG);
            model1.setFileSize("100");
            model1.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
            QiNiuFileModel model2 = new QiNiuFileModel();
            model2.setFileHZ(".jpg");
            model2.setPath(ListHolder.thirdList.get(1));
            model2.setIsuploaded(false);
            model2.setSuccessed(false);
            model2.setFrom(0);
            model2.setType(Utils.TYPE.IMG);
            model2.setFileSize("100");
            model2.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
            fileModels.add(model1);
            fileModels.add(model2);
        }

        Utils.uploadFilesWithFlag(fileModels, null, false, new Utils.FileListCallback() {
            @Override
            public void onAllUploaded(List<QiNiuFileModel> updatedList) {
                // Submits only when every file succeeded; on partial failure nothing is sent and
                // the user is asked to retry.
                if (Utils.allSuccessed(updatedList)) {
                    saveUploadedUrls(updatedList);
                    submitWork();
                } else {
                    hideLoading();
                    showMessage(recyclerView, "部分文件上传失败，请重试");
                }
            }
        });
    }

    /**
     * Copies each uploaded file's url onto the entry with the same index, then serialises the
     * entries with Gson into a JSON array, e.g. two entries give "[{...},{...}]".
     */
    void saveUploadedUrls(List<QiNiuFileModel> fileModels) {
        if (finalScoreModel.getEntylist().size() == 1){
            finalScoreModel.getEntylist().get(0).setUrl(fileModels.get(0).getUrl());
            studentDataJson = "[" + new Gson().toJson(finalScoreModel.getEntylist().get(0)) + "]";
        }else if (finalScoreModel.getEntylist().size() == 2){
            finalScoreModel.getEntylist().get(0).setUrl(fileModels.get(0).getUrl());
            finalScoreModel.getEntylist().get(1).setUrl(fileModels.get(1).getUrl());
            studentDataJson = "["+new Gson().toJson(finalScoreModel.getEntylist().get(0))+","+new Gson().toJson(finalScoreModel.getEntylist().get(1))+"]";
        }
    }

    /**
     * Posts the homework id, class id and serialised entries; it must run after saveUploadedUrls
     * so that studentDataJson is filled. A failure hides the progress and shows the server's
     * message.
     */
    private void submitWork() {
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "homework/scan_entry")
                .with(this)
                .addParams("id", homeworkId)
                .addParams("class_id",classId)
                .addParams("student_data", studentDataJson)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        handleUploadSuccess(result);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        hideLoading();
                        showMessage(recyclerView, result.getMsg());
                    }
                });
    }

    /**
     * Resets the top bar, clears the three shared ListHolder lists, posts an EventMessage with
     * code 2003 to EventBus subscribers and closes this screen.
     */
    public void handleUploadSuccess(ws_ret result) {
        hideLoading();
        showMessage(recyclerView, "上传成功");
        setupTopBar(0);
        ListHolder.firstList.clear();
        ListHolder.secondList.clear();
        ListHolder.thirdList.clear();
        EventBus.getDefault().post(new EventMessage(2003, null));
        finish();
    }
}
