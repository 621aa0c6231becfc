/*
 * Shows one grade's class groups under a leading summary row. The rows are fetched by a routed
 * request keyed by the grade id taken from the launching intent. initViews reads the intent extras
 * and sets up the state view, then setupRefresh starts a refresh after a short delay. Each refresh
 * calls loadData, whose callback refills the shared groups list, recomputes totalCount and hands
 * off to setupAdapter. The adapter reads groups and totalCount directly, so both are updated
 * before it is notified, and tapping a class row opens StudentQingJiaListActivity_ for that class.
 */
package cn.alvarel.alvarel2bv3.activity;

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
import cn.alvarel.alvarel2bv3.response.QingJiaGroupListModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_student_qingjia)
public class StudentQingJiaGroupListActivity extends BaseActivity {

    @ViewById(R.id.student_qingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.student_qingjia_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.student_qingjia_ms)
    MultiStateView multiStateView;

    /**
     * Created on the first successful load and null until then, which is why the failure paths
     * null-check it.
     */
    private BaseAdapter adapter;

    /**
     * Title from the intent extra, also used as the prefix of the per-class screen's title.
     */
    private String title;

    /**
     * Sent as grade_id with every request, and 0 when the extra is absent.
     */
    private int gradeId;

    /**
     * Shared by the request callback and the adapter; it is cleared and refilled in place, so the
     * adapter's reference to it stays valid.
     */
    private List<QingJiaGroupListModel.ListEntity> groups = new ArrayList<>();

    /**
     * Sum of getNum over groups, shown in the summary row.
     */
    private int totalCount = 0;


    @AfterViews
    void initViews() {
        // getExtras() returns null for an intent without extras, so this screen must be started
        // with at least one extra.
        title = getIntent().getExtras().getString("title", "");
        gradeId = getIntent().getExtras().getInt("id", 0);

        getTitleView().setText(title);
        getRightIcon().setText("");
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);

        ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无学生请假");

        // Starts in CONTENT; handleSuccess switches back to it only after an error or empty state
        // was shown.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupRefresh();
    }

    private void setupRefresh() {
        // The first load is not a direct loadData call; it goes through autoRefresh 500 ms after
        // the views are set up.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        // Load-more is off, so from this screen loadData is only reached with mode 2 from
        // onRefresh.
        refreshLayout.setLoadMore(false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData(2);
            }
        });
    }

    // mode 3 means loading more; any other value reloads the whole list
    public void loadData(final int mode) {
        // Calls route 15/ and path student_leave/class_statis with the k12av header and the grade
        // id, and the result arrives typed as BaseModel<QingJiaGroupListModel>.
        RequestFactory.createRoutedRequestNoConvert(this, "15/", "student_leave/class_statis").with(this).addHeader("k12av", "1.1").addParams("grade_id", String.valueOf(gradeId)).build().execute(new NormalCallBack<BaseModel<QingJiaGroupListModel>>() {

            @Override
            public void onSuccess(BaseModel<QingJiaGroupListModel> model) {
                handleSuccess(model);
            }

            @Override
            public void onBefore() {
                super.onBefore();
                // Reset before each request because handleSuccess adds to totalCount instead of
                // assigning it.
                totalCount = 0;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the indicator matching the mode: the load-more one for 3, the pull-refresh
                // one otherwise.
                if (mode == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFail(ws_ret error) {
                // A failed full reload empties the list and shows the error state, while a failed
                // load-more keeps the rows and only shows the message.
                if (mode != 3) {
                    if (groups != null) {
                        groups.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showMessage(recyclerView, error.getMsg());
                }
            }

            // Not an override; onSuccess calls it. On a full reload with classes of 3 and 0
            // leaves, groups ends with size 2 and totalCount is 3.
            public void handleSuccess(BaseModel<QingJiaGroupListModel> model) {
                if (mode != 3) {
                    groups.clear();
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                groups.addAll(model.getData().getList());
                // Sums over the whole list, not only the rows just added.
                for(int i=0; i<groups.size(); i++) {
                    totalCount = totalCount + groups.get(i).getNum();
                }
                setupAdapter();
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                // Same split as onFail, but a full reload shows the EMPTY state instead of ERROR.
                if (mode != 3) {
                    if (groups != null) {
                        groups.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The first call builds and attaches the adapter; later calls only notify it, since groups is
     * still the same list object.
     */
    private void setupAdapter() {
        if (adapter == null) {
            // position 0 is the summary row, the class groups follow it
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if(position == 0) {
                        bindSummaryItem(holder);
                    } else {
                        // Shifts the adapter position by one for the summary row: position 3 binds
                        // groups.get(2).
                        bindGroupItem(holder, position-1);
                    }
                }

                @Override
                public int getItemCount() {
                    // One more than the group count, so an empty list still shows the summary row.
                    return groups.size() + 1;
                }

                @Override
                protected int getViewType(int position) {
                    if(position == 0) {
                        // The layout id also serves as the view type, so the two row kinds use
                        // different layouts.
                        return R.layout.item_student_qingjia_tongji;
                    }
                    return R.layout.item_student_qingjia_group;
                }

            };

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The summary row opens nothing.
                    if(position == 0) {
                        return;
                    }
                    openClassDetail(position-1);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position is already the groups index, not the adapter position; a count of 0 gets one color
     * and any other count the red one.
     */
    private void bindGroupItem(BaseViewHolder holder, int position) {
        TextView titleView = (TextView) holder.getView(R.id.item_student_group_title);
        TextView countView = (TextView) holder.getView(R.id.item_student_group_count);
        titleView.setText(groups.get(position).getClass_name());
        countView.setText("(" + groups.get(position).getNum() + "人)");
        if (groups.get(position).getNum() == 0) {
            countView.setTextColor(getResources().getColor(R.color.jaixiao_publish_enter_icon_color));
        } else {
            countView.setTextColor(getResources().getColor(R.color._D63E3E));
        }
    }

    private void openClassDetail(int position) {
        // Opens the per-class list with type 1, the grade title joined with the class name, and
        // the class id passed as id.
        StudentQingJiaListActivity_.intentBuilder(this).extra("type", 1).extra("title", title + groups.get(position).getClass_name()).extra("id", groups.get(position).getClass_id()).start();
    }

    /**
     * Hides the nested list in the summary layout and shows totalCount, which reads (0人) when no
     * student is on leave.
     */
    private void bindSummaryItem(BaseViewHolder holder) {
        RecyclerView revView = (RecyclerView) holder.getView(R.id.item_rev);
        TextView countView = (TextView) holder.getView(R.id.item_qingjia_count);
        revView.setVisibility(View.GONE);
        if (totalCount == 0) {
            countView.setText("(0人)");
        } else {
            countView.setText("("+totalCount+"人)");
        }
    }


}
