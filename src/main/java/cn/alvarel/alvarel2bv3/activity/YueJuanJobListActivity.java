/*
 * Lists the marking tasks of one exam paper. It reads exam_paper_id from the intent, requests the
 * task list, and shows each task with its progress count, optional tags and a progress bar.
 * Tapping a task opens the marking screen with that task's question type and id. The activity
 * stays registered on EventBus from onCreate to onDestroy, reloads the whole list when a message
 * with code 2002 arrives, and exposes itself through the static instance field.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.MarkJobListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.PercentViewWithBound;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_yue_juan_job_list)
public class YueJuanJobListActivity extends BaseActivity {

    /**
     * Set to the most recently created instance in onCreate; nothing in this file clears it.
     */
    public static YueJuanJobListActivity instance;

    @ViewById(R.id.msvJobList)
    MultiStateView stateView;

    @ViewById(R.id.rlvJobList)
    RecyclerView recyclerView;

    @ViewById(R.id.tvName)
    TextView nameView;

    /**
     * Read from the extras; sent with each list request and passed on to the marking screen.
     */
    private int examPaperId;

    private BaseAdapter adapter;
    /**
     * Replaced on every successful load; the adapter's callbacks read rows from it by position.
     */
    private MarkJobListModel jobListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        EventBus.getDefault().register(this);
    }

    @AfterExtras
    void loadExtras() {
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the key is absent.
        examPaperId = extras.getInt("exam_paper_id");
        AppLogger.logVerbose("exam_paper_id " + examPaperId);
    }

    /**
     * Runs after the extras are loaded, so examPaperId is already set when loadJobList sends it.
     */
    @AfterViews
    void initViews() {
        setCenterTitle("阅卷任务");
        showEmptyState();
        loadJobList();
    }

    /**
     * Sets the icon and message of the empty-state layout; it changes only the content, while the
     * request callbacks switch the state itself.
     */
    private void showEmptyState() {
        IconTextView textView = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        textView.setText(R.string.icon_menu_yuejuan);

        TextView tvText = (TextView) stateView.findViewById(R.id.empty_text);
        tvText.setText("暂无阅卷任务");

    }

    /**
     * Posts exam_paper_id as a string with the k12av header. Request errors are not toasted here;
     * only the state view shows error or empty.
     */
    private void loadJobList() {
        RequestFactory.createRoutedRequestNoConvert(this, "", "marking_new/task_list")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .build()
                .execute(new NormalCallBack<BaseModel<MarkJobListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MarkJobListModel> o) {
                        bindModel(o);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    // CONTENT is set before the list check so the exam name header is visible;
                    // EMPTY then replaces it if the list is null or has no rows. A non-empty list
                    // installs a new adapter on each load.
                    public void bindModel(BaseModel<MarkJobListModel> ret) {
                        if (ret != null) {
                            jobListModel = ret.getData();
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            nameView.setText(jobListModel.getExam_name());

                            if (jobListModel.getList() == null || jobListModel.getList().size() == 0) {
                                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                            } else {
                                setupAdapter();
                            }

                        } else {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }
                });

    }

    private void setupAdapter() {
        adapter = new BaseAdapter() {

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView tvNum = (TextView) holder.getView(R.id.tvNum);
                TextView tvRate = (TextView) holder.getView(R.id.tvRate);
                TextView tvAddition = (TextView) holder.getView(R.id.tvAddition);
                TextView tvChoose = (TextView) holder.getView(R.id.tvChoose);
                PercentViewWithBound pwbJob = (PercentViewWithBound) holder.getView(R.id.pwbJob);

                tvNum.setText(jobListModel.getList().get(position).getName());
                // Shows marked over total, e.g. "3/10".
                tvRate.setText(jobListModel.getList().get(position).getMarking_count() + "/" + jobListModel.getList().get(position).getCount());
                if (jobListModel.getList().get(position).getIs_addition() == 1) {
                    tvAddition.setVisibility(View.VISIBLE);
                } else {
                    tvAddition.setVisibility(View.GONE);
                }
                if (jobListModel.getList().get(position).getIs_choose() == 1) {
                    tvChoose.setVisibility(View.VISIBLE);
                } else {
                    tvChoose.setVisibility(View.GONE);
                }

                // Picks the progress bar segments. Nothing marked gives one grey segment of the
                // total, and a zero total with marks gives a full grey "100". All marked gives one
                // green segment; otherwise there is a green marked segment plus a grey remainder,
                // e.g. 3 of 10 gives values "3" and "7".
                int markingCount = jobListModel.getList().get(position).getMarking_count();
                if (markingCount == 0) {
                    pwbJob.setData(new String[]{String.valueOf(jobListModel.getList().get(position).getCount())}, new String[]{"#d8d8d8"});
                } else {
                    if (jobListModel.getList().get(position).getCount() == 0) {
                        pwbJob.setData(new String[]{"100"}, new String[]{"#d8d8d8"});
                    } else {
                        if (markingCount == jobListModel.getList().get(position).getCount()) {
                            pwbJob.setData(new String[]{String.valueOf(markingCount)}, new String[]{"#71d52c"});
                        } else {
                            pwbJob.setData(new String[]{String.valueOf(markingCount), String.valueOf(jobListModel.getList().get(position).getCount() - markingCount)}, new String[]{"#71d52c", "#d8d8d8"});
                        }
                    }
                }
            }

            @Override
            public int getItemCount() {
                return jobListModel.getList().size();
            }

            @Override
            protected int getViewType(int viewType) {
                return R.layout.item_yuejuan_job;
            }
        };

        // Passes the task's question type and id, plus the current examPaperId, to the marking
        // screen.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                YueJuanMarkActivity_.intentBuilder(YueJuanJobListActivity.this)
                        .extra("question_type", jobListModel.getList().get(position).getQuestion_type())
                        .extra("exam_paper_id", examPaperId)
                        .extra("question_id", jobListModel.getList().get(position).getId())
                        .start();

            }
        });

        // The layout manager and adapter are set together here, so the list has no adapter until
        // the first non-empty response.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Delivered on the main thread, so loadJobList and the view updates it causes run on the UI
     * thread; any code other than 2002 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 2002) {
            loadJobList();
        }
    }

    /**
     * Unregisters to match the registration in onCreate, so events stop reaching a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
