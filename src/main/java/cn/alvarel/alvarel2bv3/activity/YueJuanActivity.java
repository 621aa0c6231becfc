/*
 * Shows the marking and arbitration tasks of one marking paper, fetched from a server, and opens a
 * chosen task for scoring. After the views are bound, initViews reads the paper id from the
 * intent, sets the title bar, requests the task list and turns on pull-to-refresh. Each successful
 * response replaces detail, and the header text and the list adapter both read from it. The list
 * is one flat sequence: a header row, the marking tasks, a second header row, then the arbitration
 * tasks, so each row position maps to a list index by subtracting offsets. Tapping a task starts
 * ScoreActivity for a result, and an OK result reloads the whole list.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YueJuanDetailModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_yue_juan)
public class YueJuanActivity extends BaseActivity {
    @ViewById(R.id.yuejuan_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.yuejuan_num)
    TextView countText;
    @ViewById(R.id.yuejuan_title)
    TextView titleText;
    @ViewById(R.id.refreshLayout)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.multiStateView)
    MultiStateView stateView;

    /**
     * Read from the int extra "id" and 0 when that extra is absent; sent as marking_paper_id in
     * the request and passed on to ScoreActivity as a string.
     */
    private int paperId;
    /**
     * Null until the first successful response. The adapter reads it on every bind and count, so
     * replacing it changes what later binds show.
     */
    private YueJuanDetailModel detail;
    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        readIntentExtras();
        setupTitle();
        // The first load runs before the refresh listener is attached, so this request is not
        // started by a pull.
        loadTasks();
        setupRefresh();
    }

    private void readIntentExtras() {
        paperId = getIntent().getIntExtra("id", 0);
    }

    private void setupTitle() {
        setLeftIcon("");
        setCenterTitle("阅卷任务");
    }

    private void setupRefresh() {
        // Load-more is switched off, so only pull-down refresh reloads the list.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadTasks();
            }
        });
    }

    private void loadTasks() {
        // Posts the paper id to the routed task-list endpoint. The callback switches the
        // multi-state view to content, empty or error to match the outcome.
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "marking_new/task_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", String.valueOf(paperId))
                .build()
                .execute(new NormalCallBack<BaseModel<YueJuanDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanDetailModel> baseModel) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // A new adapter and layout manager are built on every success, including
                        // refreshes, so the list is rebuilt rather than updated in place.
                        detail = baseModel.getData();
                        showHeader();
                        setupList();
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        // The server's message for the empty case is shown to the user.
                        ToastUtils.showMessage(recyclerView, ws_ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Ends the refresh indicator, whether it was started by a pull or by
                        // autoRefresh.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        ToastUtils.showMessage(recyclerView, ws_ret.getMsg());
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void showHeader() {
        // For example, a marking name "Exam" with course "Math" is shown as "Exam 【Math】".
        titleText.setText(detail.getMarking_name() + " 【" + detail.getCourse_name() + "】");
        countText.setText("共" + detail.getStudent_count() + "份试卷");
    }

    private int markingTaskCount() {
        // A null list counts as zero, so header positions and the item count stay valid when the
        // server omits a list.
        return detail.getMarking_list() == null ? 0 : detail.getMarking_list().size();
    }

    private int arbitrationTaskCount() {
        return detail.getArbitration_list() == null ? 0 : detail.getArbitration_list().size();
    }

    private void setupList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new BaseAdapter() {
            @SuppressLint("SetTextI18n")
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                // Worked example with 3 marking and 2 arbitration tasks: the count is 7, the
                // headers sit at positions 0 and 4, marking rows 1–3 map to indices 0–2, and
                // arbitration rows 5–6 map to indices 0–1.
                if (position == 0 || position == markingTaskCount() + 1) {
                    TextView view = (TextView) holder.getView(R.id.piyue_kind);
                    if (position == 0) {
                        if (detail.getMarking_list() == null || detail.getMarking_list().size() == 0) {
                            // An empty section's header row still takes its position but is
                            // hidden.
                            view.setVisibility(View.GONE);
                        } else {
                            view.setVisibility(View.VISIBLE);
                            view.setText("批阅任务");
                        }
                    } else {
                        if (detail.getArbitration_list() == null ||detail.getArbitration_list().size() == 0) {
                            view.setVisibility(View.GONE);
                        } else {
                            view.setVisibility(View.VISIBLE);
                            view.setText("仲裁任务");
                        }
                    }
                } else {
                    TextView title = (TextView) holder.getView(R.id.item_title);
                    TextView tips = (TextView) holder.getView(R.id.piyue_state);
                    TextView selected = (TextView) holder.getView(R.id.item_xuan);
                    TextView kind = (TextView) holder.getView(R.id.item_kind);
                    // Positions 1 through markingTaskCount() index the marking list at position -
                    // 1.
                    if (position > 0 && position <= markingTaskCount()) {
                        title.setText(detail.getMarking_list().get(position - 1).getName());
                        // An is_choose of 1 shows the selected marker and adds the total paper
                        // count to the progress text.
                        if (detail.getMarking_list().get(position - 1).getIs_choose() == 1) {
                            selected.setVisibility(View.VISIBLE);
                            tips.setText("我已批阅" + detail.getMarking_list().get(position - 1).getMarking_count() + "份" + "  共" + detail.getMarking_list()
                                    .get(position - 1).getStudent_count() + "份试卷");
                        } else {
                            selected.setVisibility(View.GONE);
                            tips.setText("我已批阅" + detail.getMarking_list().get(position - 1).getMarking_count() + "份");
                        }
                        // A marking_mode of 0 shows single review, and any other value shows
                        // double review.
                        if (detail.getMarking_list().get(position - 1).getMarking_mode() == 0) {
                            kind.setText("单评");
                        } else {
                            kind.setText("双评");
                        }
                    } else {
                        // The arbitration index is position - 2 - markingTaskCount(). With 3
                        // marking tasks, position 5 gives index 0, because two header rows come
                        // first.
                        if (detail.getArbitration_list().get(position - 2 - markingTaskCount()).getIs_choose() == 1) {
                            selected.setVisibility(View.VISIBLE);
                        } else {
                            selected.setVisibility(View.GONE);
                        }
                        title.setText(detail.getArbitration_list().get(position - 2 - markingTaskCount()).getName());
                        tips.setText("我已批阅" + detail.getArbitration_list().get(
                                position - 2 - markingTaskCount()).getMarking_count() + "份" + "  已仲裁"
                                + detail.getArbitration_list().get(position - 2 - markingTaskCount()).getAll_marking_count()
                                + "份  共" + detail.getArbitration_list().get(
                                position - 2 - markingTaskCount()).getArbitration_count() + "份仲裁卷");
                        if (detail.getArbitration_list().get(position - 2 - markingTaskCount()).getMarking_mode() == 0) {
                            kind.setText("单评");
                        } else {
                            kind.setText("双评");
                        }
                    }
                }
            }

            @Override
            protected int getViewType(int position) {
                // Position 0 and the one right after the marking tasks are section headers
                if (position == 0 || position == markingTaskCount() + 1) {
                    // The layout resource id doubles as the view type, so header rows and task
                    // rows each get their own layout.
                    return R.layout.item_yuejuan_task;
                } else {
                    return R.layout.item_yuejuan_recycle;
                }
            }

            @Override
            public int getItemCount() {
                // Both header rows are always counted, even when a section is empty or null. With
                // no tasks at all, the count is 2.
                return markingTaskCount() + arbitrationTaskCount() + 2;
            }
        };
        recyclerView.setAdapter(adapter);

        // Taps on header rows do nothing. Marking tasks send group "1" and arbitration tasks send
        // group "2", each with the task's own id. Request code 10101 matches the check in
        // onActivityResult.
        adapter.setItemClickListener(position -> {
            // Here position < markingTaskCount() + 1 is the same range as the bind logic's
            // position <= markingTaskCount().
            if (position > 0 && position < markingTaskCount() + 1) {
                startActivityForResult(new Intent(YueJuanActivity.this, ScoreActivity.class)
                        .putExtra("marking_paper_id", String.valueOf(paperId))
                        .putExtra("group", "1")
                        .putExtra("id", String.valueOf(detail.getMarking_list().get(position - 1).getId())), 10101);
            } else if (position != 0 && position != markingTaskCount() + 1) {
                // Every other non-header position is an arbitration row and uses the same offset
                // as in bindItem.
                startActivityForResult(new Intent(YueJuanActivity.this, ScoreActivity.class)
                        .putExtra("marking_paper_id", String.valueOf(paperId))
                        .putExtra("group", "2")
                        .putExtra("id", String.valueOf(detail.getArbitration_list()
                                .get(position - 2 - markingTaskCount()).getId()))
                        , 10101);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the scoring screen triggers a reload. A cancel or any other
        // request code leaves the list unchanged.
        if (requestCode == 10101 && resultCode == RESULT_OK) {
            // Starts the layout's refresh, which runs the listener set in setupRefresh, so
            // loadTasks reloads the list.
            refreshLayout.autoRefresh();
        }

    }
}
