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
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaoNeiDetailsModel;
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
 * 校内通知的全部 / 未读人员（教职工，按首字母分组）；未读时可一键提醒。
 * is_remind 为 -100 时显示全部人员。
 */
@EActivity(R.layout.activity_unread_list)
public class UnReadContactActivity extends BaseActivity {
    private static final int ALL_MEMBERS = -100;

    @ViewById(R.id.unread_list_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.unread_list_remind)
    TextView remindButton;

    private int isRemind;
    private int noticeId;
    /** Rows: a String is a letter header, a DetailEntity a teacher. */
    private List<Object> rows = new ArrayList<>();

    @AfterViews
    void init() {
        XiaoNeiDetailsModel.UnreadEntity unread = (XiaoNeiDetailsModel.UnreadEntity) getIntent().getSerializableExtra("unreadList");
        isRemind = getIntent().getIntExtra("is_remind", 0);
        noticeId = getIntent().getIntExtra("noticep_id", 0);
        boolean all = isRemind == ALL_MEMBERS;
        setCenterTitle(all ? "全部人员" : "未读人员");

        List<XiaoNeiDetailsModel.UnreadEntity.ListEntity> groups = unread == null ? null : (all ? unread.getAll_list() : unread.getList());
        if (groups != null) {
            for (XiaoNeiDetailsModel.UnreadEntity.ListEntity group : groups) {
                rows.add(group.getFirst_letter());
                if (group.getDetail() != null) {
                    rows.addAll(group.getDetail());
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
                XiaoNeiDetailsModel.UnreadEntity.ListEntity.DetailEntity teacher = (XiaoNeiDetailsModel.UnreadEntity.ListEntity.DetailEntity) row;
                TextView nameView = (TextView) holder.getView(R.id.item_unread_user_name);
                SimpleDraweeView iconView = (SimpleDraweeView) holder.getView(R.id.item_unread_user_icon);
                nameView.setText(teacher.getTeacher_name());
                Utils.loadAvatarWithSize(UnReadContactActivity.this, teacher.getTeacher_name(), teacher.getSex() + "", iconView, teacher.getAvatar(), 12);
            }

            @Override
            protected int getViewType(int position) {
                return rows.get(position) instanceof String ? R.layout.header_item : R.layout.item_unread_user;
            }
        });

        if (all) {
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
        RequestFactory.createRoutedRequest(this, "12/", "noticet/remind").with(this)
                .addHeader("k12av", "1.1")
                .addParams("noticet_id", String.valueOf(noticeId))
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
