/*
 * Shows a paged list of repair reports for a managing user and lets them move open reports to a
 * new status. loadList fetches pages from the "manage/repair/admin_list" route into items. A
 * pull-down refresh (mode 2) replaces the list and a load-more (mode 3) appends to it, with lastId
 * as the shared paging cursor. Each row is bound by bindItem and bindOperate, and tapping the
 * operate panel opens an action sheet that starts QingjiaManagerDealActivity_ for a result.
 * onActivityResult passes that result to submitHandle, which posts to "manage/repair/handle" and
 * on success patches the matching row in place through updateLocalItem instead of reloading.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.QingjiaManagerDealActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaoXiuManagerModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MyBaoXiuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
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

@EFragment(R.layout.fragment_myqingjia_list)
public class BaoXiuManagerFragment extends BaseLazyFragment {
    @ViewById(R.id.myqingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.myqingjia_mv)
    MultiStateView stateView;

    @ViewById(R.id.myqingjia_rv)
    RecyclerView recyclerView;

    /**
     * Created by refreshAdapter on the first successful page and null until then, which is why the
     * failure paths check it.
     */
    private BaseAdapter adapter;
    /**
     * The adapter reads this list directly, so every change to it must be followed by a notify
     * call before it shows on screen.
     */
    private List<BaoXiuManagerModel.ListEntity> items = new ArrayList<>();
    /**
     * Paging cursor: 0 asks for the first page, a positive value is the last_id the server
     * returned for the next page, and -1 marks that no more data exists and keeps load-more off.
     */
    private int lastId = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无报修");
        // Starts in CONTENT while the delayed first refresh runs; loadList switches to ERROR or
        // EMPTY as results arrive.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        initRefresh();
    }

    private void initRefresh() {
        // The first load is posted 500 ms later on the UI thread rather than run here; autoRefresh
        // then goes through onRefresh and loadList(2) like a manual pull.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        // Load-more starts enabled; onNoData turns it off once lastId becomes -1, and onAfter
        // keeps it off.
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


    /**
     * Mode 3 appends using the current lastId; any other value (this class passes 2) resets lastId
     * to 0 and replaces the list. Example: after a first page ending at last_id 57, mode 3 sends
     * last_id=57, while a pull-down sends last_id=0 again.
     */
    public void loadList(final int mode) {
        if (mode != 3) {
            lastId = 0;
        }

        // paging_type is a fixed "2" on every request; only last_id changes between pages.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "manage/repair/admin_list").with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("paging_type", "2")
                .build().execute(new NormalCallBack<BaseModel<BaoXiuManagerModel>>() {
            @Override
            public void onSuccess(BaseModel<BaoXiuManagerModel> o) {
                applyModel(o);
            }


            @Override
            public void onAfter() {
                super.onAfter();
                // Stops only the indicator that this request started: the footer for load-more,
                // the header for refresh.
                if (mode == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                // Keeps load-more enabled after each response unless onNoData has set the -1 end
                // marker.
                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }
            }

            @Override
            public void onFail(ws_ret wsRet) {
                // A failed refresh empties the list and shows the error state, while a failed
                // load-more keeps the rows already loaded and only shows the server message in a
                // snackbar.
                if (mode != 3) {
                    if (items != null)
                        items.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showSnackbar(recyclerView, wsRet.getMsg());
                }
            }

            // On refresh, old rows are dropped before appending, and the view returns to CONTENT
            // in case an earlier load left it on ERROR or EMPTY. The new last_id is stored so the
            // next mode 3 request continues from it.
            public void applyModel(BaseModel<BaoXiuManagerModel> model) {
                if (mode != 3) {
                    items.clear();

                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                items.addAll(model.getData().getList());
                lastId = model.getData().getPagenation().getLast_id();
                refreshAdapter();
            }


            @Override
            public void onNoData(ws_ret wsRet) {
                super.onNoData(wsRet);
                // For a refresh the list is cleared and the empty state is shown; for load-more
                // the rows already loaded stay.
                lastId = -1;
                refreshLayout.setLoadMore(false);

                if (mode != 3) {
                    if (items != null)
                        items.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The first call builds the adapter and a vertical LinearLayoutManager and attaches both;
     * later calls only notify, since the adapter reads items by reference.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int i) {
                    BaoXiuManagerFragment.this.bindItem(holder, items.get(i));
                    bindOperate(holder, items.get(i), i);
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected int getViewType(int i) {
                    return R.layout.item_baoxiumanager_fragment;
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
     * Rows with status 1 or 3 get a visible operate panel that opens the handling sheet; other
     * statuses hide the panel and its divider. Both branches set visibility because RecyclerView
     * reuses holders, so a row would otherwise keep the previous item's visibility.
     */
    private void bindOperate(BaseViewHolder holder, final BaoXiuManagerModel.ListEntity entity, final int position) {
        View topLine = holder.getView(R.id.top_operate_line);
        LinearLayout operate = (LinearLayout) holder.getView(R.id.item_baoxiumanager_operate);
        if (entity.getStatus() == 1 || entity.getStatus() == 3) {
            topLine.setVisibility(View.VISIBLE);
            operate.setVisibility(View.VISIBLE);

            operate.setClickable(true);
            operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHandleSheet(entity, position);
                }
            });
        } else {
            topLine.setVisibility(View.GONE);
            operate.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the sheet buttons to a status: index 0 ("处理中") starts the deal screen with state 3,
     * index 1 ("已完成") with state 2, and cancel does nothing. Both use request code 100 and pass
     * the repair id so the result can be matched back to a row.
     */
    private void showHandleSheet(final BaoXiuManagerModel.ListEntity entity, final int position) {
        ActionSheet
                .createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles("处理中", "已完成")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onSheetItemClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            QingjiaManagerDealActivity_.intent(BaoXiuManagerFragment.this)
                                    .extra("id", entity.getManage_repair_id())
                                    .extra("title", "处理中")
                                    .extra("tips", false)
                                    .extra("hint", "输入回复内容")
                                    .extra("state", 3).startForResult(100);
                        } else if (index == 1) {
                            QingjiaManagerDealActivity_.intent(BaoXiuManagerFragment.this)
                                    .extra("id", entity.getManage_repair_id())
                                    .extra("title", "已完成")
                                    .extra("tips", false)
                                    .extra("hint", "输入回复内容")
                                    .extra("state", 2).startForResult(100);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the returned intent is read for "result" as the remark plus "id" and
        // "state", each int defaulting to -1 when missing, and all three go to submitHandle.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            int id = data.getIntExtra("id", -1);
            int state = data.getIntExtra("state", -1);

            submitHandle(result, id, state);
        }
    }

    /**
     * The waiting indicator shown first is dismissed in onAfter. The remark is sent only when
     * non-empty, while the repair id and new status are always sent. On success a snackbar
     * appears, an EventMessage with code 600003 is posted on the default EventBus, and the row is
     * updated locally; on failure only the server message is shown.
     */
    private void submitHandle(final String remark, final int id, final int state) {
        showWaiting();

        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(getActivity(), "15/", "manage/repair/handle").with(this)
                .addHeader("k12av", "1.1");
        if (!TextUtils.isEmpty(remark)) {
            builder.addParams("remark", remark);
        }
        builder.addParams("manage_repair_id", String.valueOf(id))
                .addParams("status", String.valueOf(state))
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret o) {
                handleResult(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret wsRet) {
                showSnackbar(recyclerView, wsRet.getMsg());
            }

            public void handleResult(ws_ret wsRet) {
                showSnackbar(recyclerView, "处理成功");
                EventBus.getDefault().post(new EventMessage(600003, null));
                updateLocalItem(remark, id, state);
            }
        });
    }

    /**
     * Updates the first row whose manage_repair_id equals id. Its status becomes state, and a
     * non-empty remark is appended as a reply built from the current user's details, with the
     * reply list created if it was null. Only that row is redrawn, and only while the activity is
     * not destroyed.
     */
    private void updateLocalItem(String remark, int id, int state) {
        final int[] position = new int[1];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getManage_repair_id() == id) {
                position[0] = i;
                items.get(i).setStatus(state);
                if (!TextUtils.isEmpty(remark)) {
                    if (items.get(i).getReply_list() == null) {
                        items.get(i).setReply_list(new ArrayList<MyBaoXiuModel.ListEntity.ReplyListEntity>());
                    }
                    MyBaoXiuModel.ListEntity.ReplyListEntity item = new MyBaoXiuModel.ListEntity.ReplyListEntity();
                    item.setRemark(remark);
                    item.setSex(Utils.getUserInfo(getActivity()).getDetails().getSex());
                    // Stored as whole seconds in a string so formatTime reads it like server data;
                    // for example 5000 ms gives "5".
                    item.setReply_time(String.valueOf(System.currentTimeMillis() / 1000));
                    item.setTeacher_name(Utils.getUserInfo(getActivity()).getDetails().getName());
                    item.setTeacher_id(Utils.getUserInfo(getActivity()).getDetails().getTeacher_id());
                    item.setTeacher_avatar(Utils.getUserInfo(getActivity()).getDetails().getAvatar());
                    items.get(i).getReply_list().add(item);
                }
                break;
            }
        }
        //如果activity未被销毁
        if (!getActivity().isDestroyed() && adapter != null && position[0] >= 0) {
            adapter.notifyItemChanged(position[0]);
        }
    }


    /**
     * Statuses 1 and 3 hide the status badge because bindOperate shows the operate panel for those
     * rows. Other statuses take the badge text from element 0 and the colour string from element 1
     * of RepairStatusStyles.getStatusStyle, and Color.parseColor must accept that string.
     */
    private void bindItem(BaseViewHolder holder, BaoXiuManagerModel.ListEntity listEntity) {
        SimpleDraweeView ico = (SimpleDraweeView) holder.getView(R.id.item_icon);
        TextView item_name = (TextView) holder.getView(R.id.item_name);
        Utils.loadAvatarWithSize(getActivity(), listEntity.getTeacher_name(), listEntity.getSex() + "", ico, listEntity.getTeacher_avatar(), 14);
        item_name.setText(listEntity.getTeacher_name());

        RoundFillTextView state = (RoundFillTextView) holder.getView(R.id.item_state);
        if (listEntity.getStatus() == 1 || listEntity.getStatus() == 3) {
            state.setVisibility(View.GONE);
        } else {
            state.setVisibility(View.VISIBLE);
            state.setDataByQingJiaState(XiaoWuListActivity.RepairStatusStyles.getStatusStyle(listEntity.getStatus())[0],
                    Color.parseColor(XiaoWuListActivity.RepairStatusStyles.getStatusStyle(listEntity.getStatus())[1]));
        }
        TextView item_time = (TextView) holder.getView(R.id.item_time);
        item_time.setText(formatTime((long) listEntity.getRepair_time()));

        TextView item_mergency = (TextView) holder.getView(R.id.item_mergency);
        TextView item_reason = (TextView) holder.getView(R.id.item_reason);

        // Only rank 1 hides the urgency label; any other rank shows it.
        if (listEntity.getRank() == 1) {
            item_mergency.setVisibility(View.GONE);
        } else {
            item_mergency.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(listEntity.getRemark())) {
            item_reason.setVisibility(View.GONE);
        } else {
            item_reason.setVisibility(View.VISIBLE);
            item_reason.setText(listEntity.getRemark());
        }

        // The nested list gets a fresh LayoutManager and adapter on each bind, and auto-measure
        // lets it size itself to its replies inside the outer row. A null or empty list hides it,
        // which also clears what a reused holder showed before.
        bindReplies((RecyclerView) holder.getView(R.id.item_recyclerview), listEntity.getReply_list());
    }

    private void bindReplies(RecyclerView recyclerView, final List<MyBaoXiuModel.ListEntity.ReplyListEntity> replies) {
        if (replies == null || replies.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int i) {
                    MyBaoXiuModel.ListEntity.ReplyListEntity reply = replies.get(i);
                    TextView name = (TextView) holder.getView(R.id.myqingjia_approve_name);
                    TextView time = (TextView) holder.getView(R.id.myqingjia_approve_time);
                    TextView tips = (TextView) holder.getView(R.id.myqingjia_approve_tips);
                    SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.myqingjia_icon);
                    name.setText(reply.getTeacher_name());
                    // reply_time must be a numeric string of seconds; Long.valueOf throws
                    // NumberFormatException for anything else.
                    time.setText(formatTime(Long.valueOf(reply.getReply_time())));
                    tips.setText(reply.getRemark());

                    Utils.loadAvatarWithSize(getActivity(), reply.getTeacher_name(), reply.getSex() + "", icon, reply.getTeacher_avatar(), 14);
                }

                @Override
                public int getItemCount() {
                    return replies.size();
                }

                @Override
                protected int getViewType(int i) {
                    return R.layout.item_baoxiu_reply;
                }
            });
        }

    }

    /**
     * The argument is treated as seconds and multiplied by 1000 for Date. Example: 60 becomes
     * 60000 ms, one minute after the epoch, shown in the device time zone.
     */
    private static String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return format.format(new Date(millis * 1000L));
    }

    public static BaoXiuManagerFragment_ newInstance() {
        return new BaoXiuManagerFragment_();
    }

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
