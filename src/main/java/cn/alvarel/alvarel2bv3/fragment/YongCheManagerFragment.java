/*
 * Shows a paged, pull-to-refresh list of records from the manage/car/admin_list endpoint and lets
 * an admin approve or reject the ones still at status 1. loadList sends the lastId cursor, and its
 * callback fills the shared items list; the adapter, built once, reads that list for every row.
 * lastId moves forward with each response and becomes -1 once the server reports no data, which
 * turns load-more off. Tapping a row's operate bar opens an approve/reject sheet and starts a deal
 * activity for a result. onActivityResult hands the remark, id and state to submitHandle, which
 * posts them and then patches the matching local item and redraws only that row.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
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
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MyBaoXiuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YongCheManagerModel;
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
public class YongCheManagerFragment extends BaseLazyFragment {

    /**
     * These views are set by the generated subclass once the view exists and are cleared again in
     * its onDestroyView, so they are usable only between those two points.
     */
    @ViewById(R.id.myqingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.myqingjia_mv)
    MultiStateView stateView;
    @ViewById(R.id.myqingjia_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;

    /**
     * Paging cursor: 0 asks for the first page, a positive value is the last_id returned by the
     * previous response, and -1 (set in onNoData) means there are no more pages.
     */
    private int lastId = 0;
    /**
     * The one list the adapter reads; refreshes replace its contents, load-more appends to it, and
     * updateLocalItem edits entries in place.
     */
    private List<YongCheManagerModel.ListEntity> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);

        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无用车");

        // Starts in CONTENT; afterwards the state changes only to ERROR in onFail, EMPTY in
        // onNoData, or back to CONTENT in bindList.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        // Loading is started here rather than in the lazy hooks, which are all empty.
        onFirstHidden();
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

    private void onFirstHidden() {
        // The listener is registered synchronously below, so it is already in place when this
        // delayed auto refresh runs 500 ms later.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more starts enabled; onAfter recomputes it from lastId after every request.
        refreshLayout.setLoadMore(true);

        // A pull refresh maps to mode 2 and a load-more to mode 3, which is what loadList branches
        // on.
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
     * @param mode (2为主动刷新，3为加载)
     */
    public void loadList(final int mode) {
        // Only load-more keeps the cursor; any other mode restarts from 0. Example: after a page
        // that returned last_id 57, a load-more sends last_id=57, while a pull refresh sends 0.
        lastId = (mode == 3 ? lastId : 0);

        OkHttpRequest.Builder builder1 = RequestFactory.createRoutedRequestNoConvert(getActivity(),
                "15/", "manage/car/admin_list");

        OkHttpRequest.Builder builder = builder1
                .with(this).addHeader("k12av", "1.1");
        // The cursor and a fixed paging_type are the only query parameters sent.
        builder.addParams("last_id", String.valueOf(lastId)).addParams("paging_type", "2")
                .build().execute(new NormalCallBack<BaseModel<YongCheManagerModel>>() {
            @Override
            public void onSuccess(BaseModel<YongCheManagerModel> model) {
                bindList(model);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends whichever indicator matches the mode. The load-more switch set just after
                // is derived from lastId, so it stays off once onNoData has stored -1.
                if (mode == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                //只有当>=0才允许再次flush（即last_id=-1时，不再加载）
                refreshLayout.setLoadMore(lastId != -1);
            }

            @Override
            public void onFail(ws_ret result) {
                // A failed load-more keeps the rows already shown and only reports the message; a
                // failed refresh empties the list and shows the error view.
                if (mode == 3) {
                    showSnackbar(recyclerView, result.getMsg());
                } else {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            public void bindList(BaseModel<YongCheManagerModel> model) {
                // Mode 2 replaces the list and restores CONTENT if an empty or error view was
                // showing; mode 3 appends to what is already there.
                if (mode != 3) {
                    items.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                items.addAll(model.getData().getList());
                // The next loadList(3) sends this value as last_id.
                lastId = model.getData().getPagenation().getLast_id();
                refreshAdapter();
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                // Marking the end here makes onAfter keep load-more switched off.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                if (mode == 3) {
                    adapter.notifyDataSetChanged();
                } else {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }
        });
    }

    private void refreshAdapter() {
        // The layout manager and adapter are attached on the first successful bind only; later
        // calls just notify, and the adapter reads items at draw time.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Both binders read the same entry by position, so items must not change size
                    // between getItemCount and binding.
                    YongCheManagerFragment.this.bindItem(holder, items.get(position));
                    bindOperateButton(holder, items.get(position), position);
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_yongchemanager_fragment;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindOperateButton(BaseViewHolder holder, final YongCheManagerModel.ListEntity item, final int position) {
        View topOperateLine = holder.getView(R.id.top_operate_line);
        LinearLayout baseOperate = (LinearLayout) holder.getView(R.id.item_qingjiamanager_operate);
        // Status 1 shows the operate bar and bindItem hides the status badge for the same status,
        // so each row shows either the bar or the badge, never both.
        if (item.getStatus() == 1) {
            topOperateLine.setVisibility(View.VISIBLE);
            baseOperate.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so a recycled holder always acts on the
            // item currently bound to it.
            baseOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showApproveSheet(item, position);
                }
            });
        } else {
            topOperateLine.setVisibility(View.GONE);
            baseOperate.setVisibility(View.GONE);
        }
    }

    private void showApproveSheet(final YongCheManagerModel.ListEntity item, final int position) {
        ActionSheet.createBuilder(getActivity(), getFragmentManager()).setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles("批准", "驳回")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onSheetItemClick(ActionSheet actionSheet, int index) {
                        // Index 0 (approve) sends state 2 and index 1 (reject) sends state 3, both
                        // under request code 10. onActivityResult reads result, id and state back
                        // from the returned intent rather than from this item.
                        if (index == 0) {
                            //处理批准
                            QingjiaManagerDealActivity_.intent(YongCheManagerFragment.this)
                                    .extra("id", item.getManage_car_id())
                                    .extra("title", "批准")
                                    .extra("tips", false)
                                    .extra("hint", "输入回复内容")
                                    .extra("state", 2)
                                    .startForResult(10);
                        } else if (index == 1) {
                            //处理驳回
                            QingjiaManagerDealActivity_.intent(YongCheManagerFragment.this)
                                    .extra("id", item.getManage_car_id())
                                    .extra("title", "驳回")
                                    .extra("tips", false)
                                    .extra("hint", "输入回复内容")
                                    .extra("state", 3)
                                    .startForResult(10);
                        }
                    }

                    @Override
                    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    /**
     * 绑定item数据
     */
    private void bindItem(BaseViewHolder holder, final YongCheManagerModel.ListEntity item) {
        //申请人头像信息
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_icon);
        //申请人名字
        TextView name = (TextView) holder.getView(R.id.item_name);
        //申请人呼叫
        IconTextView call = (IconTextView) holder.getView(R.id.item_call);

        // Sex is turned into a string by concatenation; 14 is the size passed to the avatar
        // loader.
        Utils.loadAvatarWithSize(getActivity(), item.getTeacher_name(), item.getSex() + "", icon, item.getTeacher_avatar(), 14);
        name.setText(item.getTeacher_name());
        call.setClickable(true);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallSheet(item);
            }
        });

        //批准头像信息
        LinearLayout ll_item_agree_root = (LinearLayout) holder.getView(R.id.qingjiamanager_approve_root);
        // Only the first reply is shown; a null or empty reply list hides the whole approval
        // block.
        if (item.getReply_list() != null && item.getReply_list().size() != 0) {
            ll_item_agree_root.setVisibility(View.VISIBLE);
            MyBaoXiuModel.ListEntity.ReplyListEntity replyListEntity = item.getReply_list().get(0);
            //批准人名字
            TextView agree_people = (TextView) holder.getView(R.id.qingjiamanager_approve_name);
            //批准时间
            TextView agree_time = (TextView) holder.getView(R.id.qingjiamanager_approve_time);
            //批准内容
            TextView baoxiu_agree_context = (TextView) holder.getView(R.id.qingjiamanager_approve_tips);
            //批准人头像信息
            SimpleDraweeView icon_brother = (SimpleDraweeView) holder.getView(R.id.qingjiamanager_icon);
            agree_people.setText(replyListEntity.getTeacher_name());
            // reply_time is a string of epoch seconds; updateLocalItem stores replies in the same
            // form, currentTimeMillis / 1000.
            agree_time.setText(formatTime(Long.valueOf(replyListEntity.getReply_time())));
            baoxiu_agree_context.setText(replyListEntity.getRemark());
            Utils.loadAvatarWithSize(getActivity(), replyListEntity.getTeacher_name(), replyListEntity.getSex() + "", icon_brother, replyListEntity.getTeacher_avatar(), 14);

        } else {
            ll_item_agree_root.setVisibility(View.GONE);
        }

        //状态
        RoundFillTextView state = (RoundFillTextView) holder.getView(R.id.item_state);
        if (item.getStatus() == 1)
            state.setVisibility(View.GONE);
        else {
            state.setVisibility(View.VISIBLE);
            // The style lookup returns a label at index 0 and a color string at index 1, which
            // Color.parseColor turns into an int.
            state.setDataByQingJiaState(XiaoWuListActivity.StatusStyles.getConditionalStatusStyle(
                    item.getStatus())[0],
                    Color.parseColor(XiaoWuListActivity.StatusStyles.getConditionalStatusStyle(
                            item.getStatus())[1]));
        }

        //开始外出
        RoundFillTextView kaishi_icon = (RoundFillTextView) holder.getView(R.id.item_kaishi_icon);
        // Type 3 shows both the outbound and the return rows; any type other than 1, 2 or 3 hides
        // both.
        TextView kaishi = (TextView) holder.getView(R.id.item_kaishi);
        //类型 1单程 2返程 3往返
        if (item.getType() == 1 || item.getType() == 3) {
            kaishi_icon.setVisibility(View.VISIBLE);
            kaishi.setVisibility(View.VISIBLE);
            kaishi_icon.setData("去程", R.color._255789, Utils.dpToPx(getActivity(), 8.0F));
            kaishi.setText(formatTime(item.getGo_time()));
        } else {
            kaishi_icon.setVisibility(View.GONE);
            kaishi.setVisibility(View.GONE);
        }
        //结束外出
        RoundFillTextView jieshu_icon = (RoundFillTextView) holder.getView(R.id.item_jieshu_icon);
        TextView jieshu = (TextView) holder.getView(R.id.item_jieshu);
        // The return row uses the same marker color and size as the outbound row, but reads
        // return_time.
        if (item.getType() == 2 || item.getType() == 3) {
            jieshu_icon.setVisibility(View.VISIBLE);
            jieshu.setVisibility(View.VISIBLE);
            jieshu_icon.setData("返程", R.color._255789, Utils.dpToPx(getActivity(), 8.0F));
            jieshu.setText(formatTime(item.getReturn_time()));
        } else {
            jieshu_icon.setVisibility(View.GONE);
            jieshu.setVisibility(View.GONE);
        }

        TextView reason = (TextView) holder.getView(R.id.item_reason);
        // A null or empty remark hides the reason line instead of leaving a blank gap.
        if (TextUtils.isEmpty(item.getRemark()))
            reason.setVisibility(View.GONE);
        else {
            reason.setVisibility(View.VISIBLE);
            reason.setText(item.getRemark());
        }
    }

    private void showCallSheet(final YongCheManagerModel.ListEntity item) {
        // With no number stored, only a snackbar appears. Otherwise the number is the sheet's only
        // button, so any item click dials it.
        if (TextUtils.isEmpty(item.getMobile()))
            showSnackbar(recyclerView, "暂无电话");
        else
            ActionSheet.createBuilder(getActivity(), getFragmentManager())
                    .setCancelButtonTitle(getString(R.string.cancel))
                    .setOtherButtonTitles(item.getMobile())
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onSheetItemClick(ActionSheet actionSheet, int index) {
                            String Phone = item.getMobile();
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // which on Android needs the CALL_PHONE permission.
                            Intent i1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Phone));
                            startActivity(i1);
                        }

                        @Override
                        public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

                        }
                    }).show();
    }

    /**
     * Takes epoch seconds. Example: 60 becomes Date(60000), one minute after the epoch, formatted
     * in the device's default time zone. A new formatter is built on each call.
     */
    private static String formatTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(new Date(timestamp * 1000));
    }

    public static YongCheManagerFragment_ newInstance() {
        return new YongCheManagerFragment_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and the request code is not checked. A missing id or state
        // arrives as -1.
        if (resultCode == Activity.RESULT_OK) {
            String remark = data.getStringExtra("result");
            int manage_car_id = data.getIntExtra("id", -1);
            int status = data.getIntExtra("state", -1);
            submitHandle(remark, manage_car_id, status);
        }
    }

    private void submitHandle(final String remark, final int manage_car_id, final int status) {
        // The waiting indicator is dismissed in onAfter, whatever the outcome.
        showWaiting();
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(getActivity(), "15/", "manage/car/handle")
                .with(this).addHeader("k12av", "1.1");
        // An empty remark is left out of the request rather than sent blank.
        if (!TextUtils.isEmpty(remark)) {
            builder.addParams("remark", remark);
        }
        builder.addParams("manage_car_id", String.valueOf(manage_car_id))
                .addParams("status", String.valueOf(status))
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret result) {
                handleSubmitSuccess(result);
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

            public void handleSubmitSuccess(ws_ret data) {
                showSnackbar(recyclerView, "处理成功");
                // Posts an EventMessage with code 600003 and no payload for other EventBus
                // subscribers, before the local row is patched.
                EventBus.getDefault().post(new EventMessage(600003, null));
                //处理对应回复
                updateLocalItem(remark, manage_car_id, status);
            }
        });
    }

    private void updateLocalItem(String remark, int manage_car_id, int status) {
        // A one-element array holds the index of the matching row; the break means only the first
        // item with this manage_car_id is updated.
        final int[] position = new int[1];
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getManage_car_id() == manage_car_id) {
                position[0] = i;
                // Setting the new status (2 or 3 from the sheet) makes the next bind hide the
                // operate bar and show the status badge.
                items.get(position[0]).setStatus(status);
                if (!TextUtils.isEmpty(remark)) {
                    if (items.get(position[0]).getReply_list() == null) {
                        items.get(position[0]).setReply_list(new ArrayList<MyBaoXiuModel.ListEntity.ReplyListEntity>());
                    }
                    MyBaoXiuModel.ListEntity.ReplyListEntity entity = new MyBaoXiuModel.ListEntity.ReplyListEntity();
                    entity.setRemark(remark);
                    // The appended reply is built from the logged-in user's details, with the time
                    // in epoch seconds to match formatTime.
                    entity.setSex(Utils.getUserInfo(getActivity()).getDetails().getSex());
                    entity.setReply_time(String.valueOf(System.currentTimeMillis() / 1000));
                    entity.setTeacher_name(Utils.getUserInfo(getActivity()).getDetails().getName());
                    entity.setTeacher_id(Utils.getUserInfo(getActivity()).getDetails().getTeacher_id());
                    entity.setTeacher_avatar(Utils.getUserInfo(getActivity()).getDetails().getAvatar());
                    items.get(position[0]).getReply_list().add(entity);
                }
                break;
            }
        }
        // A destroyed activity or an adapter that was never built skips the redraw; otherwise only
        // that row is rebound.
        if (!getActivity().isDestroyed() && adapter != null && position[0] >= 0) {
            adapter.notifyItemChanged(position[0]);
        }
    }

}
