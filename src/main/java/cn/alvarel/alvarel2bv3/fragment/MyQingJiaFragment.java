/*
 * Shows the user's leave requests in a pull-to-refresh list that loads pages by cursor, with
 * actions on each row to revoke, edit or cancel a leave. After the activity is created, a refresh
 * is scheduled and the refresh listener is installed; both refresh and load-more go through
 * loadList, whose callback fills the shared items list and advances the lastId cursor, then
 * refreshAdapter binds each row through bindItem and bindOperateButtons. Row actions either call
 * the delete endpoint and patch the row in place, or open another screen. Certain EventBus
 * messages trigger the same refresh.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.CancleLeaveActivity_;
import cn.alvarel.alvarel2bv3.activity.LeavePublishActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LeavePublishModel;
import cn.alvarel.alvarel2bv3.response.MyQingJiaModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QingJiaReplyModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：请假fragment
 */

@EFragment(R.layout.fragment_myqingjia_list)
public class MyQingJiaFragment extends BaseLazyFragment {

    /**
     * The three view fields are assigned by the MyQingJiaFragment_ subclass in onViewChanged and
     * set back to null in onDestroyView, so they can be used only while the view exists.
     */
    @ViewById(R.id.myqingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.myqingjia_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.myqingjia_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;
    /**
     * Backing list for the adapter, which reads it directly, so every change here must be followed
     * by a notify call on the adapter.
     */
    private List<MyQingJiaModel.ListEntity> items = new ArrayList<>();
    /**
     * Paging cursor: 0 asks for the first page, onNoData sets -1 to mean no further pages, and any
     * other value is the last_id returned with the previous page.
     */
    private int lastId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so receiverEventBus gets messages for the
        // whole fragment lifetime, including while the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retry behaviour for the error and empty states is wired through base-class helpers
        // against the same refresh layout.
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无请假");
        // Starts in the content state so no empty or error page flashes before the first response
        // arrives.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        onFirstHidden();
    }

    private void onFirstHidden() {
        // The delayed autoRefresh runs after the listener below is already installed, so the first
        // load goes through onRefresh and loadList(2).
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more starts enabled, and onAfter turns it on or off after each response depending
        // on lastId.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadList(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadList(3);
            }
        });
    }

    // loadType 3 loads the next page, anything else reloads from the start
    public void loadList(final int loadType) {
        // A refresh drops the cursor so the first page comes back; for example, after pages ending
        // at last_id 42, a pull-to-refresh sends last_id=0 again.
        if (loadType != 3) {
            lastId = 0;
        }
        // The current cursor is sent as last_id together with paging_type 2; the response goes to
        // the NormalCallBack below.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "manage/leave/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("paging_type", "2")
                .build()
                .execute(new NormalCallBack<BaseModel<MyQingJiaModel>>() {

                    @Override
                    public void onSuccess(BaseModel<MyQingJiaModel> data) {
                        handleListData(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Only the indicator that was started is stopped: load-more for type 3,
                        // pull-to-refresh for any other type.
                        if (loadType == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        // A cursor of -1 (set in onNoData) disables further load-more; any other
                        // cursor, including one just set by handleListData, keeps it enabled.
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // A failed refresh clears the list and shows the error page, while a
                        // failed load-more keeps the rows already shown and only shows the
                        // message.
                        if (loadType != 3) {
                            if (items != null) items.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showSnackbar(recyclerView, result.getMsg());
                        }
                    }

                    // On refresh the list is cleared before new rows are added so pages don't
                    // stack; on load-more rows are appended. For example, a first page of 10 rows
                    // with last_id 42 leaves 10 items, and the next load-more sends last_id=42 and
                    // appends after them.
                    public void handleListData(final BaseModel<MyQingJiaModel> result) {
                        if (loadType != 3) {
                            items.clear();
                            // Switches back from an error or empty page left over from an earlier
                            // failed or empty response.
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        items.addAll(result.getData().getList());
                        // The cursor is replaced with the server's pagination value, which is what
                        // the next load-more will send.
                        lastId = result.getData().getPagenation().getLast_id();
                        refreshAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                        // Marks the end of the data so onAfter keeps load-more off.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        // An empty refresh clears the list and shows the empty page, while an
                        // empty load-more keeps the current rows.
                        if (loadType != 3) {
                            if (items != null) items.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * The adapter is built lazily on the first successful load and then reused. After that, data
     * changes only need notifyDataSetChanged because the adapter reads items directly.
     */
    private void refreshAdapter() {
        if (null == adapter) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(final BaseViewHolder holder, final int position) {
                    // Each row is bound in two passes: content first, then the action buttons for
                    // the row's status.
                    MyQingJiaFragment.this.bindItem(holder, items.get(position));
                    bindOperateButtons(holder, items.get(position), position);
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected int getViewType(int position) {
                    // Every row uses the same layout, so the layout id also serves as the single
                    // view type.
                    return R.layout.item_myqingjia_fragment;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses which action buttons to show from the row's status and end time. operateType records
     * the choice so the click listener, which captures it, runs the matching action.
     */
    private void bindOperateButtons(BaseViewHolder holder, final MyQingJiaModel.ListEntity entity, final int position) {
        LinearLayout operate1Layout = (LinearLayout) holder.getView(R.id.item_myqingjia_operate_1);
        IconTextView operate1Icon = (IconTextView) holder.getView(R.id.operate1_icon);
        TextView operate1Text = (TextView) holder.getView(R.id.operate1_text);
        LinearLayout operate2Layout = (LinearLayout) holder.getView(R.id.item_myqingjia_operate_2);
        IconTextView operate2Icon = (IconTextView) holder.getView(R.id.operate2_icon);
        TextView operate2Text = (TextView) holder.getView(R.id.operate2_text);
        View operateLine = holder.getView(R.id.item_myqingjia_operate_line);
        View topOperateLine = holder.getView(R.id.top_operate_line);
        LinearLayout operateLayout = (LinearLayout) holder.getView(R.id.item_myqingjia_operate);

        final int operateType;
        // Status 1 shows both buttons: operate1 revokes through a confirm dialog, operate2 opens
        // the edit screen.
        if (entity.getStatus() == 1) {//可以撤销或编辑
            operateLayout.setVisibility(View.VISIBLE);
            topOperateLine.setVisibility(View.VISIBLE);
            operate1Layout.setVisibility(View.VISIBLE);
            operate2Layout.setVisibility(View.VISIBLE);
            operateLine.setVisibility(View.VISIBLE);
            operate2Icon.setText(getString(R.string.icon_edit));
            operate2Text.setText("编辑");
            operate1Icon.setText(getString(R.string.icon_lianxi_undo));
            operate1Text.setText("撤销");
            operateType = 1;
        } else if ((entity.getStatus() == 2 || entity.getStatus() == 4) && System.currentTimeMillis() / 1000 < entity.getEnd_time()) {//可以销假
            operateLayout.setVisibility(View.VISIBLE);
            topOperateLine.setVisibility(View.VISIBLE);
            operate1Layout.setVisibility(View.VISIBLE);
            operate2Layout.setVisibility(View.GONE);
            operateLine.setVisibility(View.GONE);
            operate1Icon.setText(getString(R.string.icon_xiaojia));
            operate1Text.setText("销假");
            operateType = 2;
        } else {//无操作
            operateLayout.setVisibility(View.GONE);
            operateLine.setVisibility(View.GONE);
            operateType = 0;
        }
        // A listener is attached only when the button is visible, so hidden buttons get no new
        // listener during this bind.
        if (operate1Layout.getVisibility() == View.VISIBLE) {
            operate1Layout.setClickable(true);
            operate1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operateType == 1) {
                        confirmCancel(entity, position);
                    } else if (operateType == 2) {
                        openCancelLeave(entity);
                    }
                }
            });
        }
        if (operate2Layout.getVisibility() == View.VISIBLE) {
            operate2Layout.setClickable(true);
            operate2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editLeave(entity);
                }
            });
        }
    }

    /**
     * Nothing is deleted until the user presses the positive button, which calls deleteLeave with
     * the row's position.
     */
    private void confirmCancel(final MyQingJiaModel.ListEntity entity, final int position) {
        MessageDialog.builder(getActivity())
                .setMessage("确认撤销本次请假？")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLeave(entity, position);
                    }
                }).create().show();
    }

    private void deleteLeave(final MyQingJiaModel.ListEntity entity, final int position) {
        // The waiting indicator shown here is dismissed in onAfter.
        showWaiting();
        RequestFactory.createRoutedRequest(getActivity(), "manage/leave/del", "manage/leave/del")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("manage_leave_id", String.valueOf(entity.getManage_leave_id()))
                .addParams("type", "0")
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret data) {
                        onDeleteSuccess(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showSnackbar(recyclerView, result.getMsg());
                    }

                    public void onDeleteSuccess(final ws_ret result) {
                        showSnackbar(recyclerView, "撤销成功");
                        // Instead of reloading, the row is marked status 0 and redrawn, which
                        // hides its action bar. The size check skips the update if the list has
                        // become shorter than the stored position since the dialog opened.
                        if (items.size() > position) {
                            items.get(position).setStatus(0);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
    }

    private void openCancelLeave(MyQingJiaModel.ListEntity entity) {
        // The API gives times in seconds and the next screen takes milliseconds. The L suffix
        // forces long multiplication; for example, 1,000 s becomes 1,000,000 ms.
        CancleLeaveActivity_.intentBuilder(this)
                .extra("beginTime", entity.getBegin_time() * 1000L)
                .extra("endTime", entity.getEnd_time() * 1000L)
                .extra("id", String.valueOf(entity.getManage_leave_id())).start();
    }

    private void editLeave(MyQingJiaModel.ListEntity entity) {
        openLeavePublish(entity);
    }

    /**
     * Copies the row's fields into a LeavePublishModel so the publish screen opens pre-filled for
     * editing this leave, with its id set and times converted from seconds to milliseconds.
     */
    private void openLeavePublish(MyQingJiaModel.ListEntity entity) {
        LeavePublishModel model = new LeavePublishModel();
        model.setPhoneNumber(entity.getMobile());
        model.setShenHeRenName(entity.getAuditor_teacher_name());
        model.setShenHeRenId(String.valueOf(entity.getAuditor_teacher_id()));
        model.setId(entity.getManage_leave_id());
        model.setLeaveReason(entity.getRemark());
        model.setEndTime(entity.getEnd_time() * 1000L);
        model.setStartTime(entity.getBegin_time() * 1000L);

        LeavePublishActivity_.intentBuilder(getActivity()).extra("model", model).start();
    }

    /**
     * Fills the row's text and badges. Only the first entry of reply_list is shown, and the
     * approval block is hidden when the list is null or empty.
     */
    private void bindItem(BaseViewHolder holder, final MyQingJiaModel.ListEntity entity) {
        LinearLayout approveRootLayout = (LinearLayout) holder.getView(R.id.myqingjia_approve_root);
        if (entity.getReply_list() == null || entity.getReply_list().size() == 0) {
            approveRootLayout.setVisibility(View.GONE);
        } else {
            approveRootLayout.setVisibility(View.VISIBLE);
            QingJiaReplyModel model = entity.getReply_list().get(0);
            TextView myqingjia_approve_name = (TextView) holder.getView(R.id.myqingjia_approve_name);
            TextView myqingjia_approve_time = (TextView) holder.getView(R.id.myqingjia_approve_time);
            TextView myqingjia_approve_tips = (TextView) holder.getView(R.id.myqingjia_approve_tips);
            SimpleDraweeView myqingjia_icon = (SimpleDraweeView) holder.getView(R.id.myqingjia_icon);
            myqingjia_approve_name.setText(model.getTeacher_name());
            myqingjia_approve_time.setText(formatTime(model.getReply_time()));
            myqingjia_approve_tips.setText(model.getRemark());
            // The sex value is turned into a string by concatenation before it is passed to the
            // avatar loader.
            Utils.loadAvatarWithSize(getActivity(), model.getTeacher_name(), model.getSex() + "", myqingjia_icon, model.getTeacher_avatar(), 14);
        }

        RoundFillTextView roundFillTextView_cancel = (RoundFillTextView) holder.getView(R.id.item_xiaojia_icon);
        TextView itemcancel = (TextView) holder.getView(R.id.item_xiaojia);
        // Only status 5 shows the cancel-leave badge and its cancel_time. The views are hidden
        // again for other statuses because holders are reused across rows.
        if (entity.getStatus() != 5) {
            roundFillTextView_cancel.setVisibility(View.GONE);
            itemcancel.setVisibility(View.GONE);
        } else {
            roundFillTextView_cancel.setVisibility(View.VISIBLE);
            itemcancel.setVisibility(View.VISIBLE);
            roundFillTextView_cancel.setData("销假", R.color._eda519, Utils.dpToPx(getActivity(), 8.0F));
            itemcancel.setText(formatTime(entity.getCancel_time()));
        }
        RoundFillTextView roundFillTextView_state = (RoundFillTextView) holder.getView(R.id.item_state);
        // Element 0 of the style array is the label and element 1 is a colour string parsed by
        // Color.parseColor.
        roundFillTextView_state.setDataByQingJiaState(XiaoWuListActivity.StatusStyles.getConditionalStatusStyle(entity.getStatus())[0], Color.parseColor(XiaoWuListActivity.StatusStyles.getConditionalStatusStyle(entity.getStatus())[1]));

        RoundFillTextView kaishi_icon = (RoundFillTextView) holder.getView(R.id.item_kaishi_icon);
        TextView kaishi = (TextView) holder.getView(R.id.item_kaishi);
        kaishi_icon.setData("开始", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
        kaishi.setText(formatTime(entity.getBegin_time()));

        RoundFillTextView jieshu_icon = (RoundFillTextView) holder.getView(R.id.item_jieshu_icon);
        TextView jieshu = (TextView) holder.getView(R.id.item_jieshu);
        jieshu_icon.setData("结束", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
        jieshu.setText(formatTime(entity.getEnd_time()));

        TextView reason = (TextView) holder.getView(R.id.item_reason);
        // Reason and approver lines are hidden when their text is null or empty, so no empty label
        // is left behind.
        if (TextUtils.isEmpty(entity.getRemark())) {
            reason.setVisibility(View.GONE);
        } else {
            reason.setVisibility(View.VISIBLE);
            reason.setText("请假事由：" + entity.getRemark());
        }

        TextView approve = (TextView) holder.getView(R.id.item_approve);
        if (TextUtils.isEmpty(entity.getAuditor_teacher_name())) {
            approve.setVisibility(View.GONE);
        } else {
            approve.setVisibility(View.VISIBLE);
            approve.setText("审核人 ：" + entity.getAuditor_teacher_name());
        }

    }

    /**
     * Returns the subclass with an empty arguments Bundle, because that subclass is the one that
     * binds the view fields.
     */
    public static MyQingJiaFragment_ newInstance() {
        Bundle args = new Bundle();
        MyQingJiaFragment_ fragment = new MyQingJiaFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The input is in seconds; multiplying by 1000 (in long arithmetic, since time is long) gives
     * milliseconds for Date. For example, 3600 becomes 3,600,000 ms, one hour after the epoch,
     * formatted in the device's default time zone.
     */
    private static String formatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return simpleDateFormat.format(new Date(time * 1000));
    }

    /**
     * Runs on the main thread because it touches the refresh layout. All three handled codes
     * trigger the same refresh, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 300001) {
            refreshLayout.autoRefresh();
        } else if(message.getCode() == 300002) {
            refreshLayout.autoRefresh();
        } else if(message.getCode() == 300003) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The lazy hooks are empty; loading is started from onActivityCreated instead.
     */
    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected void onLazyResume() {
    }

    @Override
    protected void onLazyPause() {
    }
}
