/*
 * Composes and publishes a personal growth record made of text, up to nine photos, one sub-tag and
 * a set of students. The icon clicks start pickers for result with request codes 1 (photos), 2
 * (students) and 3 (tag), and onActivityResult folds each answer into the fields. The publish
 * button validates content, tag and students in that order. With photos attached it first uploads
 * each one and publishes only if all of them succeed; otherwise it posts directly. A successful
 * post closes the activity.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CzjlBiaoQianModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_czjl_fabu)
public class ChengZhangJiLuFaBuActivity extends BaseActivity {

    @ViewById(R.id.rv_list)
    RecyclerView recyclerView;
    @ViewById(R.id.tv_num)
    TextView countText;
    @ViewById(R.id.tvBiaoQian)
    TextView tagText;
    @ViewById(R.id.biaoqian_icon)
    IconTextView tagIcon;
    @ViewById(R.id.tv_num_icon)
    IconTextView countIcon;
    @ViewById(R.id.etInput)
    EditText inputEdit;
    /**
     * Comma-joined upload keys sent as "pics", or empty when no photos are attached.
     */
    private String picUrls = "";
    /**
     * Raw selection string returned by the student picker; it is sent back to that picker on the
     * next visit, and an empty value blocks publishing.
     */
    private String stuId = "";
    private String content = "";
    /**
     * Flattened, comma-separated student ids derived from stuId and sent as "student_id".
     */
    private String studentIds = "";
    private String subLabelTitle = "";
    /**
     * Stays 0 until a tag is picked; becomes -1 if the tag result lacks the extra.
     */
    private int subLabelId;
    private int subLabelPos;
    /**
     * Local file paths shown in the grid; their count caps further picks so the total stays at
     * nine.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Replaced in initData by the "mList" extra and forwarded unchanged to the tag picker.
     */
    private List<CzjlBiaoQianModel.ListEntity> mList = new ArrayList<>();
    /**
     * Rebuilt on each upload attempt; its keys become picUrls.
     */
    private List<QiNiuFileModel> uploadFiles;

    @AfterViews
    void initData() {
        // Requires the launching intent to carry extras, since getExtras() is dereferenced
        // directly.
        mList = (List<CzjlBiaoQianModel.ListEntity>) getIntent().getExtras().getSerializable("mList");
        initTopBar();
        initRecyclerView();
    }

    private void initTopBar() {
        setCenterTitle("个性成长记录");
        setLeftIcon(getResources().getString(R.string.icon_cancel));
        setRightIcon("发布");
    }

    /**
     * Returns null when the file cannot be opened; the stack trace is printed and the image is
     * simply left blank.
     */
    public static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bitmap;
    }

    /**
     * 初始化图片控件
     */
    private void initRecyclerView() {
        // Three-column grid with 15-unit spacing between the thumbnails.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(15);
        recyclerView.addItemDecoration(decoration);
        adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, final int i) {
                ImageView img = (ImageView) holder.getView(R.id.img);
                ImageView delImg = (ImageView) holder.getView(R.id.img_del);
                img.setImageBitmap(decodeBitmap(photoPaths.get(i)));
                // Removes by the position bound at this time, then refreshes the whole list so
                // every remaining item rebinds with its new index.
                delImg.setOnClickListener(view -> {
                    photoPaths.remove(i);
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public int getItemCount() {
                return photoPaths.size();
            }

            @Override
            protected int getViewType(int i) {
                return R.layout.item_czjlfabu_img;
            }
        };
        recyclerView.setAdapter(adapter);
        // A tap opens the pager over the full path list, starting at the tapped index.
        adapter.setItemClickListener((OnItemClickListener) i -> openPhotoPager(photoPaths, i));
    }


    private void openPhotoPager(List<String> photos,int position) {
        PhotoPagerActivity_.intent(this).extra("files", (Serializable) photos).extra("position", position).start();
    }

    /**
     * 选择照片
     */
    private void openPhotoPicker() {
        // Limits the picker to the remaining slots, e.g. with 4 photos chosen it allows 5 more.
        PhotoPickerActivity_.intent(this).extra("MAX_COUNT", 9 - photoPaths.size()).startForResult(1);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave all state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: //选择照片
                    if (data != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // Appends, so repeated picks accumulate instead of replacing earlier
                        // photos.
                        photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2: //选择学生
                    stuId = data.getStringExtra("stuId");
                    int stuNum = 0;
                    // Groups are split on a literal dot, ids inside each group on commas. For
                    // example "a,b.c" gives groups "a,b" and "c", stuNum 2+1=3 and studentIds
                    // "a,b,c" once the trailing comma is cut; empty groups are skipped.
                    String[] cla_stu = stuId.split("\\.");
                    // the id list is rebuilt from the latest selection
                    studentIds = "";
                    for (int i = 0; i < cla_stu.length; i++) {
                        if (!TextUtils.isEmpty(cla_stu[i])) {
                            stuNum += cla_stu[i].split(",").length;
                            for (int j = 0; j < cla_stu[i].split(",").length; j++) {
                                studentIds += cla_stu[i].split(",")[j] + ",";
                            }
                        }
                    }
                    if (studentIds.length() > 0) {
                        studentIds = studentIds.substring(0, studentIds.length() - 1);
                    }
                    updateCountView(stuNum);
                    break;
                case 3://选择子标签
                    // The tag position and id are kept so the tag picker can be reopened with the
                    // same values.
                    subLabelId = data.getIntExtra("sub_label_id", -1);
                    subLabelTitle = data.getStringExtra("sub_label_title");
                    subLabelPos = data.getIntExtra("sub_label_poss", -1);
                    updateTagView();
                    break;
            }
        }
    }

    private void updateTagView() {
        tagText.setText(subLabelTitle);
        tagText.setTextColor(getResources().getColor(R.color._D63E3E));
        tagIcon.setTextColor(getResources().getColor(R.color._D63E3E));
    }

    @SuppressLint("SetTextI18n")
    private void updateCountView(int stuNum) {
        countText.setText(stuNum + "人");
        countText.setTextColor(getResources().getColor(R.color._007AFF));
        countIcon.setTextColor(getResources().getColor(R.color._007AFF));
    }

    private void showMessageDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton("确认", (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();
        alertDialog.show();
    }


    /**
     * Request codes passed here match the cases in onActivityResult.
     */
    @Click({R.id.iconImg, R.id.iconBiaoqian, R.id.iconstudent, R.id.topbar_right_icon})
    void onClick5(View view) {
        switch (view.getId()) {
            case R.id.iconImg:
                openPhotoPicker();
                break;
            case R.id.iconstudent:
                CZJLStudentListActivity_.intentBuilder(this).extra("stuId", stuId).startForResult(2);
                break;
            case R.id.iconBiaoqian:
                ChengzhangBiaoqianActivity_.intent(this).extra("mList", (Serializable) mList).extra("sub_label_poss", subLabelPos).extra("sub_label_id", subLabelId).startForResult(3);
                break;
            case R.id.topbar_right_icon:
                // Only the first failing check is shown. The tag check uses the title, not the id,
                // and whether photos exist decides between uploading first and posting directly.
                content = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showMessageDialog("个性发展记录内容不能为空");
                } else if (TextUtils.isEmpty(subLabelTitle)) {
                    showMessageDialog("请为您的个性发展记录添加标签!");
                } else if (TextUtils.isEmpty(stuId)) {
                    showMessageDialog("请选择学生!");
                } else if (photoPaths.size() != 0) {
                    uploadImagesThenPublish();
                } else {
                    publish();
                }
                break;
        }

    }

    /**
     * 上传图片成功后发布微博
     */
    private void uploadImagesThenPublish() {
        // Each photo gets a fresh key from Utils.buildOssKey with every status flag cleared, so a
        // retry after a failure uploads under new keys.
        uploadFiles = new ArrayList<>();
        for (int i = 0; i < photoPaths.size(); i++) {
            QiNiuFileModel mFiles = new QiNiuFileModel();
            mFiles.setFrom(0);
            mFiles.setType(Utils.TYPE.IMG);
            mFiles.setPath(photoPaths.get(i));
            mFiles.setHasConnected(false);// 是否联网标志
            mFiles.setIsuploaded(false);// 是否上传标志
            mFiles.setSuccessed(false);// 是否成功标志
            mFiles.setUrl(Utils.buildOssKey(this, Utils.TYPE.IMG));
            mFiles.setFileHZ("jpg");
            uploadFiles.add(mFiles);
        }

        // Publishing happens only if every file succeeded; otherwise loading is hidden and nothing
        // is posted.
        Utils.uploadFiles(uploadFiles, null, successed -> {
            if (Utils.allSuccessed(successed)) {
                publish();
            } else {
                hideLoading();
                showMessage(recyclerView, "部分文件上传失败，请重试");
            }
        });

    }

    /**
     * Joins the upload keys, e.g. k1 and k2 give "k1,k2"; returns null when nothing was prepared.
     */
    private String joinUploadedUrls() {
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return null;
        }
        StringBuffer sbUrls = new StringBuffer();
        for (int i = 0; i < uploadFiles.size(); i++) {
            sbUrls.append(uploadFiles.get(i).getUrl());
            sbUrls.append(",");
        }
        return sbUrls.substring(0, sbUrls.length() - 1);
    }

    /**
     * 发布微博
     */
    private void publish() {
        // The progress shown here is hidden in onAfter.
        showProgress("", "提交中...");
        // With no photos left, an empty string is sent and any earlier uploadFiles list is not
        // consulted.
        picUrls = photoPaths.size() != 0 ? joinUploadedUrls() : "";
        // The tag id is sent as a decimal string, and the student list is the flattened form built
        // in onActivityResult.
        RequestFactory.createRoutedRequest(this, "13/", "micro_blog_new/batch_publish")
                .addHeader("k12av", "1.1")
                .addParams("content", content)
                .addParams("sub_label_id", String.valueOf(subLabelId))
                .addParams("pics", picUrls)
                .addParams("student_id", studentIds)
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {
                    @Override
                    public void onSuccess(BaseModel<ws_ret> obj) {
                        handleSuccess(obj);
                    }

                    @Override
                    public void onFail(ws_ret obj) {
                        showMessage(recyclerView, obj.getMsg());
                    }

                    public void handleSuccess(BaseModel<ws_ret> ws_retBaseModel) {
                        // On success the activity closes without returning a result to its caller.
                        finish();
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showMessage(recyclerView, ret.getMsg());
                    }
                });
    }
}
