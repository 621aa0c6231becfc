/*
 * Shows a paged, pull-to-refresh list of staff leave requests for an approver, and lets the
 * approver act on pending entries. loadLeaveList fetches pages by last_id, fills leaveList and
 * teacherNames, and setupList builds or refreshes a single adapter whose row 0 is a collapsible
 * summary of names from the response's today-leave list. A pending entry opens an action sheet
 * that starts QingjiaManagerDealActivity_ for a result. onActivityResult forwards that result to
 * submitApproval, which posts it to the server and then patches the matching entry in place.
 * lastId and expanded are shared between the network callbacks and the row binders.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.QingjiaManagerDealActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QingJiaManagerModel;
import cn.alvarel.alvarel2bv3.response.QingJiaReplyModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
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

@SuppressWarnings("deprecation")
@EFragment(R.layout.fragment_myqingjia_list)
public class QingJiaManagerFragment extends BaseLazyFragment {

    @ViewById(R.id.myqingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.myqingjia_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.myqingjia_rv)
    RecyclerView recyclerView;

    /**
     * Names from the latest response's today-leave list. Each successful page replaces them rather
     * than appending, and both the summary count and the nested grid read from them.
     */
    private List<String> teacherNames = new ArrayList<>();
    /**
     * Leave entries across all loaded pages, in server order. Adapter position p maps to index p -
     * 1.
     */
    private List<QingJiaManagerModel.ListEntity> leaveList = new ArrayList<>();
    /**
     * Built once by setupList on the first successful load and reused afterwards; null until then,
     * so callers check it before notifying.
     */
    private BaseAdapter adapter;
    /**
     * Rebuilt on every expanded bind of the summary row, so it always reads the current
     * teacherNames.
     */
    private BaseAdapter userAdapter;
    /**
     * Paging cursor sent as last_id. It is 0 for a fresh load, the server's pagination last_id
     * after a page, and -1 once onNoData reports nothing more, which turns load-more off.
     */
    private int lastId = 0;
    // 1 hides the list of teachers on leave today, 0 shows it
    private int expanded = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The error and empty states are given the refresh layout, so a retry there triggers a new
        // refresh.
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        ((IconTextView)multiStateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView)multiStateView.findViewById(R.id.empty_text)).setText("暂无请假");
        // Starts in CONTENT so the refresh spinner is visible during the first load instead of an
        // empty or error page.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        onFirstHidden();
    }

    @Override
    protected void onLazyLoad() {

    }


    private void onFirstHidden() {
        // The 500 ms delay gives the refresh layout time to be laid out before autoRefresh runs.
        // autoRefresh then drives onRefresh, which does the first load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                // Pull-down uses mode 2 (reset cursor, replace list) and load-more uses mode 3
                // (keep cursor, append). No other code here checks for mode 2 specifically.
                loadLeaveList(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                loadLeaveList(3);
            }
        });
    }

    /**
     * Requests one page starting after lastId and routes the reply to one of four callbacks. On
     * success the page is merged, on no data the cursor is ended, and on failure either the screen
     * or a snackbar reports it. The spinner matching the mode is stopped in onAfter.
     */
    public void loadLeaveList(final int mode){
        // mode 3 loads the next page, any other mode reloads from the start
        if (mode != 3){
            lastId = 0;
        }

        RequestFactory.createRoutedRequestNoConvert(getActivity(),"15/","manage/leave/admin_list")
                .with(this)
                .addHeader("k12av","1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("paging_type","2")
                .build()
                .execute(new NormalCallBack<BaseModel<QingJiaManagerModel>>() {

                    @Override
                    public void onSuccess(BaseModel<QingJiaManagerModel> t) {
                        handleList(t);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (mode == 3){
                            refreshLayout.finishRefreshLoadMore();
                        }else{
                            refreshLayout.finishRefresh();
                        }
                        // Load-more stays enabled unless onNoData has set the cursor to -1. A
                        // reload resets lastId to 0, which re-enables paging.
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret r) {
                        // A failed reload empties the list and shows the error page. A failed next
                        // page keeps what is already shown and only reports the server message.
                        if (mode != 3){
                            if (leaveList != null){
                                leaveList.clear();
                            }

                            if (adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        }else{
                            showSnackbar(recyclerView,r.getMsg());
                        }
                    }

                    public void handleList(BaseModel<QingJiaManagerModel> r){
                        // Only a reload discards old entries and leaves an EMPTY or ERROR page. A
                        // next page is appended after the existing ones.
                        if (mode != 3){
                            leaveList.clear();
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT){
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }

                        leaveList.addAll(r.getData().getList());
                        teacherNames.clear();
                        teacherNames.addAll(r.getData().getToday_leave_teacher());
                        // The next load-more continues from this cursor, so entries must be
                        // appended in the same order the server paged them.
                        lastId = r.getData().getPagenation().getLast_id();


                        setupList();

                    }

                    @Override
                    public void onNoData(ws_ret r) {
                        super.onNoData(r);
                        // Marks the end of paging. This also stops onAfter from re-enabling
                        // load-more.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        // On reload, no data means an empty list and the empty page. On load-more,
                        // the entries already loaded stay and the list is just refreshed.
                        if (mode != 3){
                            if (leaveList != null){
                                leaveList.clear();
                            }

                            if (adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }else{
                            adapter.notifyDataSetChanged();
                        }


                    }
                });
    }

    /**
     * Creates the adapter and attaches it to the RecyclerView only on the first call. Later calls
     * only notify, because the adapter reads leaveList and teacherNames directly.
     */
    private void setupList(){
        if (adapter == null){

            // position 0 is the summary header, leave entries follow it
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if (position == 0){
                        bindSummary(holder);
                    }else {
                        bindLeaveItem(holder, leaveList.get(position - 1));
                        bindOperate(holder,leaveList.get(position - 1) , position);
                    }
                }

                @Override
                public int getItemCount() {
                    // The extra 1 is the summary row, so the list always has at least one row even
                    // when leaveList is empty.
                    return leaveList.size() + 1;
                }

                @Override
                protected int getViewType(int position) {
                    // The layout id doubles as the view type, so the two row kinds get separate
                    // view holders.
                    if (position == 0){
                        return R.layout.item_qingjiamanager_tongji;
                    }else{
                        return R.layout.item_qingjiamanager_fragment;
                    }
                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders the summary row from teacherNames. With no names, the grid is hidden, the count is 0
     * and no click handler is set. Otherwise a click on the top bar flips expanded and rebinds row
     * 0. In the expanded state, a fresh three-column grid and adapter are attached.
     */
    private void bindSummary(BaseViewHolder holder){
        final RecyclerView rv = holder.getView(R.id.item_rev);
        TextView countText = holder.getView(R.id.item_qingjia_count);
        final IconTextView enterIcon = holder.getView(R.id.item_enter);

        if (teacherNames.size() == 0){
            rv.setVisibility(View.GONE);
            countText.setText("(0人)");
            enterIcon.setText(getString(R.string.icon_indicator_right));
        }else{
            RelativeLayout layout = holder.getView(R.id.item_top_layout);
            // For example, three names give the count text "(3人)".
            countText.setText("(" + teacherNames.size() + "人)");
            layout.setClickable(true);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expanded == 0){
                        expanded = 1;
                    }else{
                        expanded = 0;
                    }
                    // Only row 0 is rebound, so expanding or collapsing does not rebind the leave
                    // entries.
                    adapter.notifyItemChanged(0);
                }
            });
            if (expanded == 1){
                enterIcon.setText(getString(R.string.icon_indicator_right));
                rv.setVisibility(View.GONE);
            }else{
                enterIcon.setText(getString(R.string.icon_indicator_down));
                rv.setVisibility(View.VISIBLE);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
                // Auto-measure lets the nested grid take the height of its rows inside the outer
                // list.
                layoutManager.setAutoMeasureEnabled(true);
                // A recycled row keeps its decorations, and addItemDecoration stacks them. The tag
                // marks this RecyclerView as already decorated, so dividers are added once.
                if (rv.getTag() == null) {
                    rv.addItemDecoration(new DividerGridItemDecoration(getActivity(),1));
                    rv.setTag(Boolean.TRUE);
                }
                rv.setLayoutManager(layoutManager);
                userAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        TextView tv = holder.getView(R.id.item_username);
                        tv.setText(teacherNames.get(position));
                    }

                    @Override
                    public int getItemCount() {
                        return teacherNames.size();
                    }

                    @Override
                    protected int getViewType(int position) {
                        return R.layout.item_qingjiamanager_user;
                    }
                };

                rv.setAdapter(userAdapter);

            }
        }
    }

    /**
     * The approve/reject panel and its divider appear only for entries with status 1. For any
     * other status they are hidden, so a recycled row does not keep a stale panel.
     */
    private void bindOperate(BaseViewHolder holder,final QingJiaManagerModel.ListEntity entity,final int position){
        View topLine = holder.getView(R.id.top_operate_line);
        LinearLayout operate = holder.getView(R.id.item_qingjiamanager_operate);
        if (entity.getStatus() == 1){
            topLine.setVisibility(View.VISIBLE);
            operate.setVisibility(View.VISIBLE);
            operate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is passed along, but the result path locates the entry
                    // again by id in updateLocalStatus.
                    showApproveSheet(entity,position);
                }
            });
        }else{
            topLine.setVisibility(View.GONE);
            operate.setVisibility(View.GONE);
        }

    }

    /**
     * Each option starts the same screen with request code 10 and the entry's manage_leave_id.
     * Option 0 sends state 3, option 1 sends state 2, and any other index sends state 4 with tips
     * set to true. The screen's result returns through onActivityResult.
     */
    private void showApproveSheet(final QingJiaManagerModel.ListEntity entity,final int position){
        ActionSheet
                .createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles("驳回","批准","有条件批准")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onSheetItemClick(ActionSheet actionSheet, int index) {
                        if(index == 0){
                            QingjiaManagerDealActivity_.intent(QingJiaManagerFragment.this).extra("id",entity.getManage_leave_id()).extra("title","驳回").extra("tips",false).extra("hint","请输入您的意见...").extra("state",3).startForResult(10);
                        }else if (index == 1){
                            QingjiaManagerDealActivity_.intent(QingJiaManagerFragment.this).extra("id",entity.getManage_leave_id()).extra("title","批准").extra("tips",false).extra("hint","请输入您的意见...").extra("state",2).startForResult(10);
                        }else{
                            QingjiaManagerDealActivity_.intent(QingJiaManagerFragment.this).extra("id",entity.getManage_leave_id()).extra("title","批准").extra("tips",true).extra("hint","请输入您的意见...").extra("state",4).startForResult(10);
                        }
                    }

                    @Override
                    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

                    }
                })
                .show();
    }

    /**
     * Binds one leave entry. Every optional section is explicitly shown or hidden on each bind,
     * because rows are recycled between entries with different data.
     */
    private void bindLeaveItem(BaseViewHolder holder,final QingJiaManagerModel.ListEntity entity){
        SimpleDraweeView icon = holder.getView(R.id.item_icon);
        TextView name = holder.getView(R.id.item_name);
        IconTextView call = holder.getView(R.id.item_call);
        Utils.loadAvatarWithSize(getActivity(),entity.getTeacher_name(),entity.getSex() + "",icon,entity.getAvator(),14);
        name.setText(entity.getTeacher_name());
        call.setClickable(true);
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTeacher(entity);
            }
        });

        LinearLayout approve = holder.getView(R.id.qingjiamanager_approve_root);
        // The reply block appears only when the entry has a reply remark. Its name, avatar and sex
        // come from the signed-in user via Utils.getUserInfo, while the time and remark come from
        // the entry.
        if (TextUtils.isEmpty(entity.getReply_remark())){
            approve.setVisibility(View.GONE);
        }else{
            approve.setVisibility(View.VISIBLE);
            QingJiaReplyModel qingJiaReplyModel =  new QingJiaReplyModel();
            qingJiaReplyModel.setTeacher_name(Utils.getUserInfo(getActivity()).getDetails().getName());
            qingJiaReplyModel.setTeacher_avatar(Utils.getUserInfo(getActivity()).getDetails().getAvatar());
            qingJiaReplyModel.setReply_time(entity.getReply_time());
            qingJiaReplyModel.setSex(Utils.getUserInfo(getActivity()).getDetails().getSex()+"");
            qingJiaReplyModel.setRemark(entity.getReply_remark());

            TextView approveName = holder.getView(R.id.qingjiamanager_approve_name);
            TextView approveTime = holder.getView(R.id.qingjiamanager_approve_time);
            TextView approveTip = holder.getView(R.id.qingjiamanager_approve_tips);
            SimpleDraweeView approveIcon = holder.getView(R.id.qingjiamanager_icon);
            approveName.setText(qingJiaReplyModel.getTeacher_name());
            approveTime.setText(formatTime(qingJiaReplyModel.getReply_time()));
            approveTip.setText(qingJiaReplyModel.getRemark());
            Utils.loadAvatarWithSize(getActivity(), qingJiaReplyModel.getTeacher_name(), qingJiaReplyModel.getSex(), approveIcon, qingJiaReplyModel.getTeacher_avatar(), 14);
        }

        RoundFillTextView stateIcon = holder.getView(R.id.item_state);
        // Status 1 entries show the action panel instead of a badge. For other statuses,
        // StatusStyles supplies a pair whose element 0 is the badge text and element 1 a colour
        // string for Color.parseColor.
        if (entity.getStatus() == 1){
            stateIcon.setVisibility(View.GONE);
        }else{
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setDataByQingJiaState(XiaoWuListActivity.StatusStyles.getStatusStyle(entity.getStatus())[0],Color.parseColor(XiaoWuListActivity.StatusStyles.getStatusStyle(entity.getStatus())[1]));
        }

        RoundFillTextView kaishi = holder.getView(R.id.item_kaishi_icon);
        TextView kaishiTime = holder.getView(R.id.item_kaishi);
        kaishi.setData("开始",R.color.text_color, Utils.dpToPx(getActivity(),8.0F));
        kaishiTime.setText(formatTime(entity.getBegin_time()));

        RoundFillTextView jieshu = holder.getView(R.id.item_jieshu_icon);
        TextView jieshuTime = holder.getView(R.id.item_jieshu);
        jieshu.setData("结束",R.color.text_color,Utils.dpToPx(getActivity(),8.0F));
        jieshuTime.setText(formatTime(entity.getEnd_time()));

        TextView reason = holder.getView(R.id.item_reason);
        if (TextUtils.isEmpty(entity.getRemark())){
            reason.setVisibility(View.GONE);
        }else{
            reason.setVisibility(View.VISIBLE);
            reason.setText("请假事由：" + entity.getRemark());
        }

        RoundFillTextView xiaojia = holder.getView(R.id.item_xiaojia_icon);
        TextView xiaojiaTime = holder.getView(R.id.item_xiaojia);
        // This row appears only for status 5, and it shows the entry's end time.
        if (entity.getStatus() != 5){
            xiaojia.setVisibility(View.GONE);
            xiaojiaTime.setVisibility(View.GONE);
        }else{
            xiaojia.setVisibility(View.VISIBLE);
            xiaojiaTime.setVisibility(View.VISIBLE);
            xiaojia.setData("销假",R.color._eda519,Utils.dpToPx(getActivity(),8.0F));
            xiaojiaTime.setText(formatTime(entity.getEnd_time()));
        }
    }

    /**
     * With no mobile number, only a snackbar is shown. Otherwise a one-button sheet lists the
     * number, and tapping it dials immediately.
     */
    private void callTeacher(final QingJiaManagerModel.ListEntity entity){
        if (TextUtils.isEmpty(entity.getMobile())){
            showSnackbar(recyclerView,"暂无电话");
        }else{
            ActionSheet
                    .createBuilder(getActivity(), getFragmentManager())
                    .setCancelButtonTitle(getString(R.string.cancel))
                    .setOtherButtonTitles(new String[]{entity.getMobile()})
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onSheetItemClick(ActionSheet actionSheet, int index) {
                            String phoneNumber = entity.getMobile();
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // so the app needs the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }

                        @Override
                        public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

                        }
                    })
                    .show();
        }

    }

    /**
     * Takes seconds and multiplies by 1000 because Date expects milliseconds. For example, 90
     * becomes 90000 ms. The result is formatted in the device's default time zone.
     */
    private static String formatTime(long time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String date = simpleDateFormat.format(new Date(time * 1000));
        return date;
    }


    public static QingJiaManagerFragment_ newInstance(){
        return new QingJiaManagerFragment_();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is handled, regardless of request code. A missing id or state arrives as
        // -1.
        if (resultCode == Activity.RESULT_OK){
            submitApproval(data.getStringExtra("result"),data.getIntExtra("id",-1),data.getIntExtra("state",-1));
        }
    }

    /**
     * Sends the decision for one leave entry; remark is included only when the approver typed
     * something. showWaiting is paired with dismissProgress in onAfter, so the wait indicator is
     * cleared on both success and failure.
     */
    private void submitApproval(final String result,final int id,final int state){
        showWaiting();
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(getActivity(), "15/", "manage/leave/handle")
                .with(this)
                .addHeader("k12av", "1.1");

        if (!TextUtils.isEmpty(result)){
            builder.addParams("remark", result);
        }

        builder.addParams("manage_leave_id", String.valueOf(id))
               .addParams("status", String.valueOf(state))
               .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret t) {
                        handleSuccess(t);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret r) {
                        showSnackbar(recyclerView,r.getMsg());
                    }

                    public void handleSuccess(ws_ret r){
                        showSnackbar(recyclerView,"处理成功");
                        // Posts event code 600003 with no payload so other EventBus subscribers
                        // can react to the handled request, then updates this list locally instead
                        // of reloading it.
                        EventBus.getDefault().post(new EventMessage(600003,null));
                        updateLocalStatus(result,id,state);
                    }
                });
    }

    /**
     * Finds the first entry with the given id and copies the decision into it. The reply time is
     * stored in seconds so formatTime shows the current moment.
     */
    private void updateLocalStatus(String result,int id,int leaveStatus){
        // A single-element array is used to hold the found index.
        final int[] position = new int[1];
        for(int i = 0;i < leaveList.size();i++){
            if (leaveList.get(i).getManage_leave_id() == id){
                position[0] = i;
                leaveList.get(i).setStatus(leaveStatus);
                leaveList.get(i).setReply_time(System.currentTimeMillis() / 1000);
                leaveList.get(i).setReply_remark(result);
                break;
            }
        }

        // the list is offset by one because of the summary header
        if (!getActivity().isDestroyed() && adapter != null){
            // Rebinding that entry hides its action panel and shows the new badge and reply block.
            if (position[0] >= 0){
                adapter.notifyItemChanged(position[0] + 1);
            }
        }
    }


    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }
}
