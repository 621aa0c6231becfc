package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 家校公告的未读家长：按班级列出未读学生、按年级列出各班已读人数；可一键提醒（is_disable 时不可提醒）。
 */
@EActivity(R.layout.activity_unread_list)
public class UnReadActivity extends BaseActivity {

    @ViewById(R.id.unread_list_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.unread_list_remind)
    TextView remindButton;

    private int isRemind;
    private int noticeId;
    /** Rows: a String is a class or grade header, the others a student or a class of a grade. */
    private List<Object> rows = new ArrayList<>();

    @AfterViews
    void init() {
        JiaXiaoDetailsModel.UnreadEntity unread = (JiaXiaoDetailsModel.UnreadEntity) getIntent().getSerializableExtra("unread");
        isRemind = getIntent().getIntExtra("is_remind", 0);
        noticeId = getIntent().getIntExtra("noticep_id", 0);
        boolean disabled = getIntent().getBooleanExtra("is_disable", false);
        setCenterTitle("未读人员");

        if (unread != null && unread.getClass_list() != null) {
            for (JiaXiaoDetailsModel.UnreadEntity.ClassListEntity classEntity : unread.getClass_list()) {
                rows.add(classEntity.getClass_name());
                if (classEntity.getList() != null) {
                    rows.addAll(classEntity.getList());
                }
            }
        }
        if (unread != null && unread.getGrade_list() != null) {
            for (JiaXiaoDetailsModel.UnreadEntity.GradeListEntity gradeEntity : unread.getGrade_list()) {
                rows.add(gradeEntity.getGrade_name());
                if (gradeEntity.getList() != null) {
                    rows.addAll(gradeEntity.getList());
                }
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            public int getItemCount() {
                return rows.size();
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                Object row = rows.get(position);
                if (row instanceof String) {
                    ((TextView) holder.getItemView()).setText((String) row);
                    return;
                }
                TextView nameView = (TextView) holder.getView(R.id.item_unread_user_name);
                TextView infoView = (TextView) holder.getView(R.id.item_unread_user_info);
                SimpleDraweeView iconView = (SimpleDraweeView) holder.getView(R.id.item_unread_user_icon);
                if (row instanceof JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity) {
                    JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity student = (JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity) row;
                    iconView.setVisibility(View.VISIBLE);
                    nameView.setText(student.getStudent_name());
                    infoView.setText(student.getSequence_no());
                    Utils.loadAvatarWithSize(UnReadActivity.this, student.getStudent_name(), student.getSex() + "", iconView, student.getAvatar(), 12);
                } else {
                    JiaXiaoDetailsModel.UnreadEntity.GradeListEntity.ListEntity classCount = (JiaXiaoDetailsModel.UnreadEntity.GradeListEntity.ListEntity) row;
                    iconView.setVisibility(View.GONE);
                    nameView.setText(classCount.getClass_name());
                    infoView.setText("已读 " + classCount.getCk_num() + "/" + classCount.getAll_num());
                }
            }

            @Override
            protected int getViewType(int position) {
                return rows.get(position) instanceof String ? R.layout.header_item : R.layout.item_unread_user;
            }
        });

        if (disabled) {
            remindButton.setVisibility(View.GONE);
        } else {
            showRemindState();
        }
    }

    private void showRemindState() {
        boolean reminded = isRemind > 0;
        remindButton.setText(reminded ? "已提醒" : "一键提醒");
        remindButton.setEnabled(!reminded);
        remindButton.setBackgroundColor(getResources().getColor(reminded ? R.color.divider_color : R.color.red1));
    }

    @Click(R.id.unread_list_remind)
    void remind() {
        showWaiting();
        RequestFactory.createRoutedRequest(this, "15/", "noticep/remind").with(this)
                .addHeader("k12av", "1.1")
                .addParams("noticep_id", String.valueOf(noticeId))
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> result) {
                        isRemind = 1;
                        showRemindState();
                        setResult(RESULT_OK, new Intent().putExtra("is_remind", isRemind));
                        showMessage(recyclerView, "提醒成功");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(recyclerView, error.getMsg());
                    }
                });
    }
}
