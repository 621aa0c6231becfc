/*
 * Shows one exercise's marking status per class and opens a class or grade detail screen when an
 * item is tapped. initViews reads the intent extras and triggers a delayed auto-refresh, and each
 * refresh calls loadData, whose callback rebuilds classList and then creates or refreshes the
 * adapter. Each class row holds a nested three-column grid of status counts, split from a
 * slash-separated count string. When grade statistics are on, a header row sits at adapter
 * position 0, so every class row is shifted by one. EventBus messages can close the screen or
 * start a new refresh.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiBanjiListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 练习批阅情况的班级列表
 */
@EActivity(R.layout.activity_lianxi_list)
public class LianxiListActivity extends BaseActivity {

    @ViewById(R.id.lianxi_list_index_mv)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_list_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.lianxi_list_index_rv)
    RecyclerView recyclerView;

    private String exerciseId;
    private String classId;
    private String courseId;
    private int state;//为1时不显示人数
    private BaseAdapter adapter;
    /**
     * Holds the last successful response, which the click handlers read for the grade id and
     * course name, so a tap needs at least one prior successful load.
     */
    LianxiBanjiListModel listModel;
    private List<LianxiBanjiListModel.BanJiListEntity> classList = new ArrayList<>();
    /**
     * Set from each response; true adds the grade header row, which changes item count, view types
     * and the mapping from click position to classList index.
     */
    private boolean gradeStatistic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive for the whole life of
        // the activity.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    public void initViews() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        // Optional; loadData only sends class_id when this extra is present and non-empty.
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        state = getIntent().getIntExtra("state", 0);
        setCenterTitle("班级列表");

        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        setEmptyText(" ", "此练习不存在或已被删除");
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        setErrorRetryWithRefresh(refreshLayout, stateView);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-to-refresh always passes type 2, which replaces the list rather than
                // appending.
                loadData(2);
            }
        });

        // The first load comes from this delayed auto-refresh, not from a direct loadData call.
        autoRefreshDelayed();
    }

    /**
     * 延迟0.5秒自动刷新
     */
    private void autoRefreshDelayed() {
        // Posting with a 500 ms delay lets the refresh layout be laid out before autoRefresh runs,
        // and that drives the listener set in initViews.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more is turned off right away, without waiting for the delayed refresh.
        refreshLayout.setLoadMore(false);
    }

    /**
     * type 3 is treated as load-more: the old list is kept, the load-more indicator is finished,
     * and a failure shows a message instead of the error state; any other value replaces the list.
     */
    public void loadData(final int type) {
        OkHttpRequest.Builder requestParam =
                RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise/marking_statistic")
                        .addParams("exercise_id", exerciseId + "");
        if(!TextUtils.isEmpty(classId)){
            requestParam.addParams("class_id", classId + "");
        }

        requestParam.addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiBanjiListModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianxiBanjiListModel> result) {
                        handleResult(result);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // onAfter runs after success or failure, so the refresh or load-more
                        // indicator is stopped in both cases.
                        if (type == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On a failed full refresh the list and adapter are emptied before the
                        // error view shows, so stale rows are not left behind it.
                        if (type != 3) {
                            if (classList != null) {
                                classList.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showMessage(recyclerView,ret.getMsg());
                        }
                    }

                    public void handleResult(BaseModel<LianxiBanjiListModel> result) {
                        // A full refresh clears first and then appends below, so the visible list
                        // is exactly the new response.
                        if (3 != type) {
                            classList.clear();
                        }
                        listModel = result.getData();
                        // A grade_statistic of 1 turns on the header row; any other value turns it
                        // off.
                        gradeStatistic = (result.getData().getGrade_statistic()==1);
                        int needCorrect = result.getData().getNeed_correct();
                        try {
                            int size = result.getData().getList().size();
                            for (int i = 0; i < size; i++) {
                                // The grade name is put in front of each class name, so grade "G1"
                                // and class "A" give "G1A"; this name is later used in the detail
                                // title.
                                result.getData().getList().get(i).setClass_name(result.getData().getGrade_name() + result.getData().getList().get(i).getClass_name());
                                //一：已批阅
                                String countString[] = result.getData().getList().get(i).getCount().split("/");
                                // The count string is split on "/". With needCorrect 1,
                                // "3/2/1/5/4" gives reviewed 3, corrected 2, not corrected 1,
                                // submitted 5, not submitted 4; otherwise "3/5/4" gives reviewed
                                // 3, submitted 5, not submitted 4.
                                LianxiBanjiListModel.StateModel model = new LianxiBanjiListModel.StateModel("已批阅", Integer.valueOf(countString[0]));
                                result.getData().getList().get(i).getStateLists().add(model);

                                // The number of fields read depends on needCorrect: five when it
                                // is 1, three otherwise.
                                if (needCorrect == 1) {
                                    LianxiBanjiListModel.StateModel model2 = new LianxiBanjiListModel.StateModel("已订正", Integer.valueOf(countString[1]));
                                    result.getData().getList().get(i).getStateLists().add(model2);

                                    LianxiBanjiListModel.StateModel model3 = new LianxiBanjiListModel.StateModel("未订正", Integer.valueOf(countString[2]));
                                    result.getData().getList().get(i).getStateLists().add(model3);

                                    LianxiBanjiListModel.StateModel model4 = new LianxiBanjiListModel.StateModel("已提交", Integer.valueOf(countString[3]));
                                    result.getData().getList().get(i).getStateLists().add(model4);

                                    LianxiBanjiListModel.StateModel model5 = new LianxiBanjiListModel.StateModel("未提交", Integer.valueOf(countString[4]));
                                    result.getData().getList().get(i).getStateLists().add(model5);
                                } else {
                                    //无需订正时没有已订正和未订正两项
                                    LianxiBanjiListModel.StateModel model4 = new LianxiBanjiListModel.StateModel("已提交", Integer.valueOf(countString[1]));
                                    result.getData().getList().get(i).getStateLists().add(model4);

                                    LianxiBanjiListModel.StateModel model5 = new LianxiBanjiListModel.StateModel("未提交", Integer.valueOf(countString[2]));
                                    result.getData().getList().get(i).getStateLists().add(model5);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // A count string with too few parts stops the loop here; entries
                            // already handled keep their states, the failing one may be partial,
                            // and the whole list is still added below.
                            showMessage(recyclerView,"解析出错");
                        }

                        // Entries are appended, so on type 3 the new classes go after the ones
                        // already shown.
                        classList.addAll(result.getData().getList());
                        updateAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        // A full refresh with no data empties the list and shows the empty view;
                        // updateAdapter still runs in every case so the rows match the list.
                        if (type != 3) {
                            if (classList != null) {
                                classList.clear();
                            }
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                        updateAdapter();
                    }
                });

    }

    private void updateAdapter() {
        // On the first result this creates the adapter and attaches it; after that it only
        // notifies a change.
        setupAdapter();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    private void setupAdapter() {
        // The adapter is built lazily on the first result, so before any response the RecyclerView
        // has no adapter and onFail skips notifying it.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Adapter positions are turned into classList indexes by taking one off when
                    // the header is present; the header at position 0 becomes -1 and binds
                    // nothing.
                    if (gradeStatistic) {
                        position = position-1;
                    }
                    if (position<0){
                        return;
                    }
                    TextView nameTxt = holder.getView(R.id.item_lianxi_banji_list_name);
                    nameTxt.setText(classList.get(position).getClass_name());
                    RecyclerView rv = holder.getView(R.id.item_lianxi_banji_list_rv);
                    bindStateGrid(rv,position);
                }

                @Override
                protected int getViewType(int position) {
                    // Only position 0 uses the header layout, and only when grade statistics are
                    // on.
                    if (gradeStatistic) {
                        if (position==0){
                            return R.layout.item_lianxi_list_head;
                        }else {
                            return R.layout.item_lianxi_banji_list;
                        }
                    } else {
                        return R.layout.item_lianxi_banji_list;
                    }
                }

                @Override
                public int getItemCount() {
                    // With the header, three classes give four items; adapter position 2 maps to
                    // classList index 1.
                    if (gradeStatistic) {
                        return classList.size()+1;
                    } else {
                        return classList.size();
                    }
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Position 0 opens the grade detail; other positions are shifted by one before
                    // opening the class detail.
                    if (gradeStatistic){
                        if (position==0){
                            LianxiGradeDetailActivity_.intentBuilder(LianxiListActivity.this)
                                    .extra("exercise_id", exerciseId)
                                    .extra("course_id", courseId)
                                    .extra("grade_id",listModel.getGrade_id()+"")
                                    .start();
                        }else {
                            openClassDetail(position-1);
                        }
                    }else {
                        openClassDetail(position);
                    }

                }
            });
            initRecyclerView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示班级具体情况的九宫格
     */
    private void bindStateGrid(RecyclerView rv, final int position) {
        // A class with no status entries hides its grid, so the row shows only its name.
        if (classList.get(position).getStateLists() == null || classList.get(position).getStateLists().size() == 0) {
            rv.setVisibility(View.GONE);
            return;
        }else {
            rv.setVisibility(View.VISIBLE);
        }
        // A new three-column layout manager and adapter are made on every bind, so a recycled row
        // always shows the states of the class it now holds.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setAutoMeasureEnabled(true);
        rv.setLayoutManager(layoutManager);
        BaseAdapter stateAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int index) {
                TextView state = holder.getView(R.id.item_lianxi_state_state);
                TextView count = holder.getView(R.id.item_lianxi_state_count);
                TextView renia = holder.getView(R.id.item_lianxi_state_state_ren);
                RelativeLayout root = holder.getView(R.id.item_lianxi_state_state_root);
                // The state name chooses both the background and text colours through Utils, so it
                // must match the names added in handleResult.
                String stateName = classList.get(position).getStateLists().get(index).getName();
                int statusBgColor = getResources().getColor(Utils.getStatusBgColor(stateName));
                int statusTextColor = getResources().getColor(Utils.getStatusTextColor(stateName));
                root.setBackgroundColor(statusBgColor);
                state.setText(stateName);
                // Counts are hidden as "- -" when the state extra is 1; any other value shows the
                // number and the unit label.
                if (LianxiListActivity.this.state == 1){
                    count.setText("- -");
                    renia.setVisibility(View.GONE);
                }else {
                    count.setText(classList.get(position).getStateLists().get(index).getCount()+"");
                    renia.setVisibility(View.VISIBLE);
                }
                state.setTextColor(statusTextColor);
                count.setTextColor(statusTextColor);
                renia.setTextColor(statusTextColor);
            }

            @Override
            public int getItemCount() {
                return classList.get(position).getStateLists().size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_lianxi_banji_list_state;
            }
        };
        //注册点击事件
        stateAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position2) {
                // position is the classList index already worked out by the outer bindItem, so
                // every cell of a grid opens that same class.
                openClassDetail(position); //不考虑具体的点击
            }
        });
        rv.setAdapter(stateAdapter);
    }

    /**
     * 打开班级批阅情况
     */
    private void openClassDetail(int position) {
        // The title joins the prefixed class name, the course name from listModel and the word for
        // exercise; state is passed on so the detail screen can hide counts as well.
        LianxiClassDetailActivity_.intentBuilder(this)
                .extra("exercise_id", exerciseId)
                .extra("class_id", classList.get(position).getClass_id() + "")
                .extra("title", classList.get(position).getClass_name() + listModel.getCourse_name() + "练习")
                .extra("course_id", String.valueOf(listModel.getCourse_id()))
                .extra("group_id", "102")
                .extra("state", state)
                .start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Code 110 closes the screen, while 111 and 112 start a new delayed refresh; other codes
        // are ignored.
        int code = eventMessage.getCode();
        if (code == 110) { //关闭页面
            finish();
        } else if (code == 112
                || code == 111) { //刷新班级列表页面
            autoRefreshDelayed();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy matches the registration in onCreate, so no events
        // reach the finished activity.
        EventBus.getDefault().unregister(this);
    }
}
