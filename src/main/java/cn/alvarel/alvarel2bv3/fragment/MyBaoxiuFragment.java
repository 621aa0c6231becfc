/*
 * Shows the user's repair requests as a pull-to-refresh, pageable list fetched from
 * "manage/repair/list", with revoke and edit actions on entries whose status is 1. Once the
 * activity exists, the refresh layout is wired so a pull calls loadData(2) and a load-more calls
 * loadData(3), and an automatic refresh is posted 500 ms later. loadData keeps the paging cursor
 * in lastId and the rows in items, which the one list adapter reads directly; a refresh replaces
 * items while load-more appends. Revoking goes through a confirmation dialog and a delete request,
 * then patches that row in place, and EventBus messages with two specific codes start a new
 * refresh.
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
import cn.alvarel.alvarel2bv3.activity.FixPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.FixPublishModel;
import cn.alvarel.alvarel2bv3.response.MyBaoXiuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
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

@EFragment(R.layout.fragment_myqingjia_list)
public class MyBaoxiuFragment extends BaseLazyFragment {

    /**
     * Created on the first successful load in refreshAdapter and null until then, which is why the
     * fail and no-data paths check it before notifying.
     */
    private BaseAdapter adapter;

    /**
     * Backing data for the adapter, whose getItemCount and bindItem read it by position, so every
     * change must be followed by a notify call.
     */
    private List<MyBaoXiuModel.ListEntity> items = new ArrayList<>();

    @ViewById(R.id.myqingjia_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.myqingjia_mv)
    MultiStateView stateView;

    @ViewById(R.id.myqingjia_rv)
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; receiverEventBus is the subscriber method.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //只能重试刷新
        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无报修");
        // Starts in CONTENT so the first automatic refresh runs over the empty list rather than
        // over an error or empty placeholder.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        onFirstHidden();
    }

    private void onFirstHidden() {
        // The listener set below is already in place when this runnable fires half a second later,
        // so the automatic refresh reaches loadData(2) and loads page one.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Any value other than 3 is treated by loadData as a full reload.
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // 3 is the only value loadData treats as fetching the next page.
                loadData(3);
            }
        });
    }

    /**
     * Paging cursor: 0 requests the first page, a server-supplied last_id requests the page after
     * it, and -1 (set only in onNoData) marks that no further pages exist.
     */
    private int lastId = 0;

    /**
     * Type 3 appends the page after lastId; any other type resets lastId to 0 and replaces the
     * list. For example, a refresh sends last_id=0, the reply carries last_id 42, and the next
     * load-more sends 42.
     */
    public void loadData(final int loadType) {
        if (loadType != 3) {
            lastId = 0;
        }
        // The cursor travels as the last_id parameter alongside a fixed paging_type and header;
        // with(this) ties the request to this fragment.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "manage/repair/list").with(this).addHeader("k12av", "1.1").
                addParams("last_id", String.valueOf(lastId)).
                addParams("paging_type", "2").
                build().execute(new NormalCallBack<BaseModel<MyBaoXiuModel>>() {
            @Override
            public void onSuccess(BaseModel<MyBaoXiuModel> response) {
                handleSuccess(response);
            }


            @Override
            public void onAfter() {
                super.onAfter();
                // Closes whichever indicator, load-more or refresh, matches the gesture that
                // started this request.
                if (loadType == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                // Load-more stays enabled until onNoData has stored -1 in lastId.
                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }
            }

            @Override
            public void onFail(ws_ret info) {
                // A failed refresh clears the rows and shows the ERROR view, whose retry goes
                // through the refresh layout; a failed load-more keeps the rows already shown and
                // only reports the message.
                if (loadType != 3) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showSnackbar(recyclerView, info.getMsg());
                }
            }

            public void handleSuccess(BaseModel<MyBaoXiuModel> model) {
                // On a refresh the old rows are cleared before addAll so the new first page
                // replaces them, and an EMPTY or ERROR view is switched back to CONTENT.
                if (loadType != 3) {
                    items.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                items.addAll(model.getData().getList());
                // The server's pagination cursor becomes the last_id of the next load-more.
                lastId = model.getData().getPagenation().getLast_id();
                refreshAdapter();
            }

            @Override
            public void onNoData(ws_ret info) {
                super.onNoData(info);
                // -1 ends paging until the next refresh resets lastId to 0; onAfter reads it to
                // keep load-more off.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                // With no data on a refresh the list is emptied and the EMPTY view shown; on a
                // load-more the rows already loaded stay.
                if (loadType != 3) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * The first call builds the adapter and sets up the RecyclerView with a vertical layout and
     * fixed size; later calls only notify it, since the adapter reads items live.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    MyBaoxiuFragment.this.bindItem(holder, items.get(position));
                    bindOperateButtons(holder, items.get(position), position);
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected int getViewType(int position) {
                    // Every row uses the same layout.
                    return R.layout.item_mybaoxiu_fragment;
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
     * Only status 1 rows get the action bar, with operate1 as revoke and operate2 as edit; other
     * statuses hide the bar and its divider.
     */
    private void bindOperateButtons(BaseViewHolder holder, final MyBaoXiuModel.ListEntity entity, final int position) {
        LinearLayout itemOperate1 = (LinearLayout) holder.getView(R.id.item_mybaoxiu_operate_1);
        IconTextView operate1Tv = (IconTextView) holder.getView(R.id.operate1_icon);
        TextView operate1Text = (TextView) holder.getView(R.id.operate1_text);

        LinearLayout itemOperate2 = (LinearLayout) holder.getView(R.id.item_mybaoxiu_operate_2);
        IconTextView operate2Tv = (IconTextView) holder.getView(R.id.operate2_icon);
        TextView operate2Text = (TextView) holder.getView(R.id.operate2_text);

        View line = holder.getView(R.id.item_mybaoxiu_operate_line);
        View topLine = holder.getView(R.id.top_operate_line);
        LinearLayout operateLayout = (LinearLayout) holder.getView(R.id.item_mybaoxiu_operate);

        if (entity.getStatus() == 1) {
            operateLayout.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            itemOperate1.setVisibility(View.VISIBLE);
            itemOperate2.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            operate2Tv.setText(getString(R.string.icon_edit));
            operate2Text.setText("编辑");
            operate1Tv.setText(getString(R.string.icon_lianxi_undo));
            operate1Text.setText("撤销");
        } else {
            operateLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }

        // Rows are recycled, so the listeners are set again on every bind to capture this bind's
        // entity and position.
        if (itemOperate1.getVisibility() == View.VISIBLE) {
            itemOperate1.setClickable(true);
            itemOperate1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRevoke(entity, position);
                }
            });
        }

        if (itemOperate2.getVisibility() == View.VISIBLE) {
            itemOperate2.setClickable(true);
            itemOperate2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEdit(entity);
                }
            });
        }
    }

    /**
     * 撤销之前进行的确认弹框
     *
     * @param entity 列表实体
     */
    private void confirmRevoke(final MyBaoXiuModel.ListEntity entity, final int position) {
        // Only the positive button carries a listener, and it starts revoke.
        MessageDialog.builder(getActivity()).setMessage("确认撤销本次报修？").setNegativeButton("取消").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                revoke(entity, position);
            }
        }).create().show();
    }

    /**
     * 撤销
     *
     * @param entity 列表实体
     */
    private void revoke(final MyBaoXiuModel.ListEntity entity, final int position) {
        // The waiting indicator is closed in onAfter below.
        showWaiting();
        // The entry is identified to the server only by its manage_repair_id.
        RequestFactory.createRoutedRequest(getActivity(), "manage/repair/del", "manage/repair/del").with(this).addHeader("k12av", "1.1")
                .addParams("manage_repair_id", String.valueOf(entity.getManage_repair_id()))
                .build().execute(new NormalCallBack<ws_ret>() {

            @Override
            public void onSuccess(ws_ret response) {
                handleRevokeSuccess(response);
            }


            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret info) {
                showSnackbar(recyclerView, info.getMsg());
            }

            public void handleRevokeSuccess(ws_ret info) {
                showSnackbar(recyclerView, "撤销成功");
                // The position was captured at bind time; if a refresh has since shrunk the list,
                // the local update is skipped. Setting status 0 makes the next bind hide the
                // action bar and restyle the state label.
                if (items.size() > position) {
                    items.get(position).setStatus(0);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * 编辑
     *
     * @param entity 实体
     */
    private void onEdit(MyBaoXiuModel.ListEntity entity) {
        openFixPublish(entity);
    }

    /**
     * 打开报修申请编辑界面
     *
     * @param entity 实体
     */
    private void openFixPublish(MyBaoXiuModel.ListEntity entity) {
        // Copies the fields the edit screen needs into a FixPublishModel, converting the numeric
        // ids to strings, and passes it as the "model" extra.
        FixPublishModel model = new FixPublishModel();
        model.setId(String.valueOf(entity.getManage_repair_id()));
        model.setRemark(entity.getRemark());
        model.setRank(entity.getRank());
        model.setShenHeRenId(String.valueOf(entity.getAuditor_teacher_id()));
        model.setShenHeRenName(entity.getAuditor_teacher_name());
        FixPublishActivity_.intentBuilder(getActivity()).extra("model", model).start();
    }


    /**
     * 绑定item数据
     *
     * @param holder 覆用
     * @param entity item
     */
    private void bindItem(BaseViewHolder holder, MyBaoXiuModel.ListEntity entity) {
        RoundFillTextView state = (RoundFillTextView) holder.getView(R.id.item_state);
        // getStatusStyle is looked up twice for the same status: element 0 feeds the label, and
        // element 1 is a colour string parsed with Color.parseColor.
        state.setDataByQingJiaState(XiaoWuListActivity.RepairStatusStyles.getStatusStyle(entity.getStatus())[0], Color.parseColor(XiaoWuListActivity.RepairStatusStyles.getStatusStyle(entity.getStatus())[1]));

        TextView time = (TextView) holder.getView(R.id.item_time);
        time.setText(formatTime(entity.getRepair_time()));

        TextView mergency = (TextView) holder.getView(R.id.item_mergency);
        TextView reason = (TextView) holder.getView(R.id.item_reason);

        // Rank 1 hides the mergency view; any other rank shows it.
        if (entity.getRank() == 1) {
            mergency.setVisibility(View.GONE);
        } else {
            mergency.setVisibility(View.VISIBLE);
        }
        // Empty or null remarks hide the reason view instead of showing blank text.
        if (TextUtils.isEmpty(entity.getRemark())) {
            reason.setVisibility(View.GONE);
        } else {
            reason.setVisibility(View.VISIBLE);
            reason.setText(entity.getRemark());
        }

        TextView approve = (TextView) holder.getView(R.id.item_approve);
        if (TextUtils.isEmpty(entity.getAuditor_teacher_name())) {
            approve.setVisibility(View.GONE);
        } else {
            approve.setVisibility(View.VISIBLE);
            approve.setText("审核人 ：" + entity.getAuditor_teacher_name());
        }

        RecyclerView itemRv = (RecyclerView) holder.getView(R.id.item_recyclerview);
        // Each row holds a nested list of its replies.
        bindReplies(itemRv, entity.getReply_list());
    }

    /**
     * A null or empty list just hides the nested view. Otherwise each bind installs a new layout
     * manager and adapter; auto-measure lets the nested list grow to fit its content inside the
     * outer row.
     */
    private void bindReplies(RecyclerView itemRv, final List<MyBaoXiuModel.ListEntity.ReplyListEntity> replyLists) {
        if (replyLists == null || replyLists.size() == 0) {
            itemRv.setVisibility(View.GONE);
            return;
        } else {
            itemRv.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        itemRv.setLayoutManager(linearLayoutManager);
        itemRv.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                MyBaoXiuModel.ListEntity.ReplyListEntity entity = replyLists.get(position);

                TextView approveName = (TextView) holder.getView(R.id.myqingjia_approve_name);
                TextView approveTime = (TextView) holder.getView(R.id.myqingjia_approve_time);
                TextView approveContent = (TextView) holder.getView(R.id.myqingjia_approve_tips);
                SimpleDraweeView avatar = (SimpleDraweeView) holder.getView(R.id.myqingjia_icon);

                approveName.setText(entity.getTeacher_name());
                // reply_time is turned into a long for formatTime, which expects seconds.
                approveTime.setText(formatTime(Long.valueOf(entity.getReply_time())));

                approveContent.setText(entity.getRemark());

                // Sex is passed as a string, and 14 is the size argument.
                Utils.loadAvatarWithSize(getActivity(), entity.getTeacher_name(), entity.getSex() + "", avatar, entity.getTeacher_avatar(), 14);
            }

            @Override
            public int getItemCount() {
                return replyLists.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_baoxiu_reply;
            }
        });
    }

    /**
     * Returns the subclass because it is the one that binds the views; the bundle is empty.
     */
    public static MyBaoxiuFragment_ newInstance() {
        Bundle args = new Bundle();
        MyBaoxiuFragment_ fragment = new MyBaoxiuFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The lazy hooks are intentionally empty here; loading starts from onActivityCreated instead.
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

    /**
     * Takes seconds since the epoch: time × 1000 gives milliseconds, so 60 becomes new
     * Date(60000). The result uses the device's default time zone, and a new formatter is built on
     * each call.
     */
    private static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return format.format(new Date(time * 1000));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        // Either code starts a full refresh, which resets lastId to 0 and reloads page one.
        if (event.getCode() == 500001 || event.getCode() == 500002) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
