/*
 * Lists a class's exercises for a course in a paged, pull-to-refresh list and lets the user delete
 * one or open its detail. onActivityCreated wires the refresh listener and the empty-view retry,
 * then loads page 0. fetchExercises requests one page of ten, and its callback replaces (page 0)
 * or appends to the exercises list, records total and refreshes the adapter. page, total and
 * exercises are shared by the refresh listener, the request callbacks and the adapter, which reads
 * exercises directly. A deletion removes the item locally only after the server reports success.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpRequest;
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
import cn.alvarel.alvarel2bv3.activity.KeTangLianXiDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangExerciseDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.StringUtils;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketang_lianxi)
public class KeTangLianXiFragment extends Fragment {

    @ViewById(R.id.ketang_list_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.lianxi_index_mv)
    MultiStateView stateView;

    @ViewById(R.id.lianxi_index_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;

    private String classId;
    private String className;
    private String courseId;

    /**
     * page is zero-based and sent as-is: 0 means a full reload, and a higher value means append.
     * total is the server's count of all exercises, compared with exercises.size() to decide
     * whether load-more stays on.
     */
    private int page = 0;
    private int total = 0;

    /**
     * Backing list for the adapter. Only the fetch callback, the refresh path and deletion change
     * it.
     */
    private List<KeTangExerciseDetailModel.ExerciseDetailBean.ExercisesBean> exercises = new ArrayList<>();

    public static KeTangLianXiFragment newInstance(String classId, String className, String courseId) {
        KeTangLianXiFragment_ instance_ = new KeTangLianXiFragment_();
        Bundle args = new Bundle();
        args.putString("class_id", classId);
        args.putString("course_id", courseId);
        args.putString("class_name", className);
        instance_.setArguments(args);
        return instance_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getArguments().getString("class_id");
        className = getArguments().getString("class_name");
        courseId = getArguments().getString("course_id");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        //接口的请求
        super.onActivityCreated(savedInstanceState);
        // initRefresh and setupEmptyView need refreshLayout and stateView, which are bound by this
        // point, so the setup runs here rather than in onCreate.
        initRefresh();

        setupEmptyView(refreshLayout,stateView);

        fetchExercises();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void fetchExercises(){
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "lesson_new/record/exercise_detail");

                // Page size is fixed at 10, so a total of 23 needs pages 0, 1 and 2, the last
                // holding 3 items.
                builder.addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("page", String.valueOf(page))
                .addParams("per_page", String.valueOf(10))
                .build();

        AppLogger.logDebug("builder="+ new GsonBuilder().create().toJson(builder));

        builder.execute(new NormalCallBack<BaseModel<KeTangExerciseDetailModel>>() {

            @Override
            public void onBefore() {
                super.onBefore();
            }

            @Override
            public void onSuccess(BaseModel<KeTangExerciseDetailModel> response) {
                bindExercises(response);
            }

            @Override
            public void onNoData(ws_ret response) {
                // An empty answer switches to the empty state and rebinds the retry tap. Items
                // already held stay in exercises.
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                setupEmptyView(refreshLayout,stateView);
            }

            @Override
            public void onAfter() {
                // 结束下拉刷新或上拉加载
                if (page == 0) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishRefreshLoadMore();
                }
                if (exercises.size() < total) {
                    refreshLayout.setLoadMore(true);
                }
            }

            @Override
            public void onFail(ws_ret result) {
                // Handled like no data but with the error state, so a tap on the empty view
                // retries.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
                setupEmptyView(refreshLayout,stateView);
            }

            public void bindExercises(BaseModel<KeTangExerciseDetailModel> keTangExerciseDetailModel) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // A refresh (page 0) drops the old items before adding the first page; later pages
                // are appended. total is overwritten with the latest count each time.
                if (page == 0) {
                    exercises.clear();
                }

                total = keTangExerciseDetailModel.getData().getExercise_detail().getPagenation().getTotal();
                exercises.addAll(keTangExerciseDetailModel.getData().getExercise_detail().getExercises());
                refreshList();
            }
        });



    }

    /**
     * Sends the class id and exercise id to the delete endpoint. On success the same object is
     * removed from exercises and the list redrawn; on failure the server's message is shown as a
     * tip on stateView.
     */
    private void deleteExercise(final KeTangExerciseDetailModel.ExerciseDetailBean.ExercisesBean exercise){
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(getActivity(), "28/", "lesson_new/record/exercise_delete");

        builder.addHeader("k12av","1.1")
                .addParams("class_id",classId)
                .addParams("exercise_id","" + exercise.getExercise_id())
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        removeExercise(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showTip(stateView,result.getMsg());
                    }

                    public void removeExercise(ws_ret result){
                        // List.remove(Object) matches the exercise captured when the row was
                        // bound, so the item is found even if positions shifted since.
                        exercises.remove(exercise);
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    private void initRefresh() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            // 下拉刷新
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down restarts from page 0, which bindExercises treats as a replace.
                page = 0;
                fetchExercises();
            }

            // 上拉加载更多
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // page is advanced before the check. When every item is held, e.g. 23 of 23, no
                // request is sent, the indicator is stopped and load-more is disabled until a
                // later onAfter turns it on again.
                page++;
                if (exercises.size() == total) {
                    showTip(recyclerView, "暂无更多数据");
                    materialRefreshLayout.finishRefreshLoadMore();
                    refreshLayout.setLoadMore(false);
                } else {
                    fetchExercises();
                }
            }
        });
    }

    /**
     * Creates the adapter, layout manager and 15-unit spacing only on the first call. Later calls
     * just notify, so the decoration is added once.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_ketang_lianxi_list;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    final KeTangExerciseDetailModel.ExerciseDetailBean.ExercisesBean exercise = exercises.get(position);

                    TextView titleView = holder.getView(R.id.tv_title);
                    TextView dateView = holder.getView(R.id.tv_date);
                    TextView submitCountView = holder.getView(R.id.tv_submit_number);
                    TextView unSubmitCountView = holder.getView(R.id.tv_unsubmit_number);
                    TextView rightCountView = holder.getView(R.id.tv_right_number);

                    titleView.setText(exercise.getTitle());
                    // Reads characters 5–6 and 8–9 of the time string, which for a "yyyy-MM-dd…"
                    // value are the month and day, shown as "MM月dd日". This expects at least 10
                    // characters.
                    dateView.setText(exercise.getTimes().substring(5,7) + "月" + exercise.getTimes().substring(8,10) + "日");
                    submitCountView.setText(exercise.getSubmit_Count());
                    unSubmitCountView.setText(exercise.getUnsubmit_Count());
                    String rightCount = exercise.getRight_Count();
                    // An empty value shows a dash instead of a percentage.
                    if(StringUtils.isEmpty(rightCount)){
                        rightCountView.setText("—");
                    }else{
                        // Turns the right-count string into a whole percentage by its length. "1"
                        // becomes "100" and any other single character "0"; two characters stay
                        // as-is, e.g. "85". Three characters keep the third plus a zero, so "0.5"
                        // gives "50". Four or more take the third and fourth, so "0.85" gives "85"
                        // and "0.05" gives "5" once the leading zero is dropped.
                        switch (exercise.getRight_Count().length()){
                            case 1:
                                if(rightCount.equals("1")){
                                    rightCount += "00";
                                }else{
                                    rightCount = "0";
                                }
                                break;
                            case 2:
                                break;
                            case 3:
                                rightCount = rightCount.substring(2,3)+"0";
                                break;
                            default:
                                if(rightCount.substring(2,4).startsWith("0")){
                                    rightCount = rightCount.substring(3,4);
                                }else{
                                    rightCount = rightCount.substring(2,4);
                                }
                                break;
                        }
                        rightCountView.setText(rightCount + "%");

                    }

                    // Tapping the row's "right" view asks for confirmation, and only the "删除"
                    // button sends the delete.
                    holder.getView(R.id.right).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            MessageDialog dialog = MessageDialog.builder(getActivity());
                            dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteExercise(exercise);
                                }
                            });
                            dialog.setNegativeButton("取消");
                            dialog.setMessage("确定删除吗？");
                            dialog.create();
                            dialog.show();
                        }
                    });

                    holder.getView(R.id.content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads exercises again at the position captured at bind time, then
                            // passes the exercise id, the class id and the class name as "title".
                            KeTangLianXiDetailActivity_.intent(getActivity())
                                    .extra("exercise_id","" + exercises.get(position).getExercise_id())
                                    .extra("class_id",classId)
                                    .extra("title",className)
                                    .start();
                        }
                    });

                }

                @Override
                public int getItemCount() {
                    return exercises.size();
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            SpacesItemDecoration decoration = new SpacesItemDecoration(15);
            recyclerView.addItemDecoration(decoration);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 处理空白页面按钮的监听事件
     *  以及在加载页面加载失败的时候，显示空白页面的处理
     */

    public void setupEmptyView(final MaterialRefreshLayout refreshLayout,final MultiStateView stateView){
        // The empty layout is looked up inside stateView by id. Each call replaces the click
        // listener, so repeated calls from the failure callbacks do not stack listeners.
        LinearLayout layoutGroup = (LinearLayout)stateView.findViewById(R.id.empty_root_layout);
        layoutGroup.setClickable(true);
        layoutGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows content again, then starts a refresh through the refresh layout so loading
                // restarts.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // 重新触发刷新
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Every tip in this fragment, whether from deletion or load-more, goes through this toast
     * helper with the view passed in.
     */
    public void showTip(View namedView, String tip) {
        ToastUtils.show(namedView, tip);
    }
}
