/*
 * Shows a student's practice-activity records as a refreshable, pageable list whose first row
 * holds the total, finished and recommended counts. newInstance stores the grade and student ids
 * as arguments. Once the views are bound, init reads those ids, wires pull-to-refresh and
 * load-more, and loads the first page. loadPage sends the ids with a last_id cursor. Its callback
 * stores the counts and the next cursor, replaces or appends rows, and turns load-more on or off.
 * updateList creates the header-plus-rows adapter once and only notifies it afterwards.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StuFileActivityModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_stu_file_shijian)
public class StuFileShijianFragment extends BaseFragment {

    @ViewById(R.id.stu_file_shijian_mv)
    MultiStateView stateView;

    @ViewById(R.id.stu_file_shijian_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.stu_file_shijian_rv)
    RecyclerView recyclerView;

    /**
     * Created on the first updateList call and reused for every later update.
     */
    private BaseAdapter adapter;

    // grade id
    private String gradeId;

    // student id
    private String studentId;


    /**
     * Kept as strings because they are passed straight to setText in the header row at adapter
     * position 0.
     */
    private String allCount;
    private String finishCount;
    private String recommendCount;


    /**
     * Paging cursor sent as last_id: "0" asks for the start of the list, and a "-1" reply means no
     * further pages.
     */
    private String lastId;


    /**
     * Row data behind the adapter; adapter position p shows element p - 1, because position 0 is
     * the header.
     */
    private List<StuFileActivityModel.ListEntity> activityList = new ArrayList<>();

    public static StuFileShijianFragment newInstance(String gradeId, String studentId) {

        Bundle args = new Bundle();
        args.putString("grade_id", gradeId);
        args.putString("student_id", studentId);

        // The StuFileShijianFragment_ subclass is created because it is the class that binds the
        // views and calls init.
        StuFileShijianFragment fragment = new StuFileShijianFragment_();
        fragment.setArguments(args);
        return fragment;
    }


    @AfterViews
    void init() {

        // Requires arguments set by newInstance; without them args is null here.
        Bundle args = getArguments();

        gradeId = args.getString("grade_id");
        studentId = args.getString("student_id");

        setupRefresh();
        loadPage(1);
    }

    private void setupRefresh() {
        // Load-more starts enabled, and showData switches it from then on according to the
        // returned cursor.
        refreshLayout.setLoadMore(true);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Clears the shown rows and the loading state before the request, and loadPage(2)
                // resets the cursor to "0".
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                activityList.clear();
                loadPage(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadPage(3);
            }
        });
    }

    // page 3 loads more after lastId, any other value starts over
    private void loadPage(int page) {

        // Only page 3 continues from the stored cursor, e.g. a last_id of "57" from the previous
        // reply; page 1 (first load, reload) and page 2 (pull-to-refresh) restart at "0".
        if (page != 3) {
            lastId = "0";
        }

        RequestFactory.createRoutedRequestNoConvert(getActivity(), "", "record/activity")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", gradeId)
                .addParams("student_id", studentId)
                .addParams("last_id", lastId)
                .build()
                .execute(new NormalCallBack<BaseModel<StuFileActivityModel>>() {

                    @Override
                    public void onSuccess(BaseModel<StuFileActivityModel> o) {
                        showData(o);
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        // On a first load or refresh, a failure shows the empty state; on
                        // load-more the rows already shown stay and only a toast appears.
                        if (page != 3) {
                            showEmpty();
                        } else {
                            ToastUtils.show(stateView, "获取数据失败");
                        }
                    }

                    public void showData(BaseModel<StuFileActivityModel> baseModel) {

                        stateView.setViewState(MultiStateView.ViewState.CONTENT);

                        StuFileActivityModel model = baseModel.getData();

                        // Concatenating with "" turns the model's numbers into strings, so a
                        // last_id of -1 becomes "-1" for the check below.
                        allCount = model.getCount() + "";
                        finishCount = model.getFinish() + "";
                        recommendCount = model.getRecommend() + "";
                        lastId = model.getLast_id() + "";

                        if ("-1".equals(lastId)) {
                            refreshLayout.setLoadMore(false);
                        } else {
                            refreshLayout.setLoadMore(true);
                        }
                        // A fresh load replaces the rows, while load-more appends them after the
                        // rows already present.
                        if (page != 3) {
                            activityList.clear();
                        }

                        activityList.addAll(model.getList());

                        AppLogger.logVerbose("list size = " + activityList.size());

                        updateList();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // With no data, a first load or refresh empties the list and shows the
                        // empty state, while load-more only refreshes the unchanged list.
                        if (page != 3) {
                            if (activityList != null) {
                                activityList.clear();
                                updateList();
                            }
                            showEmpty();
                        } else {
                            updateList();
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Stops whichever indicator this request started: the load-more footer for
                        // page 3, the refresh header otherwise.
                        if (page == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }

    /**
     * Hides empty_root_layout inside the empty state and sets the message text for this list.
     */
    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        ((LinearLayout) stateView.findViewById(R.id.empty_root_layout)).setVisibility(View.GONE);
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无综合实践活动记录");
    }

    /**
     * The first call builds the adapter and attaches it with a vertical layout manager; every
     * later call only notifies it of changed data.
     */
    private void updateList() {

        if (adapter == null) {

            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Position 0 is the counts header and binds the three count strings; every
                    // other position binds one activity record.
                    if (position == 0) {
                        TextView allCountTV = (TextView) holder.getView(R.id.stu_shijian_all_count_tv);
                        TextView finishTV = (TextView) holder.getView(R.id.stu_shijian_finish_count_tv);
                        TextView recommendCountTV = (TextView) holder.getView(R.id.stu_shijian_recommend_count_tv);

                        allCountTV.setText(allCount);
                        finishTV.setText(finishCount);
                        recommendCountTV.setText(recommendCount);

                    } else {
                        TextView titleTV = (TextView) holder.getView(R.id.item_stu_shijian_title_tv);
                        IconTextView recommendITV = (IconTextView) holder.getView(R.id.item_stu_shijian_tuijian_tv);
                        RoundBoundTextView typeTV = (RoundBoundTextView) holder.getView(R.id.item_stu_shijian_type_tv);
                        TextView nameDateTV = (TextView) holder.getView(R.id.item_stu_shijian_name_date_tv);

                        // Every record lookup subtracts one for the header, so position 1 shows
                        // activityList.get(0).
                        titleTV.setText(activityList.get(position - 1).getTitle());

                        if (activityList.get(position - 1).getIs_recommend() == 1) {
                            recommendITV.setVisibility(View.VISIBLE);
                        } else {
                            recommendITV.setVisibility(View.GONE);
                        }
                        typeTV.setData(activityList.get(position - 1).getSubclass_name(), R.color._fd3e39);

                        // The created timestamp is formatted with a year-month-day pattern and
                        // shown after the teacher name.
                        String date = Utils.formatTimestamp(activityList.get(position - 1).getCreated(), "yyyy年MM月dd日");

                        nameDateTV.setText(activityList.get(position - 1).getTeacher_name() + " " + date);

                    }

                }

                @Override
                public int getItemCount() {
                    // One extra item for the header, so an empty list still shows the counts row.
                    return activityList.size() + 1;
                }

                @Override
                protected int getViewType(int position) {
                    // The layout resource id serves as the view type, so the header and record
                    // rows use different layouts.
                    if (position == 0) {
                        return R.layout.item_stu_shijian_rv_head;
                    }
                    return R.layout.item_stu_shijian_rv;
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            AppLogger.logVerbose("--------------");

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Switches to another grade or student and reloads from the start; page 1 resets the cursor,
     * so the old rows are replaced.
     */
    public void reload(String gradeId, String studentId) {
        this.gradeId = gradeId;
        this.studentId = studentId;

        loadPage(1);
    }
}
