/*
 * Shows one class's student leave records in a pull-to-refresh list: the current list when the
 * launch extra type is 1, or the history when it is 2. initViews reads the launch extras, sets up
 * the title bar and state view and, when access is enabled, schedules an automatic refresh.
 * Pull-to-refresh and load-more both go through loadList, whose callbacks fill the shared
 * leaveList and todayLeaveStudents and then call setupAdapter. Paging lives in lastId: it is reset
 * to 0 for a fresh load, taken from the response, and set to -1 on a no-data reply, which turns
 * load-more off. In the current list, row 0 summarises students on leave today, and confirming a
 * record posts to the server and then flips its status locally.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentQingJiaModel;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_student_qingjia)
public class StudentQingJiaListActivity extends BaseActivity {

    @ViewById(R.id.student_qingjia_ms)
    MultiStateView stateView;
    @ViewById(R.id.student_qingjia_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.student_qingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    /**
     * Created once by setupAdapter and then only notified; it reads leaveList and type at bind
     * time, so changing the list and notifying is enough.
     */
    private BaseAdapter adapter;
    /**
     * Replaced with a fresh instance each time the summary row is bound.
     */
    private BaseAdapter todayLeaveAdapter;
    private int type; // 1,请假列表;2,历史记录
    private String title;
    private int classId;
    /**
     * Cursor sent as last_id: 0 asks for the first page, -1 means the server reported no more
     * data, and any other value comes from the last response's pagination.
     */
    private int lastId = 0;
    /**
     * Defaults to 1 when the extra is absent, which is what a history launch from openHistory
     * gets, since it does not pass this extra.
     */
    private int enable; // 是否能查找此班级请假情况
    private List<StudentQingJiaModel.ListEntity> leaveList = new ArrayList<>();
    private List<String> todayLeaveStudents = new ArrayList<>();
    /**
     * Value 5 hides the call icon and the status badge on every row (see bindLeaveItem); it is
     * also the default when the extra is absent.
     */
    private int permission = 5;

    /**
     * Called from the generated subclass once setContentView has bound the annotated views, so
     * stateView, recyclerView and refreshLayout are non-null here.
     */
    @AfterViews
    void initViews() {
        setTheme(R.style.ActionSheetStyleIOS7);
        type = getIntent().getExtras().getInt("type", 1);
        permission = getIntent().getExtras().getInt("permission", 5);
        title = getIntent().getExtras().getString("title", "");
        classId = getIntent().getExtras().getInt("id", 0);
        enable = getIntent().getExtras().getInt("enable", 1);

        // 初始化标题
        getTitleView().setText(title);
        // On the current list the right icon becomes a text link that opens the history screen;
        // the history screen never gets this listener.
        if (type == 2) {
            getRightIcon().setVisibility(View.INVISIBLE);
        } else {
            getRightIcon().setVisibility(View.VISIBLE);
            getRightIcon().setText("历史记录");
            getRightIcon().setClickable(true);
            getRightIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHistory();
                }
            });

        }

        // With enable 0 only the error state and its message are shown; setupRefresh is skipped,
        // so no request is ever made.
        if (enable == 0) {
            getRightIcon().setVisibility(View.INVISIBLE);
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            ((TextView) stateView.findViewById(R.id.error_text)).setText("您无权限查看该班级学生请假情况");
        } else {
            getRightIcon().setVisibility(View.VISIBLE);
            // 初始化refresh
            setErrorRetryWithRefresh(refreshLayout, stateView);
            setEmptyRetryWithRefresh(refreshLayout, stateView);
            ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText("");
            ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无学生请假");
            // Starts in CONTENT so the refresh indicator is visible while the first delayed load
            // runs.
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            setupRefresh();
        }
    }

    /**
     * Starts a new instance of this same activity in history mode (type 2) for the same class,
     * keeping title and permission.
     */
    private void openHistory() {
        StudentQingJiaListActivity_.intentBuilder(this)
                .extra("id", classId)
                .extra("title", title)
                .extra("type", 2)
                .extra("permission", permission)
                .start();

    }

    /**
     * The 500 ms delay lets the layout be attached before autoRefresh fires onRefresh, which calls
     * loadList(2).
     */
    private void setupRefresh() {
        // 延迟加载
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) { // 下拉刷新
                loadList(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) { // 滑到底部
                loadList(3); //上拉加载更多
            }
        });
    }

    /**
     * Status 3 means load-more and appends to leaveList; any other value is a fresh load that
     * replaces it. Example: the first page returns last_id 42, so the next scroll to the bottom
     * sends last_id=42; if that reply has no data, lastId becomes -1 and load-more is switched
     * off.
     */
    public void loadList(int status) {
        // A fresh load must start from the first page whatever cursor the last paging left behind.
        if (status != 3) lastId = 0;
        // 查询请假:看type的值
        String typeValue = type == 2 ? "1" : "0";
        RequestFactory.createRoutedRequestNoConvert(this, "15/", "student_leave/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("paging_type", "2")
                .addParams("class_id", String.valueOf(classId)) // 班级id
                .addParams("type", typeValue)
                .build()
                .execute(new NormalCallBack<BaseModel<StudentQingJiaModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StudentQingJiaModel> data) {
                        // 获取返回的数据
                        bindList(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops whichever indicator started this request.
                        if (status == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        // Load-more stays available unless lastId is -1, the marker onNoData sets.
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret retcode) {
                        super.onNoData(retcode);
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        if (status != 3) {
                            if (leaveList != null) leaveList.clear();
                            if (type == 1) { // 请假列表
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                                setupAdapter();
                            } else { // 历史记录
                                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                            }
                        } else {
                            // A load-more that returns nothing keeps the rows already shown and
                            // only redraws.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Fresh loads clear leaveList before appending, load-more only appends;
                    // todayLeaveStudents is replaced on every success, and the cursor is advanced
                    // before setupAdapter creates or notifies the adapter.
                    public void bindList(BaseModel<StudentQingJiaModel> model) {
                        if (status != 3) {
                            leaveList.clear();
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        leaveList.addAll(model.getData().getList());
                        todayLeaveStudents.clear();
                        todayLeaveStudents.addAll(model.getData().getToday_leave_student());
                        lastId = model.getData().getPagenation().getLast_id();
                        setupAdapter();
                    }

                    @Override
                    public void onFail(ws_ret retcode) {
                        if (status != 3) {
                            if (leaveList != null) leaveList.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showMessage(recyclerView, retcode.getMsg());

                        }

                    }
                });


    }

    /**
     * The first call creates the adapter and attaches it with a vertical LinearLayoutManager;
     * later calls only notify, since the adapter reads the shared list directly.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if (type == 2) { // 历史记录
                        bindLeaveItem(holder, leaveList.get(position));
                    } else {
                        // Example: the current list with 3 records has 4 items; position 0 is the
                        // summary and position 2 shows leaveList index 1.
                        if (position == 0) {
                            bindTodayCount(holder);
                        } else {
                            bindLeaveItem(holder, leaveList.get(position - 1));
                        }
                    }
                }

                // The layout resource id doubles as the view type, so summary and record rows are
                // never mixed up when views are recycled.
                @Override
                protected int getViewType(int position) {
                    if (type == 2) { // 历史记录
                        return R.layout.item_student_qingjia;
                    }
                    if (position == 0) {
                        return R.layout.item_student_qingjia_tongji;
                    }
                    return R.layout.item_student_qingjia;
                }

                @Override
                public int getItemCount() {
                    if (type == 2) { // 历史记录
                        return leaveList.size();
                    }
                    return leaveList.size() + 1;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Rows are recycled, so every optional view has its visibility set explicitly in each branch
     * rather than relying on a fresh layout.
     */
    private void bindLeaveItem(BaseViewHolder holder, final StudentQingJiaModel.ListEntity entity) {
        //  头像
        final SimpleDraweeView headPortraitIv = (SimpleDraweeView) holder.getView(R.id.item_icon);
        TextView usernameTv = (TextView) holder.getView(R.id.item_name);
        final IconTextView callIconTv = (IconTextView) holder.getView(R.id.item_call);
        Utils.loadAvatarWithSize(StudentQingJiaListActivity.this, entity.getStudent_name(), entity.getSex() + "", headPortraitIv, entity.getAvatar(), 14);
        usernameTv.setText(entity.getStudent_name());

        // 状态
        final RoundFillTextView expiredTv = (RoundFillTextView) holder.getView(R.id.item_state);
        if (permission == 5) {
            expiredTv.setVisibility(View.GONE);
            callIconTv.setVisibility(View.GONE);
        } else {
            callIconTv.setVisibility(View.VISIBLE);
            callIconTv.setClickable(true);
            callIconTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callMobile(entity);
                }
            });
            expiredTv.setVisibility(View.VISIBLE);
            // Status 0 gets a clickable confirm badge, 1 a non-clickable confirmed badge, and any
            // other status hides the badge.
            if (entity.getStatus() == 0) { // 待确认
                expiredTv.setVisibility(View.VISIBLE);
                expiredTv.setQingJiaQueRenData("确认", R.color.qingjia_queren);
                expiredTv.setClickable(true);
                expiredTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmLeave(entity);
                    }
                });
            } else if (entity.getStatus() == 1) { // 已确认
                expiredTv.setVisibility(View.VISIBLE);
                // Clears the clickability that a recycled row may still have from a confirm badge.
                expiredTv.setClickable(false);
                expiredTv.setData("已确认", R.color.qingjia_yiqueren);
            } else {// 其他状态
                expiredTv.setVisibility(View.GONE);
            }
        }

        // 开始时间
        RoundFillTextView dateRfTv = (RoundFillTextView) holder.getView(R.id.item_kaishi_icon);
        TextView kaishiDateTv = (TextView) holder.getView(R.id.item_kaishi);
        dateRfTv.setData("开始", R.color.text_color, Utils.dpToPx(StudentQingJiaListActivity.this, 8.0F));
        kaishiDateTv.setText(formatTime(entity.getBegin_time()));

        // 结束时间
        dateRfTv = (RoundFillTextView) holder.getView(R.id.item_jieshu_icon);
        TextView jieshuDateTv = (TextView) holder.getView(R.id.item_jieshu);
        dateRfTv.setData("结束", R.color.text_color, Utils.dpToPx(StudentQingJiaListActivity.this, 8.0F));
        jieshuDateTv.setText(formatTime(entity.getEnd_time()));

        // 请假事由
        final TextView reasonTv = (TextView) holder.getView(R.id.item_reason);
        // An empty or null remark hides the reason line.
        if (TextUtils.isEmpty(entity.getRemark())) {
            reasonTv.setVisibility(View.GONE);
        } else {
            reasonTv.setVisibility(View.VISIBLE);
            reasonTv.setText("请假事由：" + entity.getRemark());
        }

        // 销假：时间为0则隐藏销假图标和时间
        RoundFillTextView cancelRfTv = (RoundFillTextView) holder.getView(R.id.item_xiaojia_icon);
        TextView cancelTv = (TextView) holder.getView(R.id.item_xiaojia);
        // A cancel time of 0 means the leave has not been cancelled.
        if (entity.getCancel_time() == 0) {
            cancelRfTv.setVisibility(View.GONE);
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelRfTv.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.VISIBLE);
            cancelRfTv.setData("销假", R.color._eda519, Utils.dpToPx(StudentQingJiaListActivity.this, 8.0F));
            cancelTv.setText(formatTime(entity.getCancel_time()));
        }


    }

    private void confirmLeave(final StudentQingJiaModel.ListEntity entity) {
        handleLeave(entity.getStudent_leave_id());
    }

    /**
     * With no number stored only a message is shown; otherwise an action sheet lists the single
     * number, and tapping it opens the dialer prefilled with that number. ACTION_DIAL does not
     * place the call itself.
     */
    private void callMobile(final StudentQingJiaModel.ListEntity entity) {
        if (TextUtils.isEmpty(entity.getMobile())) {
            showMessage(recyclerView, "暂无电话");
        } else {
            ActionSheet.createBuilder(this, getFragmentManager())
                    .setCancelButtonTitle(getString(R.string.cancel))
                    .setOtherButtonTitles(new String[]{entity.getMobile()})
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onSheetItemClick(ActionSheet actionSheet, int index) {
                            String message = entity.getMobile();
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + message);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    })
                    .show();
        }

    }

    /**
     * Takes epoch seconds, so it multiplies by 1000 for Date; the pattern uses the device's
     * default time zone. Example: 0 formats as 1970年01月01日 00:00 in UTC.
     */
    private static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = new Date(time * 1000L);
        return format.format(date);
    }

    /**
     * Fills the summary row: the count label always, and the name grid only when at least one
     * student is on leave today.
     */
    private void bindTodayCount(BaseViewHolder holder) {
        // 外层人数
        RecyclerView userRcv = (RecyclerView) holder.getView(R.id.item_rev);
        TextView countTv = (TextView) holder.getView(R.id.item_qingjia_count);
        // Hiding the grid here matters because a recycled summary row may still show names from an
        // earlier bind.
        if (todayLeaveStudents.size() == 0) {
            userRcv.setVisibility(View.GONE);
            countTv.setText("(0人)");
        } else {
            countTv.setText("(" + todayLeaveStudents.size() + "人)");
            // 内层学生名字
            todayLeaveAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView usernameTv = (TextView) holder.getView(R.id.item_username);
                    usernameTv.setText(todayLeaveStudents.get(position));
                }

                @Override
                public int getItemCount() {
                    return todayLeaveStudents.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_student_qingji_user;
                }
            };
            userRcv.setVisibility(View.VISIBLE);
            // Six names per grid row; auto-measure lets the nested grid take its full height
            // inside the outer list item.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
            gridLayoutManager.setAutoMeasureEnabled(true);
            userRcv.setLayoutManager(gridLayoutManager);
            userRcv.setAdapter(todayLeaveAdapter);
        }
    }

    /**
     * The loading indicator is shown before the request and hidden in onAfter; on success the row
     * is updated locally through markConfirmed instead of reloading the list.
     */
    private void handleLeave(final int studentLeaveId) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "student_leave/handle")
                .addHeader("k12av", "1.1")
                .addParams("student_leave_id", String.valueOf(studentLeaveId))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret data) {
                        handleResult(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret retcode) {
                        showMessage(recyclerView, retcode.getMsg());
                    }

                    public void handleResult(ws_ret data) {
                        showMessage(recyclerView, "确认成功");
                        markConfirmed(studentLeaveId);
                    }
                });
    }

    /**
     * Only the first record with a matching id is set to status 1 before the rows are redrawn,
     * which swaps its badge to confirmed. If no record matches, nothing changes.
     */
    private void markConfirmed(int studentLeaveId) {
        for (int i = 0; i < leaveList.size(); i++) {
            if (leaveList.get(i).getStudent_leave_id() == studentLeaveId) {
                leaveList.get(i).setStatus(1);
                setupAdapter();
                return;
            }
        }
    }
}
