/*
 * Shows the students enrolled in one interest class. The title and description come from the
 * launching intent, and the class id drives a request whose student list fills a striped
 * RecyclerView. Half a second after the views are ready, the refresh layout auto-refreshes, and
 * its listener calls onRetry. onRetry sets the state view to LOADING and sends the request, and
 * the callback then leads to handleResponse, showError or showEmpty. The students field is the one
 * list the adapter reads, so replacing it and then notifying the adapter is how new data reaches
 * the rows.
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
import cn.alvarel.alvarel2bv3.response.XingQuStudentListModel;
import cn.alvarel.alvarel2bv3.utils.RequestUtils;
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

@EActivity(R.layout.activity_xingqu_class_detail)
public class XingquClassDetailActivity extends BaseActivity {

    @ViewById(R.id.xq_class_detail_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.xq_class_detail_mv)
    MultiStateView stateView;
    @ViewById(R.id.xq_class_list_des)
    TextView descriptionView;
    @ViewById(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    private BaseAdapter adapter;

    private String classId;

    /**
     * Each successful response replaces this list rather than filling it. The adapter reads the
     * field on every call, so it always sees the latest list.
     */
    private List<XingQuStudentListModel.ListEntity> students = new ArrayList<>();

    @AfterViews
    void initViews() {
        getTitleView().setText(getIntent().getStringExtra("courseName"));
        descriptionView.setText(getIntent().getStringExtra("description"));
        // Extras missing from the intent leave these as null. classId is sent as the class_id
        // parameter on every request.
        classId = getIntent().getStringExtra("classId");

        // Both a manual pull and the delayed auto-refresh reach onRetry through this listener.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onRetry();
            }
        });
        finishRefreshDelayed();
    }

    /**
     * Schedules autoRefresh 500 ms later, which fires the listener set above and so starts the
     * first load. Load-more is switched off so the layout only offers pull-down refresh.
     */
    private void finishRefreshDelayed() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(false);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // LOADING is set before the request, so a retry tapped from the error or empty view
        // replaces that view at once.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestUtils.buildRequest(this, "16/", "interest/class_details")
                .addParams("class_id", classId)
                .addHeader("k12av","1.1")
                .with(this).execute(new NormalCallBack<BaseModel<XingQuStudentListModel>>() {
            @Override
            public void onSuccess(BaseModel<XingQuStudentListModel> o) {
                handleResponse(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops the spinner started by autoRefresh or a pull once the callback reaches its
                // onAfter hook.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail(ws_ret ret) {
                showError();
            }

            @Override
            public void onNoData(ws_ret ret) {
                showEmpty();
            }
        });
    }

    /**
     * Hides the empty-state icon, swaps in a retry prompt and makes the whole empty layout a
     * button that calls onRetry again. It is reached from onNoData and also from a successful
     * response with no students.
     */
    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        IconTextView emptyIcon = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIcon.setVisibility(View.GONE);
        TextView emptyTv = (TextView) stateView.findViewById(R.id.empty_text);
        emptyTv.setText("暂无学生选择,点击重新加载");
        LinearLayout emptyLayout = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        emptyLayout.setClickable(true);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    /**
     * Failures follow the same pattern: the error layout becomes clickable and tapping it reruns
     * onRetry.
     */
    private void showError() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        LinearLayout errorLayout = (LinearLayout) stateView.findViewById(R.id.error_root_layout);
        TextView errorText = (TextView) stateView.findViewById(R.id.error_text);
        errorText.setText("获取数据失败,点击重新加载");
        errorLayout.setClickable(true);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
    }

    public void handleResponse(BaseModel<XingQuStudentListModel> response) {
        // CONTENT is set first, and an empty list then overrides it with the EMPTY state via
        // showEmpty.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        students.clear();
        students = response.getData().getList();
        // The adapter is created only once at least one student arrives. Later loads just call
        // notifyDataSetChanged on it.
        if (students.size() > 0) {
            setupAdapter();
        } else {
            showEmpty();
        }
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    XingQuStudentListModel.ListEntity student = students.get(position);
                    TextView name = (TextView) holder.getView(R.id.item_xq_stu_list_name);
                    TextView gradle = (TextView) holder.getView(R.id.item_xq_stu_list_gradle);
                    TextView state = (TextView) holder.getView(R.id.item_xq_stu_list_state);
                    LinearLayout list_root = (LinearLayout) holder.getView(R.id.item_xq_student_list_root);
                    // Alternates row backgrounds: position 0 gives 0 and a white row, while
                    // position 3 gives 1 and the relativelayout color.
                    list_root.setBackgroundColor(getStripeColor(position % 2));
                    name.setText(student.getStudent_name());
                    gradle.setText(student.getClass_name());
                    // The mark maps to a label and its text color
                    state.setText(Utils.getGradeLabel(student.getMark())[0]);
                    // Color.parseColor throws IllegalArgumentException if the second label entry
                    // is not a color string it understands.
                    state.setTextColor(Color.parseColor(Utils.getGradeLabel(student.getMark())[1]));
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_xingqu_student_list;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps 1 to the relativelayout color and any other value to white. The caller passes position
     * % 2.
     */
    private int getStripeColor(int i) {
        if (i == 1) {
            return getResources().getColor(R.color.relativelayout);
        }
        return getResources().getColor(R.color.white);
    }
}
