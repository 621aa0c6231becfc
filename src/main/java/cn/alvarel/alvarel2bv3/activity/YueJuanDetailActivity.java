/*
 * Shows the marking details for one marking paper. After the views are bound, it reads the paper
 * id and paper count from the intent. It then starts a pull-to-refresh that requests the detail
 * from the server and fills a header and a list of marking tasks from the response. detailModel is
 * shared state: bindModel stores it, and the header, the list adapter and the detail dialog all
 * read it by position, so they only work after a successful load. Tapping a row opens one reused
 * dialog that summarizes that row's questions, marking mode, counts and assigned teachers.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YueJuanXiTongDetailModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_yuejuandetail)
public class YueJuanDetailActivity extends BaseActivity {

    /**
     * Rebuilt on every successful load; it reads rows straight from detailModel rather than
     * holding its own copy.
     */
    private BaseAdapter adapter;
    private YueJuanXiTongDetailModel detailModel;
    /**
     * Sent as marking_paper_id on each detail request; null if the launching intent left it out.
     */
    private String markingPaperId;
    /**
     * Used in the header count text; stored as a String, and "0" when the intent has no paperNum.
     */
    private String paperNum;
    /**
     * Created on the first row tap and reused after that, so its views hold whatever the last call
     * to showDetailDialog wrote.
     */
    private Dialog dialog;

    @ViewById(R.id.recycler)
    RecyclerView recyclerView;

    @ViewById(R.id.refreshLayout)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.multiStateView)
    MultiStateView stateView;

    @ViewById(R.id.title)
    TextView titleView;

    @ViewById(R.id.num)
    TextView numView;

    /**
     * Runs once the views are bound; the extras must be read before setupRefresh, because the
     * refresh it schedules sends markingPaperId.
     */
    @AfterViews
    void init() {
        loadIntentExtras();
        setTitles();
        setupRefresh();
    }

    private void loadIntentExtras() {
        markingPaperId = getIntent().getStringExtra("marking_paper_id");
        paperNum = String.valueOf(getIntent().getIntExtra("paperNum",0));
    }

    private void setTitles() {
        setRightIcon("");
        setCenterTitle("阅卷详情");
    }

    /**
     * The first load goes through autoRefresh after 500 ms instead of calling loadDetail directly,
     * so the spinner shows and the listener's onRefresh sends the request. Each later pull calls
     * loadDetail again. Load-more is switched off, so only pull-to-refresh sends requests.
     */
    private void setupRefresh() {
        // 开始刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDetail();
            }
        });
    }

    /**
     * Posts marking_paper_id with the k12av header. Success binds the model; failure and no-data
     * switch the state view to error or empty and toast the server message; onAfter ends the
     * refresh animation.
     */
    private void loadDetail() {
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "marking_new/manage/marking_details_app")
            .with(this)
            .addParams("marking_paper_id", markingPaperId)
            .addHeader("k12av", "1.1")
            .build()
            .execute(new NormalCallBack<BaseModel<YueJuanXiTongDetailModel>>() {
                @Override
                public void onSuccess(BaseModel<YueJuanXiTongDetailModel> o) {
                    bindModel(o);
                }

                @Override
                public void onAfter() {
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onFail(ws_ret result) {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                    ToastUtils.showMessage(recyclerView, result.getMsg());
                }

                @Override
                public void onNoData(ws_ret result) {
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    ToastUtils.showMessage(recyclerView, result.getMsg());
                }

                // The header is filled before the list check, so the title and count appear even
                // when the list is empty. A null or zero-size list shows EMPTY; anything else
                // shows CONTENT and rebuilds the recycler.
                public void bindModel(BaseModel<YueJuanXiTongDetailModel> ret) {
                    detailModel = ret.getData();
                    showHeader();

                    if (detailModel.getList() == null || detailModel.getList().size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        setupRecycler();
                    }
                }
            });
    }

    /**
     * Renders as name[course], e.g. marking name "Mid-term" and course "Math" give
     * "Mid-term[Math]"; paperNum "30" gives "共30份试卷".
     */
    private void showHeader() {
        titleView.setText(detailModel.getMarking_name()+"["+detailModel.getCourse_name()+"]");
        numView.setText("共"+paperNum+"份试卷");
    }

    /**
     * pos indexes detailModel.getList(), the same position the adapter bound. The dialog is
     * non-cancelable, so back presses and outside taps don't close it; only the cancel button in
     * its layout dismisses it.
     */
    @SuppressLint("SetTextI18n")
    public void showDetailDialog(int pos) {
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_yuejuandetail);
            dialog.setCancelable(false);

            final Window window = dialog.getWindow();
            if (window != null) {
                //设置Dialog的背景
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuejuan_detail_bg));
            }
        }

        dialog.show();

        // Reassigned on each call; setting a listener replaces the previous one, so repeated opens
        // don't stack handlers.
        dialog.findViewById(R.id.cancel).setOnClickListener(view -> {
            dialog.dismiss();
        });

        TextView titleTv = (TextView)dialog.findViewById(R.id.title);
        titleTv.setText(detailModel.getList().get(pos).getName());


        TextView numTitleTv = (TextView)dialog.findViewById(R.id.num_title);
        // Joins each question number with its item names, using item name plus child name when an
        // item has children, and separates entries with "、". Example: question "1" with item "a"
        // holding children "(1)" and "(2)", then question "2" with no items, builds
        // "1a(1)、a(2)、2、".
        StringBuilder sb=new StringBuilder();
        for (int i=0;i<detailModel.getList().get(pos).getQuestion().size();i++){
            sb.append(detailModel.getList().get(pos).getQuestion().get(i).getQuestion_number());
            if (!detailModel.getList().get(pos).getQuestion().get(i).getItem().isEmpty()){
                for (int j=0;j<detailModel.getList().get(pos).getQuestion().get(i).getItem().size();j++){
                    if (detailModel.getList().get(pos).getQuestion().get(i).getItem().get(j).getChild().isEmpty()){
                        sb.append(detailModel.getList().get(pos).getQuestion().get(i).getItem().get(j).getItem_name());
                        sb.append("、");
                    }else {
                        for(int k=0;k<detailModel.getList().get(pos).getQuestion().get(i).getItem().get(j).getChild().size();k++){
                            sb.append(detailModel.getList().get(pos).getQuestion().get(i).getItem().get(j).getItem_name());
                            sb.append(detailModel.getList().get(pos).getQuestion().get(i).getItem().get(j).getChild().get(k).getItem_name());
                            sb.append("、");
                        }
                    }

                }
            } else {
                sb.append("、");
            }
        }
        // Drops the trailing "、", turning the example into "1a(1)、a(2)、2". An empty builder is
        // shown as is, because substring would fail on an end index of -1.
        numTitleTv.setText(sb.length()==0 ? sb : sb.substring(0,sb.length()-1));

        TextView moshiTv = (TextView)dialog.findViewById(R.id.title_moshi);
        // Mode 0 is single marking and any other value is double marking; the same test decides
        // the arbitration row below.
        moshiTv.setText("评卷模式："+(detailModel.getList().get(pos).getMarking_mode()==0?"单评":"双评"));

        TextView yipiyueTv = (TextView)dialog.findViewById(R.id.title_yipiyue);
        yipiyueTv.setText("已批阅数量："+detailModel.getList().get(pos).getMarking_count());

        TextView wentiTv = (TextView)dialog.findViewById(R.id.title_wenti);
        wentiTv.setText("问题卷："+detailModel.getList().get(pos).getProblem());


        //双评才显示 仲裁卷
        if (detailModel.getList().get(pos).getMarking_mode()==0){
            dialog.findViewById(R.id.linear_zhongcai).setVisibility(View.GONE);
        }else {
            dialog.findViewById(R.id.linear_zhongcai).setVisibility(View.VISIBLE);
            TextView zhongcaiTv = (TextView)dialog.findViewById(R.id.title_zhongcai);
            zhongcaiTv.setText("仲裁卷："+detailModel.getList().get(pos).getArbitration());
        }

        // Every loop pass appends a separator, so a non-empty list always leaves at least one
        // character to trim. An empty list shows only the label, which overwrites text left by a
        // previous row.
        if (!detailModel.getList().get(pos).getMarking_teacher_list().isEmpty()){
            TextView laoshiTv = (TextView)dialog.findViewById(R.id.title_laoshi);

            StringBuilder sb1=new StringBuilder();
            for (int i=0;i<detailModel.getList().get(pos).getMarking_teacher_list().size();i++){
                sb1.append(detailModel.getList().get(pos).getMarking_teacher_list().get(i));
                sb1.append("、");
            }

            laoshiTv.setText("评卷老师："+sb1.substring(0,sb1.length()-1));
        } else {
            ((TextView)dialog.findViewById(R.id.title_laoshi)).setText("评卷老师：");
        }

        // Same join as the teacher list, applied to the question group leaders.
        if (!detailModel.getList().get(pos).getQuestion_leader_list().isEmpty()){
            TextView zuzhangTv = (TextView)dialog.findViewById(R.id.title_zuzhang);

            StringBuilder sb1=new StringBuilder();
            for (int i=0;i<detailModel.getList().get(pos).getQuestion_leader_list().size();i++){
                sb1.append(detailModel.getList().get(pos).getQuestion_leader_list().get(i));
                sb1.append("、");
            }

            zuzhangTv.setText("题组长："+sb1.substring(0,sb1.length()-1));
        } else {
            ((TextView)dialog.findViewById(R.id.title_zuzhang)).setText("题组长：");
        }

    }

    /**
     * Called on every successful load, so each refresh installs a new layout manager and adapter
     * over the current detailModel. Row taps open the detail dialog for that position.
     */
    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tv = (TextView) holder.getView(R.id.title);
                TextView kindTv = (TextView) holder.getView(R.id.kind);
                tv.setText(detailModel.getList().get(position).getName());
                // Same mode rule as the dialog: 0 is single marking, anything else is double.
                kindTv.setText(detailModel.getList().get(position).getMarking_mode()==0?"单评":"双评");
            }

            @Override
            public int getItemCount() {
                return detailModel.getList().size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.itme_yuejuan_detail;
            }
        };

        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(pos->{
            showDetailDialog(pos);
        });

    }

    /**
     * Bound to a cancel view in the activity layout, if one exists; the dialog's own cancel button
     * gets its listener in showDetailDialog instead.
     */
    @Click(R.id.cancel)
    void onCancelClick(View view){
        switch (view.getId()){
            case R.id.cancel:
                dialog.dismiss();
                break;
        }
    }

}
