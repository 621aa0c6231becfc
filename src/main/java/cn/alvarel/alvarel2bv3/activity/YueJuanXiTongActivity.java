package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YueJuanXiTongModel;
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

/**
 * 阅卷系统：阅卷列表，点击查看阅卷详情，“去阅卷”进入阅卷任务
 */
@EActivity(R.layout.activity_yue_juan_xi_tong)
public class YueJuanXiTongActivity extends BaseActivity {

    @ViewById(R.id.yuejuan_xitong_msv)
    MultiStateView stateView;

    @ViewById(R.id.yuejuan_xitong_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.yuejuan_xitong_rv)
    RecyclerView recyclerView;

    private List<YueJuanXiTongModel.ListEntity> markings = new ArrayList<>();
    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        setCenterTitle("阅卷系统");
        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText(R.string.icon_menu_yuejuan);
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无阅卷");

        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadMarkings();
            }
        });
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadMarkings();
    }

    private void loadMarkings() {
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "marking_new/manage/marking_list_app")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<YueJuanXiTongModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanXiTongModel> result) {
                        markings.clear();
                        if (result.getData() != null && result.getData().getList() != null) {
                            markings.addAll(result.getData().getList());
                        }
                        if (markings.isEmpty()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        showMarkings();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        markings.clear();
                        showMarkings();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showSnackbar(recyclerView, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void showMarkings() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                final YueJuanXiTongModel.ListEntity marking = markings.get(position);
                TextView nameView = holder.getView(R.id.item_yuejuan_xitong_name);
                TextView countView = holder.getView(R.id.item_yuejuan_xitong_count);
                TextView stateText = holder.getView(R.id.item_yuejuan_xitong_state);
                TextView markView = holder.getView(R.id.item_yuejuan_xitong_mark);
                nameView.setText(marking.getMarking_name() + " 【" + marking.getCourse_name() + "】");
                countView.setText(marking.getGrade_name() + "  共" + marking.getStudent_count() + "份试卷");
                if (marking.getIs_suspend() == 1) {
                    stateText.setText("暂停中");
                    stateText.setTextColor(getResources().getColor(R.color._d8d8d8));
                    markView.setVisibility(View.GONE);
                } else {
                    stateText.setText("阅卷中");
                    stateText.setTextColor(getResources().getColor(R.color._19A6FB));
                    markView.setVisibility(View.VISIBLE);
                }
                markView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YueJuanActivity_.intent(YueJuanXiTongActivity.this)
                                .extra("id", marking.getId())
                                .start();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return markings.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_yuejuan_xitong;
            }
        };
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                YueJuanDetailActivity_.intentBuilder(YueJuanXiTongActivity.this)
                        .extra("marking_paper_id", String.valueOf(markings.get(position).getId()))
                        .extra("paperNum", markings.get(position).getStudent_count())
                        .start();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
