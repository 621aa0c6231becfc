/*
 * Shows one student's interest-course records as a single list, with current selections and grades
 * first and then past selections, inside a MultiStateView that switches between loading, error,
 * empty and content. init reads the student id, name and course count from the launching intent
 * and starts one or two network requests; when courseCount is -1 only the history request is made.
 * The two requests run independently and share the currentLoaded/historyLoaded flags: each
 * callback's onAfter shows the list only if the other request has also reported back. The
 * currentEmpty/historyEmpty flags and the two score lists are what the adapter reads to decide the
 * row count, each row's layout and the text it binds.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingquStuScoreModel;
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

/**
 * 兴趣课:查看单个学生的兴趣课情况
 */
@EActivity(R.layout.activity_xingqu_single_stu)
public class XingquSingleStuActivity extends BaseActivity {

    /**
     * Switches between the loading, error, empty and content views; the error and empty views are
     * looked up inside it so their retry click handlers can be attached.
     */
    @ViewById(R.id.xingqu_stu_single_mv)
    MultiStateView multiStateView;

    @ViewById(R.id.xingqu_stu_single_recyclerview)
    RecyclerView recyclerView;

    /**
     * Pull-down refresh only; finishRefresh is called from the load callbacks once the needed data
     * is in.
     */
    @ViewById(R.id.xingqu_stu_single_refresh)
    MaterialRefreshLayout refreshLayout;


    private String studentId;                           //学生id
    private String studentName;                        //学生名字
    /**
     * Read from the intent under "course_count" with a default of 0. The value -1 means the
     * student has no current selections: the current request is skipped and every row decision
     * below changes. Any other value is printed in the first title row through classTitleFormat.
     */
    private int courseCount;                          //选修课的数量
    /**
     * Each flag is set in its own request's onAfter and checked by the other request's onAfter, so
     * showContent waits for both responses when courseCount is not -1.
     */
    private boolean currentLoaded = false;           //当前选课的数据是否加载完毕
    private boolean historyLoaded = false;           //历史数据是否加载完毕

    /**
     * Set when a request reports no data; together these two flags pick one of four list shapes in
     * the adapter.
     */
    private boolean currentEmpty = false;
    private boolean historyEmpty = false;

    /**
     * Format string for the current-selection title row, filled with courseCount; historyTitle is
     * the fixed heading of the history section.
     */
    private String classTitleFormat;
    private String historyTitle;

    private BaseAdapter adapter;
    /**
     * Each successful response replaces these lists rather than appending to them. The adapter
     * reads the fields each time it binds, so a reload only needs notifyDataSetChanged.
     */
    private List<XingquStuScoreModel.ListEntity> currentScores = new ArrayList<>();
    private List<XingquStuScoreModel.ListEntity> historyScores = new ArrayList<>();

    /**
     * Runs once the annotated views are bound; the intent extras must be read before any request
     * starts, since both requests send studentId.
     */
    @AfterViews
    void init() {
        classTitleFormat = getResources().getString(R.string.xingqu_class_title);
        historyTitle = getResources().getString(R.string.xingqu_history_title);

        studentId = getIntent().getStringExtra("student_id");
        courseCount = getIntent().getIntExtra("course_count", 0);
        studentName = getIntent().getStringExtra("student_name");

        setCenterTitle(studentName);

        setupRefreshLayout();

        // With -1 only history is fetched; otherwise both requests start together and may finish
        // in either order.
        if (courseCount == -1) {
            loadHistoryData();
        } else{
            loadCurrentData();
            loadHistoryData();
        }
    }

    private void setupRefreshLayout() {
        //设置下拉刷新的属性
        refreshLayout.setLoadMore(false);           //只要下拉刷新,无需上拉加载更多
        // A pull-down repeats the same request choice as init.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (courseCount == -1) {
                    loadHistoryData();
                } else{
                    loadCurrentData();
                    loadHistoryData();
                }
            }
        });
    }

    /**
     * 显示错误的视图
     */
    private void showErrorState() {
        // Reached from either request's onFail. The retry handler reloads history and, unless
        // courseCount is -1, the current selections too, which mirrors init.
        multiStateView.setViewState(MultiStateView.ViewState.ERROR);

        LinearLayout layout = (LinearLayout) multiStateView.findViewById(R.id.error_root_layout);
        TextView errorTv = (TextView) multiStateView.findViewById(R.id.error_text);
        errorTv.setText("获取数据失败,点击重新加载");

        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistoryData();
                if (courseCount != -1) {
                    loadCurrentData();
                }
            }
        });
    }

    /**
     * 显示空视图
     */
    private void showEmptyState() {
        // Only the history request shows this, and only when courseCount is -1, so retry reloads
        // just the history data.
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);

        LinearLayout layout = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        TextView errorTv = (TextView) multiStateView.findViewById(R.id.empty_text);
        errorTv.setText("暂无数据,点击重新加载");

        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistoryData();
            }
        });
    }

    /**
     * 加载当前选课的数据
     */
    private void loadCurrentData() {
        // Both loads start by setting LOADING; the view leaves it through showErrorState,
        // showEmptyState or showContent from the callbacks.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        // Asks for the student's current selections, sending the k12av header and the student id;
        // the response arrives wrapped in BaseModel.
        RequestFactory.createRoutedRequestNoConvert(this, "", "interest/student_select_details")
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingquStuScoreModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingquStuScoreModel> result) {
                        handleCurrentData(result);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showErrorState();
                    }

                    // Keeps the response list as the current rows; the adapter places these
                    // entries directly under the first title row.
                    public void handleCurrentData(BaseModel<XingquStuScoreModel> model) {
                        currentScores = model.getData().getList();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // Only a flag is set here; the adapter then shows a "no course" row under
                        // the first title instead of course rows.
                        currentEmpty = true;        //没有当前选课的数据
                    }

                    @Override
                    public void onAfter() {
                        // Marks this side as done, then shows content only if history has already
                        // reported; if history is still pending, its own onAfter shows the list.
                        currentLoaded = true;
                        if (historyLoaded) {                    //当前选课和历史数据都有了,才能去填充视图
                            refreshLayout.finishRefresh();
                            showContent();
                        }
                    }
                });

    }

    /**
     * 加载历史数据
     */
    private void loadHistoryData() {
        // Same LOADING start as loadCurrentData; when both requests run, showContent is called
        // only by whichever finishes second.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        // Same request shape as the current one, but for past selections.
        RequestFactory.createRoutedRequestNoConvert(this, "", "interest/student_history_select_details")
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingquStuScoreModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingquStuScoreModel> result) {
                        handleHistoryData(result);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showErrorState();
                        // Recorded so that onAfter in the history-only case does not cover the
                        // error view with the list.
                        stateShown = true;
                    }

                    // A field of this callback instance, so each new load starts with it false; it
                    // only matters when courseCount is -1.
                    private boolean stateShown = false;     //是否已显示错误或空视图

                    public void handleHistoryData(BaseModel<XingquStuScoreModel> result) {
                        historyScores = result.getData().getList();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        if (courseCount == -1) {
                            showEmptyState();                   //如果courseCount==-1,即该学生没有当前的选课数据,也没有历史数据,那么显示空视图
                            stateShown = true;
                        } else{
                            historyEmpty = true;                //如果courseCount!=-1,即该学生没有历史选课的数据,只记录下来,由列表显示对应的视图
                        }
                    }

                    @Override
                    public void onAfter() {
                        // In the history-only case there is nothing else to wait for, so the
                        // refresh indicator stops and the list is shown unless the error or empty
                        // view was already displayed.
                        if (courseCount == -1) {
                            refreshLayout.finishRefresh();
                            if (!stateShown) {
                                showContent();              //该学生没有当前选课的数据,只有历史数据,那么可以直接显示结果
                            }
                            return;
                        }
                        //到这里时,说明历史数据已经加载完毕
                        historyLoaded = true;
                        if (currentLoaded) {                    //当前选课和历史数据都有了,才能去填充视图
                            refreshLayout.finishRefresh();
                            showContent();
                        }

                    }
                });
    }

    /**
     * 显示内容总的视图
     */
    private void showContent() {
        // On the first call this builds the adapter and layout manager; later calls only refresh
        // the rows, because the adapter reads the live fields.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    // When courseCount is -1 the list is the history title plus one row per
                    // history entry; for example, 3 entries give 4 rows.
                    if (courseCount == -1) {
                        return historyScores.size() + 1;                    //该学生没有当前选课数据
                    } else{
                        if (historyEmpty && currentEmpty) {
                            return 2;                 //该学生即没有历史选课,又没有最近的选课
                        } else if (currentEmpty == false && historyEmpty == false) {
                            // For example, 2 current and 3 history entries give a title, 2 course
                            // rows, the history title and 3 history rows: 2+1+1+3 = 7.
                            return currentScores.size() + 1 + 1 + historyScores.size();    //该学生当前选课和历史选课的数据都有
                        } else if (historyEmpty && currentEmpty == false){
                            return currentScores.size() + 1;                 //没有历史选课,有现在选课的数据
                        } else if (currentEmpty && historyEmpty == false){
                            // The title, the "no course" row, the history title and then the
                            // history rows, so 2 history entries give 5 rows.
                            return historyScores.size() + 3;                    //既有历史课程,又有"没有课程"的提示
                        }
                    }
                    // When courseCount is not -1, the four flag combinations above cover every
                    // case, so this return is not reached.
                    return 0;
                }


                @Override
                protected int getViewType(int position) {
                    if (courseCount == -1) {
                        if (position == 0) {
                            return R.layout.item_xingqu_stu_title;
                        } else{
                            return R.layout.item_xingqu_stu_course;
                        }
                    } else{
                        if (historyEmpty && currentEmpty) {
                            if (position == 0) {
                                return R.layout.item_xingqu_stu_title;
                            }
                            return R.layout.item_xingqu_no_course;
                        } else if (currentEmpty == false && historyEmpty == false) {
                            if (position == 0) {
                                return R.layout.item_xingqu_stu_title;
                            }
                            // With 2 current entries, positions 1 and 2 are current courses and
                            // position 3 is the history title; every later position is a history
                            // row.
                            if (position <= currentScores.size() && position > 0) {
                                return R.layout.item_xingqu_stu_course;
                            }
                            if (position == currentScores.size() + 1) {
                                return R.layout.item_xingqu_stu_title;
                            }
                            return R.layout.item_xingqu_stu_course;
                        } else if (historyEmpty && currentEmpty == false){
                            if (position == 0) {
                                return R.layout.item_xingqu_stu_title;
                            }
                            return R.layout.item_xingqu_stu_course;
                        } else if (currentEmpty && historyEmpty == false){
                            if (position == 0) {
                                return R.layout.item_xingqu_stu_title;
                            }
                            // Position 1 is the placeholder for no current courses, and position 2
                            // opens the history section.
                            if (position == 1) {
                                return R.layout.item_xingqu_no_course;
                            }
                            if (position == 2) {
                                return R.layout.item_xingqu_stu_title;
                            }
                            return R.layout.item_xingqu_stu_course;
                        }
                    }
                    // Same fallback as the 0 in getItemCount, for a flag combination that cannot
                    // occur.
                    return 0;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if (courseCount == -1) {
                        if (position == 0) {
                            TextView titleTv = holder.getView(R.id.item_single_stu_title_tv);
                            titleTv.setText(historyTitle);
                        } else{
                            TextView courseNameTv = holder.getView(R.id.item_course_name_tv);
                            // Shifted by one for the title row at position 0.
                            courseNameTv.setText(historyScores.get(position - 1).getCourse_name());

                            TextView scoreTv = holder.getView(R.id.item_course_score_tv);
                            String[] scores = Utils.getGradeLabel(historyScores.get(position - 1).getMark());
                            scoreTv.setText(scores[0]);
                            scoreTv.setTextColor(Color.parseColor(scores[1]));
                        }
                    } else{
                        if (historyEmpty && currentEmpty) {
                            // Only the title row needs text; position 1 is the static "no course"
                            // row.
                            if (position == 0) {
                                TextView titleTv = holder.getView(R.id.item_single_stu_title_tv);
                                titleTv.setText(String.format(classTitleFormat, courseCount));
                            }
                        } else if (currentEmpty == false && historyEmpty == false) {
                            if (position == 0) {
                                TextView titleTv = holder.getView(R.id.item_single_stu_title_tv);
                                titleTv.setText(String.format(classTitleFormat, courseCount));
                            } else if (position <= currentScores.size() && position > 0) {
                                TextView courseNameTv = holder.getView(R.id.item_course_name_tv);
                                // Current rows show the course name followed by the class name and
                                // the 班 suffix; history rows show the course name only.
                                courseNameTv.setText(currentScores.get(position - 1).getCourse_name() + currentScores.get(position - 1).getClass_name() + "班");

                                TextView scoreTv = holder.getView(R.id.item_course_score_tv);
                                scoreTv.setVisibility(View.VISIBLE);
                                String[] scores = Utils.getGradeLabel(currentScores.get(position - 1).getMark());
                                scoreTv.setText(scores[0]);
                                scoreTv.setTextColor(Color.parseColor(scores[1]));
                            } else if (position == currentScores.size() + 1) {
                                TextView titleTv = holder.getView(R.id.item_single_stu_title_tv);
                                titleTv.setText(historyTitle);
                            } else {
                                TextView courseNameTv = holder.getView(R.id.item_course_name_tv);
                                // Skips the first title, the current rows and the history title:
                                // with 2 current entries, position 4 maps to history index 4-1-2-1
                                // = 0.
                                courseNameTv.setText(historyScores.get(position - 1 - currentScores.size() - 1).getCourse_name());

                                TextView scoreTv = holder.getView(R.id.item_course_score_tv);
                                String[] scores = Utils.getGradeLabel(historyScores.get(position - 1 - currentScores.size() - 1).getMark());
                                scoreTv.setText(scores[0]);
                                scoreTv.setTextColor(Color.parseColor(scores[1]));
                            }
                        } else if (historyEmpty && currentEmpty == false){
                            if (position == 0) {
                                TextView titleTv = holder.getView(R.id.item_single_stu_title_tv);
                                titleTv.setText(String.format(classTitleFormat, courseCount));
                            } else{
                                TextView courseNameTv = holder.getView(R.id.item_course_name_tv);
                                courseNameTv.setText(currentScores.get(position - 1).getCourse_name() + currentScores.get(position - 1).getClass_name() + "班");

                                TextView scoreTv = holder.getView(R.id.item_course_score_tv);
                                scoreTv.setVisibility(View.VISIBLE);
                                String[] scores = Utils.getGradeLabel(currentScores.get(position - 1).getMark());
                                scoreTv.setText(scores[0]);
                                scoreTv.setTextColor(Color.parseColor(scores[1]));
                            }

                        } else if (currentEmpty && historyEmpty == false){
                            if (position == 0) {
                                TextView titleTv = holder.getView(R.id.item_single_stu_title_tv);
                                titleTv.setText(String.format(classTitleFormat, courseCount));
                            } else if (position == 1) {
                                //第二行是"没有课程"的提示,无需绑定数据
                            } else if (position == 2) {
                                TextView titleTv = holder.getView(R.id.item_single_stu_title_tv);
                                titleTv.setText(historyTitle);
                            } else {
                                TextView courseNameTv = holder.getView(R.id.item_course_name_tv);
                                // Skips the title, the "no course" row and the history title, so
                                // position 3 maps to history index 0.
                                courseNameTv.setText(historyScores.get(position - 1 - 2).getCourse_name());

                                TextView scoreTv = holder.getView(R.id.item_course_score_tv);
                                String[] scores = Utils.getGradeLabel(historyScores.get(position - 1 - 2).getMark());
                                scoreTv.setText(scores[0]);
                                scoreTv.setTextColor(Color.parseColor(scores[1]));
                            }
                        }
                    }
                }
            };

            //将布局方式设置为垂直方向,不反向排列,并开启自动测量(使得recyclerview自动适应内容的高度)
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            // Set only once; later showContent calls reuse this adapter.
            recyclerView.setAdapter(adapter);
        } else{
            adapter.notifyDataSetChanged();
        }
    }

}
