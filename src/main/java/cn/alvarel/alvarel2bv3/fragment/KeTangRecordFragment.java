/*
 * Shows a paged list of lesson records for one class and course. Pages are loaded from the
 * "lesson_new/list" route into a RecyclerView, and tapping a row opens that lesson's detail
 * screen. Pull-to-refresh resets the page cursor to 0 and load-more advances it; both go through
 * loadLessons. On success, loadLessons appends to the shared lessons list and then creates or
 * refreshes the adapter. The MultiStateView switches between loading, content, error and empty
 * states, and its empty root is wired to retry through the refresh layout. newInstance returns the
 * underscore subclass, which injects the view fields before onActivityCreated runs.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KetangDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketang_record_list)
public class KeTangRecordFragment extends Fragment {
    @ViewById(R.id.ketang_list_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.ketang_list_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.ketang_list_mv)
    MultiStateView stateView;

    private BaseAdapter adapter;
    /**
     * Page cursor sent as the "page" parameter. 0 means the first page and makes the next success
     * clear the list, and -1 means there are no more pages. Any other value is the last id from
     * the previous response.
     */
    private int currentPage = 0;
    private String classId;
    private String courseId;
    private String className;
    private int selectedPosition = -1;
    /**
     * The adapter reads this list directly, so it is only ever cleared and appended in place.
     * Replacing the list object would leave the adapter reading the old one.
     */
    private List<KeTangListModel.ListEntity> lessons = new ArrayList<>();
    /**
     * Format for the question count label; the count goes into the first argument as a string.
     */
    private String questionCountFormat = "%1$s个题目";

    /**
     * Returns the subclass so view injection takes place. The argument keys here must match the
     * ones onCreate reads.
     */
    public static KeTangRecordFragment_ newInstance(String classId, String className, String courseId) {
        KeTangRecordFragment_ fragment = new KeTangRecordFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putString("course_id", courseId);
        bundle.putString("class_name", className);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is not null-checked, so the fragment has to be built through newInstance.
        classId = getArguments().getString("class_id");
        className = getArguments().getString("class_name");
        courseId = getArguments().getString("course_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRefresh();
        // The retry click is bound up front as well, so the empty view can be tapped even before
        // any request has failed.
        bindEmptyRetry(refreshLayout, stateView);
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadLessons();
    }

    /**
     * Requests one page of up to 10 lessons for classId and courseId at currentPage. Callers set
     * currentPage before calling: 0 for a fresh list, or the next value for load-more.
     */
    public void loadLessons() {
        RequestFactory
                .createRoutedRequestNoConvert(getActivity(),
                        "lesson_new/list",
                        "lesson_new/list")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("page", String.valueOf(currentPage))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangListModel> result) {
                        handleLessonList(result);
                    }

                    @Override
                    public void onAfter() {
                        // Both spinners are stopped because the same callback serves
                        // pull-to-refresh and load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        // Rebinds the retry click, so tapping the error or empty view shows
                        // content again and triggers a refresh.
                        bindEmptyRetry(refreshLayout, stateView);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        bindEmptyRetry(refreshLayout, stateView);
                    }

                    public void handleLessonList(BaseModel<KeTangListModel> result) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // A currentPage of 0 starts a fresh list, so old entries are dropped
                        // before the new ones are added; later pages are appended.
                        if (0 == currentPage) lessons.clear();
                        lessons.addAll(result.getData().getList());
                        // the server's last id is used as the page for the next request
                        currentPage = result.getData().getPagenation().getLast_id();
                        setupAdapter();
                    }

                });
    }


    private void setupAdapter() {
        // The first successful load builds the adapter, click listener and layout manager. Later
        // loads only tell the existing adapter that the data changed.
        if (null == adapter) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView tv_name = (TextView) holder.getView(R.id.item_lesson_name_tv);
                    TextView question_tv = (TextView) holder.getView(R.id.item_question_count_tv);
                    TextView weekDayTv = (TextView) holder.getView(R.id.item_lesson_weekday_tv);
                    TextView dayTv = (TextView) holder.getView(R.id.item_lession_day_tv);
                    tv_name.setText(lessons.get(position).getTitle());
                    question_tv.setText(String.format(questionCountFormat, String.valueOf(lessons.get(position).getQuestion_count())));
                    // The pattern ends with the weekday field E, whose last three characters are
                    // matched below. Any other three characters are shown unchanged.
                    String time = Utils.formatTimestamp(lessons.get(position).getCreate_time(), "yyyy年MM月dd日 HH时mm分ss秒 E");
                    // map the trailing English weekday abbreviation to its Chinese name
                    String week = time.substring(time.length() - 3, time.length());
                    if (week.equals("Mon")) week = "星期一";
                    else if (week.equals("Tue")) week = "星期二";
                    else if (week.equals("Wed")) week = "星期三";
                    else if (week.equals("Thu")) week = "星期四";
                    else if (week.equals("Fri")) week = "星期五";
                    else if (week.equals("Sat")) week = "星期六";
                    else if (week.equals("Sun")) week = "星期日";
                    weekDayTv.setText(week);
                    // month and day part, without a leading zero
                    String day = time.substring(5, 11);
                    dayTv.setText(day.substring(0, 1).equals("0") ? day.substring(1, day.length()) : day);
                }

                @Override
                public int getItemCount() {
                    return lessons.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_ketang_list;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    KetangDetailActivity_.intent(getActivity())
                            .extra("item_name", className)
                            .extra("class_id", classId)
                            .extra("course_id", courseId)
                            .extra("model", (Serializable) lessons.get(position)).start();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRefresh() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts from page 0, which makes the next success clear the list before
                // adding.
                currentPage = 0;
                loadLessons();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // -1 marks that there are no further pages
                if (-1 == currentPage) {
                    ToastUtils.showToast(recyclerView, "暂无更多数据");
                    materialRefreshLayout.finishRefreshLoadMore();
                    return;
                }
                // Otherwise the page sent is one past the stored cursor.
                currentPage++;
                loadLessons();
            }
        });
    }

    public void bindEmptyRetry(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        // Looks up the empty-state root inside the state view. The layout must contain
        // empty_root_layout as a LinearLayout for the cast and the click binding.
        LinearLayout emptyRetryView = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        emptyRetryView.setClickable(true);
        emptyRetryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to content first, then asks the refresh layout to refresh, which
                // reloads the list through the listener set in setupRefresh.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }
}
