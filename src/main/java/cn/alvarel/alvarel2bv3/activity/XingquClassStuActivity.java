/*
 * Loads the students of one class, each with how many interest courses they have picked, and shows
 * them with a pull-to-refresh list. initViews reads the "title" and "class_id" extras and calls
 * loadData. loadData runs again on pull-to-refresh and when the user taps the empty or error view.
 * A successful response replaces the student list and the grade's allowed course count, updates
 * the header text, and then creates or refreshes the adapter. Header, row binding and the student
 * screen opened on a tap all share that allowed count.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingquClassStuModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_xingqu_class)
public class XingquClassStuActivity extends BaseActivity {

    @ViewById(R.id.xingqu_class_mv)
    MultiStateView stateView;
    @ViewById(R.id.xingqu_class_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.xingqu_class_title_tv)
    TextView titleView;
    @ViewById(R.id.xingqu_class_stu_rv)
    RecyclerView stuRecyclerView;

    private String classId;
    private String title;
    private BaseAdapter adapter;
    /**
     * Each successful load replaces this reference. The adapter reads the field at bind time, so a
     * new list shows up after notifyDataSetChanged.
     */
    private List<XingquClassStuModel.ListEntity> students = new ArrayList<>();
    private String classTitle;
    /**
     * Stays 0 until the first successful load. After that it drives the header, decides whether
     * rows show a count, and is passed to the student screen as "course_count".
     */
    private int allowedCourseCount = 0;
    private String unstartText;
    private String selectedCountFormat = "已选%1$s门";

    @AfterViews
    void initViews() {
        // A format template; onDataLoaded fills it with allowedCourseCount.
        classTitle = getResources().getString(R.string.xingqu_class_title);
        unstartText = getResources().getString(R.string.xingqu_unstart);
        title = getIntent().getStringExtra("title");
        classId = getIntent().getStringExtra("class_id");
        setCenterTitle(title);
        // The refresh listener is registered before the first load, so pull-to-refresh works as
        // soon as the screen is shown.
        setupRefresh();
        loadData();

    }

    private void setupRefresh() {
        // Load-more is turned off; a refresh always reloads the whole list.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
    }

    private void loadData() {
        // Every load switches to LOADING, including a pull-to-refresh, and the callbacks then
        // switch to CONTENT, EMPTY or ERROR.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // Calls the "interest/class_select_details" route with the "k12av" header and the class_id
        // taken from the intent.
        RequestFactory.createRoutedRequestNoConvert(this, "", "interest/class_select_details")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build().execute(new NormalCallBack<BaseModel<XingquClassStuModel>>() {
            @Override
            public void onSuccess(BaseModel<XingquClassStuModel> o) {
                // Passes the response on to onDataLoaded, a plain method of this callback that is
                // not an override.
                onDataLoaded((BaseModel) o);
            }

            @Override
            public void onNoData(ws_ret wsRet) {

                showEmpty();
            }

            @Override
            public void onFail(ws_ret wsRet) {

                showError();
            }

            public void onDataLoaded(BaseModel<XingquClassStuModel> data) {

                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // Replaces the list as a whole; nothing is added to the old one.
                students = data.getData().getList();
                allowedCourseCount = data.getData().getGrade_allow_num();
                // -1 means course selection has not started yet
                if (allowedCourseCount == -1) {
                    titleView.setText(unstartText);
                } else {
                    // For example, an allowed count of 3 is placed into the classTitle template.
                    titleView.setText(String.format(classTitle, allowedCourseCount));
                }
                // The first success creates the adapter; later successes only call
                // notifyDataSetChanged on the list that was just replaced.
                setupAdapter();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops the pull-to-refresh indicator once the request has been handled.
                refreshLayout.finishRefresh();
            }
        });

    }

    private void setupAdapter() {

        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_xingqu_class_stu;
                }

                @Override
                protected void bindItem(BaseViewHolder viewHolder, int position) {
                    TextView sequenceNoTv = (TextView) viewHolder.getView(R.id.item_stu_sequence_tv);
                    TextView stuNameTv = (TextView) viewHolder.getView(R.id.item_stu_name_tv);
                    TextView selectNumberTv = (TextView) viewHolder.getView(R.id.item_stu_select_number_tv);
                    sequenceNoTv.setText(students.get(position).getSequence_no());
                    stuNameTv.setText(students.get(position).getStudent_name());
                    int selectCount = students.get(position).getSelect_num();
                    // While selection has not started, the count column is hidden.
                    if (allowedCourseCount == -1) {
                        selectNumberTv.setVisibility(View.GONE);
                    } else {
                        // Rows are recycled, so a view set to GONE must be made VISIBLE again
                        // here.
                        selectNumberTv.setVisibility(View.VISIBLE);
                        // A count of 0 shows "未选" (not selected) in the text_color resource.
                        if (selectCount == 0) {
                            selectNumberTv.setText("未选");
                            selectNumberTv.setTextColor(getResources().getColor(R.color.text_color));
                        } else {
                            String selectedCount = "<font color=\"#4a4a4a\">" + selectCount + "</font>";
                            // A non-zero count becomes grey "已选", the number in a darker grey,
                            // then grey "门". For example, 2 shows as 已选2门 with only the 2 darker.
                            selectNumberTv.setText(Html.fromHtml("<font color=\"#9b9b9b\">已选</font>" + selectedCount + "<font color=\"#9b9b9b\">门</font>"));

                        }
                    }
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The student id goes out as a String, while the allowed count goes out as an
                    // int.
                    XingquSingleStuActivity_.intent(XingquClassStuActivity.this)
                            .extra("student_id", String.valueOf(students.get(position).getStudent_id()))
                            .extra("course_count", allowedCourseCount)
                            .extra("student_name", students.get(position).getStudent_name())
                            .start();

                }

            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            stuRecyclerView.setLayoutManager(layoutManager);
            stuRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the empty state with a message that says there is no data and asks the user to tap to
     * reload. Tapping anywhere in the empty root view calls loadData again.
     */
    private void showEmpty() {

        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyRootView = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        TextView emptyTv = (TextView) stateView.findViewById(R.id.empty_text);
        emptyTv.setText("暂无数据,点击重新加载");
        emptyRootView.setClickable(true);
        emptyRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    /**
     * Same as showEmpty but for a failed request: the error state's root view reloads on tap, and
     * its text says that loading failed.
     */
    private void showError() {

        stateView.setViewState(MultiStateView.ViewState.ERROR);
        LinearLayout errorRootView = (LinearLayout) stateView.findViewById(R.id.error_root_layout);
        TextView emptyTv = (TextView) stateView.findViewById(R.id.error_text);
        emptyTv.setText("获取数据失败,点击重新加载");
        errorRootView.setClickable(true);
        errorRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }
}
