/*
 * Loads one notice by the id passed in the launching intent and shows its author, title, target
 * objects, display period and, for publish type 2, a picture. initViews reads the extras and calls
 * loadDetail. The load callback stores the result in notice and calls bindNotice to fill the
 * views. The delete button opens a dialog, and every path through it ends in deleteNotice. A
 * successful delete returns RESULT_OK and closes the screen. The notice, noticeId, classId and
 * publishType fields are shared between loading, binding and the dialogs.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCardListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DeletClassCardDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 公告详情
 */
@EActivity(R.layout.activity_gonggao_detail)
public class GongGaoDetailActivity extends BaseActivity {
    @ViewById(R.id.lianxi_index_mv)
    MultiStateView multiStateView;

    @ViewById(R.id.sdv_head_view)
    SimpleDraweeView headView;

    @ViewById(R.id.sdv_content_img)
    SimpleDraweeView contentImageView;

    @ViewById(R.id.tv_user_name)
    TextView userNameView;

    @ViewById(R.id.tv_delet_btn)
    TextView deleteView;

    @ViewById(R.id.tv_content)
    TextView contentView;

    @ViewById(R.id.tv_time)
    TextView timeView;

    @ViewById(R.id.tv_class_name)
    TextView classNameView;

    /**
     * Stays null until the detail load succeeds; bindNotice and both delete dialogs read it.
     */
    private ClassCardListModel.ListBean notice;

    private String classId;

    /**
     * Stays -1 when the notice_id extra is absent, and is sent as its decimal text, so 42 is sent
     * as "42".
     */
    private int noticeId = -1;

    /**
     * Forwarded to every delete dialog, and checked in bindNotice, where only the value 2 can show
     * a picture; stays -1 when the extra is missing.
     */
    private int publishType = -1;


    @AfterViews
    void initViews() {
        setCenterTitle("公告详情");
        // The screen starts in the content state, and the load callbacks later switch it to error
        // or empty.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The listener reads noticeId, classId and publishType only when clicked, so attaching it
        // before the extras are read below still uses the loaded values.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeletClassCardDialog dialog = new DeletClassCardDialog(GongGaoDetailActivity.this) {
                    @Override
                    public void onDeleteClassClick() {
                        super.onDeleteClassClick();

                        deleteNotice(noticeId + "", classId);
                    }

                    @Override
                    public void onDeleteAllClick() {
                        // With a class id and more than one target object, a second dialog opens
                        // with an empty class id. For example, class id "5" with 3 objects opens
                        // that dialog with size 3. Otherwise the notice is deleted at once, with
                        // no class filter.
                        if (!TextUtils.isEmpty(classId) && notice.getObject().size() != 1) {
                            showDeleteDialog(noticeId + "", "", notice.getObject().size());
                        } else {
                            deleteNotice(noticeId + "", "");
                        }
                    }
                };
                dialog.show();
                // setData runs after show and passes the current class id, publish type and number
                // of target objects.
                dialog.setData(classId, publishType, notice.getObject().size());

            }
        });
        noticeId = getIntent().getIntExtra("notice_id", -1);
        publishType = getIntent().getIntExtra("publish_type", -1);
        classId = getIntent().getStringExtra("class_id");

        loadDetail(noticeId + "");
    }

    /**
     * 加载详情
     */
    private void loadDetail(String noticeId) {
        // The detail request goes through route 28/ with header k12av 1.1, and on success its data
        // field becomes the notice.
        RequestFactory.createRoutedRequestNoConvert(this,
                "28/",
                "classcard/notice/details")
                .addHeader("k12av", "1.1")
                .addParams("notice_id", noticeId)
                .build()
                .execute(new NormalCallBack<BaseModel<ClassCardListModel.ListBean>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassCardListModel.ListBean> data) {
                        handleDetail(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        super.onNoData(error);
                        // No data switches to the empty state, and bindNotice is not reached.
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    public void handleDetail(BaseModel<ClassCardListModel.ListBean> model) {
                        notice = model.getData();

                        bindNotice();
                    }
                });
    }


    /**
     * 删除公告
     */
    private void deleteNotice(String noticeId, String classId) {
        // The routed delete request is built first so that class_id can be added only when it is
        // non-empty.
        OkHttpRequest.Builder builder =
                RequestFactory.createRoutedRequest(this,
                        "28/",
                        "classcard/notice/del");
        // An empty class id, as sent on the delete-all path, leaves class_id out of the request
        // entirely.
        if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("notice_id", noticeId)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret data) {
                        handleDeleted(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // On failure the server message is shown as a toast, and the screen stays
                        // open.
                        ToastUtils.show(multiStateView, error.getMsg());
                    }

                    public void handleDeleted(ws_ret result) {
                        Intent intent = new Intent();
                        // RESULT_OK with an empty intent tells the caller the notice was removed,
                        // and finish then closes the detail screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(final String noticeId, final String classId, int size) {
        // In this second dialog both choices call deleteNotice with the same id and class id, so
        // either one sends the same request.
        final DeletClassCardDialog dialog = new DeletClassCardDialog(
                GongGaoDetailActivity.this) {
            @Override
            public void onDeleteClassClick() {
                super.onDeleteClassClick();

                deleteNotice(noticeId, classId);
            }

            @Override
            public void onDeleteAllClick() {
                deleteNotice(noticeId, classId);
            }
        };
        dialog.show();
        dialog.setData(classId, publishType, size);
    }

    /**
     * 绑定数据
     **/
    private void bindNotice() {
        // The delete button is shown only when power equals 1, and is removed from the layout
        // otherwise.
        deleteView.setVisibility(notice.getPower() == 1 ? View.VISIBLE : View.GONE);

        userNameView.setText(notice.getTeacher_name());
        contentView.setText(notice.getTitle());
        // The string form of each target object is joined with a middle dot, so two objects A and
        // B read as A·B.
        String className = TextUtils.join("·", notice.getObject());
        classNameView.setText(className);
        //头像
        Utils.loadAvatar(this, notice.getTeacher_name(), Utils.getUserInfo(this).getDetails().getSex() + "", headView, notice.getAvatar());

        // When both times are "0" the fixed text is shown. Otherwise both strings are parsed as
        // longs and formatted as start-end, so non-numeric text throws here.
        timeView.setText((notice.getStart_time().equals("0") && notice.getEnd_time().equals("0")) ? "一直显示" :
                Utils.formatDateTime(Long.valueOf(notice.getStart_time())) + "-" + Utils.formatDateTime(Long.valueOf(notice.getEnd_time())));

        // The picture is hidden first, so it stays hidden unless the check below passes.
        contentImageView.setVisibility(View.GONE);
        // The picture is shown only for publish type 2 with a non-empty picture key.
        if (publishType == 2 && !TextUtils.isEmpty(notice.getPic_key())) {
            int width = Utils.getScreenWidth(this);
            ViewGroup.LayoutParams params = contentImageView.getLayoutParams();
            params.width = width;
            // The height is half the screen width, so a 1080-pixel-wide screen gives 1080 by 540,
            // and the image URL asks for those sizes.
            params.height = width / 2;
            contentImageView.setLayoutParams(params);
            Utils.loadImage(contentImageView, Utils.parseUri(Utils.buildImageUrl(GongGaoDetailActivity.this, notice.getPic_key(), params.width, params.height, Utils.IMGTYPE.WH)));
            contentImageView.setVisibility(View.VISIBLE);
        }

    }

}
