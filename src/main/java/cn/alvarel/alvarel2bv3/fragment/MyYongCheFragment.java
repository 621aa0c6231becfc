/*
 * Shows the user's car-use requests as a paged, pull-to-refresh list and lets them revoke or edit
 * requests whose status is 1. Pull-to-refresh calls loadList(2) and load-more calls loadList(3);
 * results land in the shared entries list, which the adapter reads directly. The lastId field
 * carries the paging cursor between requests: 0 starts from the first page, the server's last_id
 * continues, and -1 ends paging. A successful revoke updates the row in place. EventBus is
 * registered in onCreate and unregistered in onDestroy, and the codes it handles trigger a fresh
 * reload.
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
import cn.alvarel.alvarel2bv3.activity.MyUserCarActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MyBaoXiuModel;
import cn.alvarel.alvarel2bv3.response.MyUseCarModel;
import cn.alvarel.alvarel2bv3.response.MyYongCheModel;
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
public class MyYongCheFragment extends BaseLazyFragment {

    /**
     * The generated subclass assigns these three views after onViewCreated and sets them back to
     * null in onDestroyView, so they can only be used while the view exists.
     */
    @ViewById(R.id.myqingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.myqingjia_mv)
    MultiStateView stateView;
    @ViewById(R.id.myqingjia_rv)
    RecyclerView recyclerView;
    /**
     * Built on the first successful load in refreshAdapter and null before then, which is why the
     * failure and no-data paths check it before notifying.
     */
    private BaseAdapter adapter;
    /**
     * Backing data for the adapter: a reload clears it before refilling, and load-more appends to
     * it, so row positions are indexes into this list.
     */
    private List<MyYongCheModel.ListEntity> entries = new ArrayList<>();
    /**
     * Paging cursor sent as last_id: 0 asks for the first page, -1 is set only by onNoData and
     * turns load-more off, and any other value is the last_id returned with the previous page.
     */
    private int lastId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so events reach
        // receiverEventBus for the whole life of the fragment, not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        ((IconTextView)stateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView)stateView.findViewById(R.id.empty_text)).setText("暂无用车");
        // Starting in CONTENT means handleModel only has to switch back when an earlier reload
        // left the view in ERROR or EMPTY.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // Called here because the views have been bound by this point in the lifecycle, and both
        // the listener and the delayed refresh need refreshLayout.
        onFirstHidden();
    }

    /**
     * The lazy-load hooks are left empty; loading starts from onActivityCreated and from refresh
     * gestures instead.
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
     * The listener is installed synchronously while autoRefresh is only posted to run 500 ms
     * later, so the listener is already in place when that refresh starts.
     */
    private void onFirstHidden() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more starts enabled; onAfter and onNoData turn it off once lastId reaches -1.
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

    // mode 3 loads the next page, any other mode reloads from the first page
    public void loadList(final int mode) {
        // A reload has to restart from the first page. For example, if the previous page returned
        // last_id 57, load-more sends last_id=57, but a pull-to-refresh sends last_id=0.
        if (mode != 3) {
            lastId = 0;
        }
        // The request sends the current cursor and a fixed paging_type of 2; the response is
        // parsed into BaseModel<MyYongCheModel>.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "manage/car/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("paging_type", "2")
                .build()
                .execute(new NormalCallBack<BaseModel<MyYongCheModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MyYongCheModel> model) {
                        handleModel(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Each mode stops only the indicator it started: the footer for load-more
                        // and the header for a reload.
                        if (mode == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }

                        // The footer is driven by the cursor. A failed reload leaves lastId at 0,
                        // so load-more stays on; only a no-data reply, which sets -1, turns it
                        // off.
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // A failed reload empties the list and shows the error screen. A failed
                        // load-more keeps the rows already shown and only reports the server
                        // message.
                        if (mode != 3) {
                            if (entries != null) {
                                entries.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showSnackbar(recyclerView, error.getMsg());
                        }
                    }

                    // A reload replaces the rows and a load-more appends to them. Either way the
                    // cursor moves to the last_id in the page's pagination data, and the adapter
                    // is then created or notified.
                    public void handleModel(BaseModel<MyYongCheModel> model) {
                        if (mode != 3) {
                            entries.clear();
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        entries.addAll(model.getData().getList());
                        lastId = model.getData().getPagenation().getLast_id();
                        refreshAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                        // Sets -1 so the onAfter check also leaves load-more off. The direct
                        // setLoadMore(false) below disables it at once.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        // An empty first page shows the EMPTY screen ("no car use" text). An empty
                        // later page keeps the current rows and only re-notifies the adapter.
                        if (mode != 3) {
                            if (entries != null) {
                                entries.clear();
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
     * The adapter reads entries and its size live. The first call creates it and attaches it with
     * a vertical LinearLayoutManager; every later call only has to notify it of changes.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Both binders read entries at the bound position on each bind, so a row
                    // always shows the list's current content.
                    bindEntry(holder, entries.get(position));
                    bindOperateButtons(holder, entries.get(position), position);
                }

                @Override
                public int getItemCount() {
                    return entries.size();
                }

                @Override
                protected int getViewType(int position) {
                    // Every row uses the same item layout, so the layout id serves as the only
                    // view type.
                    return R.layout.item_myyongche_fragment;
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
     * Rows are recycled, so both branches set visibility explicitly; otherwise a row with another
     * status could keep buttons from a status-1 row bound earlier.
     */
    private void bindOperateButtons(BaseViewHolder holder, final MyYongCheModel.ListEntity entity, final int position) {
        LinearLayout operate1Layout = (LinearLayout) holder.getView(R.id.item_myqingjia_operate_1);
        IconTextView operate1Icon = (IconTextView) holder.getView(R.id.operate1_icon);
        TextView operate1Text = (TextView) holder.getView(R.id.operate1_text);

        LinearLayout operate2Layout = (LinearLayout) holder.getView(R.id.item_myqingjia_operate_2);
        IconTextView operate2Icon = (IconTextView) holder.getView(R.id.operate2_icon);
        TextView operate2Text = (TextView) holder.getView(R.id.operate2_text);

        View operateLine = holder.getView(R.id.item_myqingjia_operate_line);
        View topLine = holder.getView(R.id.top_operate_line);
        LinearLayout operateLayout = (LinearLayout) holder.getView(R.id.item_myqingjia_operate);


        // Only status 1 gets the two action buttons: the first revokes after a confirmation
        // dialog, and the second opens the edit page.
        if (entity.getStatus() == 1) {
            operateLayout.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            operate1Layout.setVisibility(View.VISIBLE);
            operate2Layout.setVisibility(View.VISIBLE);
            operateLine.setVisibility(View.VISIBLE);
            operate2Icon.setText(getString(R.string.icon_edit));
            operate2Text.setText("编辑");
            operate1Icon.setText(getString(R.string.icon_lianxi_undo));
            operate1Text.setText("撤销");
            // Listeners are replaced on every bind, so they capture this row's entity and
            // position, not those of a row that used this holder before.
            operate1Layout.setClickable(true);
            operate1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRevoke(entity, position);

                }
            });
            operate2Layout.setClickable(true);
            operate2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revoke(entity);
                    
                }
            });
        } else {
            operateLayout.setVisibility(View.GONE);
            operateLine.setVisibility(View.GONE);
        }
    }

    /**
     * Only the positive button has a listener; the negative button just closes the dialog without
     * sending a request.
     */
    private void confirmRevoke(final MyYongCheModel.ListEntity entity, final int position) {
        MessageDialog.builder(getActivity())
                .setMessage("确认撤销本次用车？")
                .setNegativeButton("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        revokeCar(entity, position);
                    }
                }).create().show();
    }

    /**
     * Revoking sends manage_car_id with a fixed type of 0. On success the row is updated in place
     * instead of reloading the list.
     */
    private void revokeCar(final MyYongCheModel.ListEntity entity, final int position) {

        showWaiting();
        RequestFactory.createRoutedRequest(getActivity(), "manage/leave/del", "manage/car/del")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("manage_car_id", String.valueOf(entity.getManage_car_id()))
                .addParams("type", "0")
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret model) {
                        handleRevokeSuccess(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Closes the progress dialog opened by showWaiting at the start of
                        // revokeCar.
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showSnackbar(recyclerView, error.getMsg());
                    }

                    public void handleRevokeSuccess(ws_ret model) {
                        showSnackbar(recyclerView, "撤销成功");
                        // The position was captured when the row was bound. If a reload has since
                        // shortened the list, the guard skips the update.
                        if (entries.size() > position) {
                            // Status 0 makes bindOperateButtons hide this row's buttons and gives
                            // bindEntry a different status badge when the row rebinds.
                            entries.get(position).setStatus(0);
                            adapter.notifyItemChanged(position);
                        }
                    }
                });

    }

    /**
     * Only forwards to openEditPage; no request is sent.
     */
    private void revoke(MyYongCheModel.ListEntity entity) {
        openEditPage(entity);
    }


    /**
     * List times are in seconds, as formatTime also shows, while the edit model takes
     * milliseconds. A go_time of 60 becomes 60000, and the long literal makes the multiplication
     * use long arithmetic.
     */
    private void openEditPage(MyYongCheModel.ListEntity entity) {
        MyUseCarModel model = new MyUseCarModel();
        model.setId(String.valueOf(entity.getManage_car_id()));
        model.setMobile(entity.getMobile());
        model.setRemark(entity.getRemark());
        model.setType(entity.getType());
        model.setGoTime(entity.getGo_time()*1000L);
        model.setBackTime(entity.getReturn_time()*1000L);
        MyUserCarActivity_.createIntentBuilder(getActivity()).extra("model",model).start();
    }

    /**
     * Binds the approval block, status badge, trip rows and remark. Each optional part is
     * explicitly shown or hidden because rows are recycled.
     */
    private void bindEntry(BaseViewHolder holder, MyYongCheModel.ListEntity entity) {
        LinearLayout root = (LinearLayout) holder.getView(R.id.myqingjia_approve_root);
        if (entity.getReply_list() == null || entity.getReply_list().size() == 0) {
            root.setVisibility(View.GONE);
        } else {
            root.setVisibility(View.VISIBLE);
            // Only the first reply is shown, however many the list holds.
            MyBaoXiuModel.ListEntity.ReplyListEntity reply = entity.getReply_list().get(0);
            TextView name = (TextView) holder.getView(R.id.myqingjia_approve_name);
            TextView time = (TextView) holder.getView(R.id.myqingjia_approve_time);
            TextView tips = (TextView) holder.getView(R.id.myqingjia_approve_tips);
            SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.myqingjia_icon);
            name.setText(reply.getTeacher_name());
            // The reply time is parsed as a number of seconds and formatted like the trip times.
            time.setText(formatTime(Long.valueOf(reply.getReply_time())));
            tips.setText(reply.getRemark());
            Utils.loadAvatarWithSize(getActivity(), reply.getTeacher_name(), "" + reply.getSex(), icon, reply.getTeacher_avatar(), 14);

        }

        RoundFillTextView state = (RoundFillTextView) holder.getView(R.id.item_state);
        // The style array holds a label at index 0 and a color string at index 1, which
        // Color.parseColor turns into a color int.
        state.setDataByQingJiaState(XiaoWuListActivity.ApprovalStatusStyles.getStatusStyle(entity.getStatus())[0]
                , Color.parseColor(XiaoWuListActivity.ApprovalStatusStyles.getStatusStyle(entity.getStatus())[1]));

        // type 1 and 3 have an outbound trip, type 2 and 3 a return trip
        RoundFillTextView kaishiIcon = (RoundFillTextView) holder.getView(R.id.item_kaishi_icon);
        TextView kaishi = (TextView) holder.getView(R.id.item_kaishi);
        // Type 3 shows both this row and the return row below; a type outside 1 to 3 hides both.
        if (entity.getType() == 1 || entity.getType() == 3) {
            kaishiIcon.setVisibility(View.VISIBLE);
            kaishi.setVisibility(View.VISIBLE);
            kaishiIcon.setData("去程", R.color._255789, Utils.dpToPx(getActivity(), 8));
            kaishi.setText(formatTime(entity.getGo_time()));
        } else {
            kaishiIcon.setVisibility(View.GONE);
            kaishi.setVisibility(View.GONE);
        }

        RoundFillTextView jieshuIcon = (RoundFillTextView) holder.getView(R.id.item_jieshu_icon);
        TextView jieshu = (TextView) holder.getView(R.id.item_jieshu);
        if (entity.getType() == 2 || entity.getType() == 3) {
            jieshuIcon.setVisibility(View.VISIBLE);
            jieshu.setVisibility(View.VISIBLE);
            jieshuIcon.setData("返程", R.color._255789, Utils.dpToPx(getActivity(), 8));
            jieshu.setText(formatTime((entity.getReturn_time())));
        } else {
            jieshuIcon.setVisibility(View.GONE);
            jieshu.setVisibility(View.GONE);
        }
        TextView reason = (TextView) holder.getView(R.id.item_reason);
        // A null or empty remark hides the reason row, so no blank line is left in the item.
        if (TextUtils.isEmpty(entity.getRemark())) {
            reason.setVisibility(View.GONE);
        } else {
            reason.setVisibility(View.VISIBLE);
            reason.setText(entity.getRemark());
        }
    }

    /**
     * Returns the generated subclass because only that class inflates the layout and binds the
     * view fields.
     */
    public static MyYongCheFragment_ newInstance() {
        return new MyYongCheFragment_();
    }


    /**
     * Takes seconds and multiplies by 1000 for Date, so 60 becomes 60000 ms. A new
     * SimpleDateFormat is made on each call, so no formatter instance is shared between calls.
     */
    private static String formatTime(long l) {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return mFormat.format(new Date(l * 1000));
    }



    /**
     * Delivered on the main thread because the handler touches refreshLayout. Codes 600001 and
     * 600002 start a refresh; all other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        switch(message.getCode()) {
            case 600001:
            case 600002:
                refreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
