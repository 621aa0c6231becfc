/*
 * Fetches the exam papers for one grade and course and shows them in a pull-to-refresh list;
 * tapping a row opens that paper's marking detail screen. `initViews` reads the grade and course
 * ids from the intent, wires refresh and the empty and error states, and starts the first load.
 * Both the first load and each pull-to-refresh go through `loadPapers`. Its callback refills the
 * shared `papers` list, sets the view state and calls `showPapers`. `showPapers` builds the
 * adapter on its first call and afterwards only notifies it of changes.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YuejuanListModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 阅卷列表：某年级某学科的试卷，点击查看阅卷详情
 */
@EActivity(R.layout.activity_yuejuan)
public class YuejuanListActivity extends BaseActivity {

    @ViewById(R.id.yuejuan_list_msv)
    MultiStateView stateView;

    @ViewById(R.id.yuejuan_list_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.yuejuan_list_index_rv)
    RecyclerView recyclerView;

    /**
     * Read once from the intent in `initViews` and sent unchanged as request parameters on every
     * load.
     */
    private int gradeId;
    private int courseId;
    /**
     * The adapter reads this list by position on each bind, so the callbacks change it in place
     * and then call `showPapers` to redraw.
     */
    private List<YuejuanListModel.ListEntity> papers = new ArrayList<>();
    /**
     * Stays null until the first success or no-data result; `showPapers` uses that null to decide
     * between building the adapter and notifying it.
     */
    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        // A missing extra gives 0 for either id, and that 0 is still sent as a parameter.
        gradeId = getIntent().getIntExtra("grade_id", 0);
        courseId = getIntent().getIntExtra("course_id", 0);
        setCenterTitle("阅卷");
        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText(R.string.icon_menu_yuejuan);
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无阅卷");

        // Only pull-down refresh is enabled, with no paging, so each load fetches and replaces the
        // whole list.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadPapers();
            }
        });
        // LOADING is set only before this first load; a later refresh keeps the current state
        // until its result arrives.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadPapers();
    }

    private void loadPapers() {
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "marking_new/exam_paper_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", String.valueOf(gradeId))
                .addParams("course_id", String.valueOf(courseId))
                .build()
                .execute(new NormalCallBack<BaseModel<YuejuanListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YuejuanListModel> result) {
                        // Clearing first makes a refresh replace the rows rather than append to
                        // them. Null data or a null list leaves the list empty, which selects
                        // EMPTY below.
                        papers.clear();
                        if (result.getData() != null && result.getData().getList() != null) {
                            papers.addAll(result.getData().getList());
                        }
                        if (papers.isEmpty()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        showPapers();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // Stale rows from an earlier load are dropped, so the list behind the
                        // empty state is cleared as well.
                        papers.clear();
                        showPapers();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // `papers` is left as it was, so earlier rows remain in the adapter under
                        // the error state.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showSnackbar(recyclerView, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Ends the pull-to-refresh animation that the refresh listener started.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void showPapers() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // A single layout is used for every row, and its resource id also serves as the view type.
        adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                YuejuanListModel.ListEntity paper = papers.get(position);
                TextView nameView = holder.getView(R.id.item_yuejuan_list_name);
                TextView countView = holder.getView(R.id.item_yuejuan_list_count);
                TextView timeView = holder.getView(R.id.item_yuejuan_list_time);
                // For example, name "Midterm" with course "Math" shows as "Midterm 【Math】".
                nameView.setText(paper.getName() + " 【" + paper.getCourse_name() + "】");
                countView.setText("共" + paper.getCount() + "份试卷");
                // The `created` value is formatted relative to the current time by
                // `Utils.formatRelativeTime`.
                timeView.setText(Utils.formatRelativeTime(paper.getCreated()));
            }

            @Override
            public int getItemCount() {
                return papers.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_yuejuan_list;
            }
        };
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                YuejuanListModel.ListEntity paper = papers.get(position);
                // Every extra is passed as a String, numbers included, so exam paper id 15 arrives
                // as "15".
                YuejuanXiangqingActivity_.createIntentBuilder(YuejuanListActivity.this)
                        .extra("exam_paper_id", String.valueOf(paper.getExam_paper_id()))
                        .extra("exam_paper_name", paper.getName())
                        .extra("count", String.valueOf(paper.getCount()))
                        .start();
            }
        });
        // This runs only when the adapter is first built, so the layout manager and adapter are
        // attached once.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
