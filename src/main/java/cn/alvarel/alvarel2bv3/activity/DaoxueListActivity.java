/*
 * Lists the guided-study topics for one course and class, and opens a topic's class screen when a
 * row is tapped. The first load, pull-to-refresh and a tap on the empty view each set the LOADING
 * state and call loadSpecials with 0. The response replaces the shared specials list, which the
 * lazily created adapter reads by position. The state view then switches to CONTENT, EMPTY or
 * ERROR.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 导学专题列表
 */
@EActivity(R.layout.activity_daoxue_list_hui)
public class DaoxueListActivity extends BaseActivity {

    @ViewById(R.id.daoxue_list_index_mv)
    MultiStateView stateView;

    @ViewById(R.id.daoxue_list_index_rv)
    RecyclerView recyclerView;


    @ViewById(R.id.daoxue_list_class_refresh)
    MaterialRefreshLayout refreshLayout;

    private String classId;
    private String courseId;
    private String itemName;


    private List<DaoxueListModel.SpecialEntity> specials = new ArrayList<>();

    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        itemName = getIntent().getStringExtra("item_name");
        setCenterTitle(itemName);

        setErrorRetryWithRefresh(refreshLayout, stateView);
        setupRefresh();
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        setupRefresh();
        // 0 means a full reload, which also scrolls the list back to the top once data arrives.
        loadSpecials(0);
    }

    private void setupRefresh() {
        // Only pull-to-refresh is used. Load-more is switched off, so the whole list comes from
        // one request.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadSpecials(0);
            }
        });
    }

    /**
     * Shows the empty state with its own text and makes the empty view a retry button that reloads
     * from scratch.
     */
    private void showEmptyState() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout content = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        TextView tv = (TextView) stateView.findViewById(R.id.empty_text);
        tv.setText("暂无专题");
        content.setClickable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadSpecials(0);
            }
        });
    }


    /**
     * totalKey is not sent with the request. It only reaches renderList, where 0 scrolls to the
     * top.
     */
    public void loadSpecials(final int totalKey) {
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "guiding_new/guiding/special_list")
                .addHeader("k12av", "1.1").addParams("course_id", courseId).addParams("class_id", classId)
                .build().execute(new NormalCallBack<BaseModel<DaoxueListModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueListModel> result) {
                handleSpecials(result);
            }

            @Override
            public void onFail(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void handleSpecials(BaseModel<DaoxueListModel> result) {
                // The content state is set before the emptiness check, and showEmptyState then
                // switches to EMPTY when there are no topics.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                if (specials != null) {
                    // Cleared on every successful response, so a refresh replaces the list rather
                    // than appending to it.
                    specials.clear();
                }
                if (result.getData().getSpecial() == null || result.getData().getSpecial().size() == 0) {
                    showEmptyState();
                } else {
                    specials.addAll(result.getData().getSpecial());
                    renderList(totalKey);
                }
            }

            @Override
            public void onNoData(ws_ret ret) {
                showEmptyState();
            }

            // Ends the pull-to-refresh spinner. The state view itself is set in the other
            // callbacks.
            @Override
            public void onAfter() {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * On the first call, creates the adapter and a vertical layout manager. Later calls reuse the
     * adapter and only notify it, since it reads specials directly.
     */
    private void renderList(int totalKey) {
        if (totalKey == 0) {
            recyclerView.smoothScrollToPosition(0);
        }
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    TextView tvName = (TextView) holder.getView(R.id.item_name_tv);
                    TextView tvNum = (TextView) holder.getView(R.id.item_num_tv);
                    tvName.setText(specials.get(position).getName());
                    // Shows the course count with the 课 suffix, so a count of 4 gives "4课".
                    tvNum.setText(specials.get(position).getCurricula_count() + "课");
                }

                @Override
                public int getItemCount() {
                    return specials.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_daoxue_class_list;
                }
            };

            LinearLayoutManager layoutManagerOne = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManagerOne.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManagerOne);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

        // Set after each render. The listener reads specials at click time, so it reflects the
        // list as it stands when tapped.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // is_toa is sent as a String, so a value of 1 becomes "1". It travels with the
                // topic id and name and the class, course and item name this screen received.
                DaoxueListClassActivity_.intentBuilder(DaoxueListActivity.this)
                        .extra("guiding_special_id", specials.get(position).getId()).extra("guiding_special_name", specials
                        .get(position).getName()).extra("class_id", classId).extra("course_id", courseId).extra("item_name",
                        itemName).extra("is_toa", String.valueOf(specials.get(position).getIs_toa())).start()
                ;
            }
        });

    }


}
