/*
 * Shows the lessons of one guided-study topic for one class, and lets a teacher publish or cancel
 * one lesson or all of them, then reloads the list. initView reads the intent extras and calls
 * loadCurricula, which fetches one page keyed by lastId. Its callback replaces or extends the
 * shared curricula list, builds or refreshes the adapter, and recolours the two bulk buttons
 * through updateButtonColors. Row buttons and bulk buttons all go through showConfirmDialog, which
 * picks an endpoint and one id parameter; on confirmation submitCurricula sends it, and a success
 * resets lastId to 0 and reloads from the first page.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueListClassModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_list_class)
public class DaoxueListClassActivity extends BaseActivity {
    private String guidingSpecialName;//导学名称
    private String specialId;//导学专题id
    private String classId;//班级id
    /**
     * Passed through unchanged as is_toa to every request and to both child screens.
     */
    private String isToa;
    private String courseId;//科目id
    @ViewById(R.id.name_tv)
    TextView nameTv;
    @ViewById(R.id.daoxue_list_class_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.daoxue_list_class_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.daoxue_list_class_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.fabu_tv)
    TextView publishTv;
    @ViewById(R.id.quxiao_tv)
    TextView cancelTv;
    private BaseAdapter adapter;
    /**
     * Paging cursor sent as last_id. 0 asks for the first page, each reply overwrites it, and a
     * reply of -1 turns load-more off.
     */
    private int lastId = 0;
    private String itemName;//导学标题
    /**
     * Set by a row's button handler just before it opens the dialog, and read by showConfirmDialog
     * only for the single-lesson types 0 and 2.
     */
    private String curriculaId;//发布标记 单科id
    /**
     * Both counts cover only the lessons loaded so far and stay 0 until the first successful load;
     * onButtonClick compares them with the list size.
     */
    private int publishedCount; //已发布的专题
    private int lockedCount; //未发布的专题
    /**
     * The one list behind the adapter, dialogs and counts. It is replaced on a first load or
     * refresh and extended on load-more, and is never null because it is only ever cleared.
     */
    private List<DaoxueListClassModel.CurriculaEntity> curricula = new ArrayList<>();


    @AfterViews
    void initView() {
        guidingSpecialName = getIntent().getStringExtra("guiding_special_name");
        // The topic id arrives as an int extra; if the extra is missing the default -1 is sent to
        // the server as the string "-1".
        specialId = String.valueOf(getIntent().getIntExtra("guiding_special_id", -1));
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        itemName = getIntent().getStringExtra("item_name");
        isToa = getIntent().getStringExtra("is_toa");
        setCenterTitle(guidingSpecialName);
        nameTv.setText(itemName);
        setRightIcon("完成情况");
        getRightIcon().setTextSize(12);

        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        // The screen starts in LOADING, and the first fetch uses mode 1 with lastId still 0.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        setupRefresh();
        loadCurricula(1);
    }

    @Override
    public void menuClick(View v) {
        // The completion screen opens only after at least one lesson has loaded.
        if (curricula == null || curricula.size() == 0) {
            return;
        }
        DaoxueStuActivity_.createIntentBuilder(this)
                .extra("guiding_special_id", specialId)
                .extra("class_id", classId)
                .extra("course_id", courseId)
                .extra("is_toa", isToa)
                .start();
    }

    /*
    * 解析数据
    * mode: 1 初次加载, 2 下拉刷新, 3 加载更多
    * **/

    public void loadCurricula(final int mode) {
        // The request sends whatever lastId holds, so callers wanting the first page must reset it
        // to 0 first (refresh and submit do). mode only changes how the callbacks treat the list
        // and which spinner they stop.
        RequestFactory.createRoutedRequestNoConvert(DaoxueListClassActivity.this, "guiding_new/guiding/curricula_list_app", "guiding_new/guiding/curricula_list_app")
                .addHeader("k12av", "1.1")
                .addParams("special_id", specialId)
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("is_toa", isToa)
                .addParams("last_id", String.valueOf(lastId))
                .build().execute(new NormalCallBack<BaseModel<DaoxueListClassModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueListClassModel> data) {
                handleResult(data);
            }

            @Override
            public void onFail(ws_ret error) {
                // A failed load-more only stops the footer spinner and keeps the rows already
                // shown. A failed first load or refresh switches the whole view to ERROR.
                if (mode == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            public void handleResult(BaseModel<DaoxueListClassModel> model) {
                // Modes 1 and 2 replace the list and mode 3 appends to it. For example, with 10
                // rows shown, a load-more that returns 10 more grows the list to 20.
                if (mode != 3) {
                    curricula.clear();
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                // The reply's last_id becomes the next cursor. A value of -1 means there are no
                // more pages, so load-more is disabled until a later reply re-enables it.
                lastId = model.getData().getLast_id();
                if (lastId == -1) {
                    refreshLayout.setLoadMore(false);
                } else {
                    refreshLayout.setLoadMore(true);
                }
                curricula.addAll(model.getData().getCurricula());
                setupAdapter();
                // Counts are recomputed over the whole list after every load, so the bulk buttons
                // match every loaded row and not just the newest page.
                updateButtonColors();


            }

            @Override
            public void onNoData(ws_ret model) {
                super.onNoData(model);
                // An empty reply ends paging. On a first load or refresh the list is emptied and
                // the empty state is shown; on load-more the existing rows stay and only the
                // adapter is notified.
                refreshLayout.setLoadMore(false);
                if (mode != 3) {
                    if (curricula != null) {
                        curricula.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    setEmptyText("", "暂无数据,点击重新加载");
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops the spinner that this mode started: the footer for load-more, the header
                // otherwise.
                if (mode == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /*
     *刷新发布取消按钮的颜色
     * **/
    private void updateButtonColors() {
        // Counts are reset first because this runs after every load. Statuses other than 1 and 2
        // count toward neither.
        publishedCount = 0;
        lockedCount = 0;
        for (int i = 0; i < curricula.size(); i++) {
            if (curricula.get(i).getStatus() == 1) {
                publishedCount++;
            }
            if (curricula.get(i).getStatus() == 2) {
                lockedCount++;
            }
        }
        // A bulk button is greyed when every loaded lesson already has that status. For example, 3
        // lessons all with status 1 give publishedCount 3 == size 3, so publish turns grey. With
        // an empty list both counts are 0 == size 0, so both buttons turn grey.
        if (publishedCount == curricula.size()) {
            publishTv.setTextColor(ContextCompat.getColor(this, R.color._cccccc));
        } else {
            publishTv.setTextColor(ContextCompat.getColor(this, R.color.font_color));
        }
        if (lockedCount == curricula.size()) {
            cancelTv.setTextColor(ContextCompat.getColor(this, R.color._cccccc));
        } else {
            cancelTv.setTextColor(ContextCompat.getColor(this, R.color.font_color));
        }
    }

    private void setupRefresh() {
        // Load-more starts enabled and is turned off later by a reply of -1 or an empty reply.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh goes back to the first page and shows LOADING before fetching in
                // mode 2.
                lastId = 0;
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadCurricula(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more keeps lastId from the previous reply, so the server returns the
                // following page.
                loadCurricula(3);
            }
        });
    }


    private void setupAdapter() {
        // The adapter and layout manager are created once, on the first successful load. Later
        // loads only notify the adapter, because it reads curricula directly.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(final BaseViewHolder holder, final int position) {
                    TextView itemTitle = holder.getView(R.id.item_title);//课程名与标题
                    TextView workCountTv = holder.getView(R.id.work_count_tv);//作业数
                    TextView finishCountTv = holder.getView(R.id.finish_count_tv);//完成人数
                    TextView finishRenshuTv = holder.getView(R.id.finish_renshu_tv);//完成人数三个字 或者未开始
                    View itemView = holder.getView(R.id.item_view);//分隔线
                    RelativeLayout buttonLayout = holder.getView(R.id.button_layout);//按钮布局
                    TextView buttonTv = holder.getView(R.id.button_tv);//发布按钮 取消布局

                    finishCountTv.setText(String.valueOf(curricula.get(position).getFinish_count()));
                    // For example, lesson number 3 with title T shows as "第3课 T".
                    itemTitle.setText("第" + curricula.get(position).getNumber() + "课 " + curricula.get(position).getTitle());
                    workCountTv.setText((String.valueOf(curricula.get(position).getQuestion_count())));
                    // Status 1 rows offer cancelling and show the finish count; once finish_count
                    // equals student_count the divider and button are hidden and the count is
                    // greyed. Any other status offers publishing, and shows the not-started text
                    // instead of a count when finish_count is 0.
                    if (curricula.get(position).getStatus() == 1) {
                        buttonTv.setText("取消作业");
                        buttonTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color._4a4a4a));
                        buttonTv.setBackground(ContextCompat.getDrawable(DaoxueListClassActivity.this, R.drawable.daoxue_fabu_yinyingbg));
                        finishRenshuTv.setTextSize(14);
                        finishRenshuTv.setText("完成人数");

                        finishCountTv.setVisibility(View.VISIBLE);
                        if (curricula.get(position).getFinish_count() == curricula.get(position).getStudent_count()) {//所有人都完成
                            itemView.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.GONE);
                            finishRenshuTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color._757575));
                            finishCountTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color._757575));
                        } else {
                            buttonLayout.setVisibility(View.VISIBLE);
                            finishRenshuTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color._4CD964));
                            finishCountTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color._4CD964));
                        }
                    } else {
                        buttonTv.setText("发布作业");
                        // Button visibility, text size and colours are set in the branches because
                        // row views are reused and may still carry another status's settings.
                        buttonLayout.setVisibility(View.VISIBLE);
                        buttonTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color.white));
                        buttonTv.setBackground(ContextCompat.getDrawable(DaoxueListClassActivity.this, R.drawable.daoxue_fabu_yinyingbg_red));

                        finishRenshuTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color._757575));
                        //显示未开始
                        if (curricula.get(position).getFinish_count() == 0) {
                            finishCountTv.setVisibility(View.GONE);
                            finishRenshuTv.setTextSize(16);
                            finishRenshuTv.setText("未开始");
                        } else {
                            finishCountTv.setVisibility(View.VISIBLE);
                            finishCountTv.setTextColor(ContextCompat.getColor(DaoxueListClassActivity.this, R.color._4a4a4a));
                            finishRenshuTv.setTextSize(14);
                            finishRenshuTv.setText("完成人数");
                        }
                    }
                    buttonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The id goes into a field rather than a parameter, so the dialog and
                            // its confirmation read it later. A published row opens type 2 with
                            // its finish count for the warning; any other status opens type 0.
                            curriculaId = String.valueOf(curricula.get(position).getId());
                            if (curricula.get(position).getStatus() == 1) {
                                showConfirmDialog(2, "第" + String.valueOf(curricula.get(position).getNumber()) + "课", curricula.get(position).getFinish_count());
                            } else {
                                showConfirmDialog(0, "第" + String.valueOf(curricula.get(position).getNumber()) + "课", -1);
                            }
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return curricula.size();
                }

                @Override
                protected int getViewType(int i) {
                    return R.layout.item_daoxue_list_class;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The lesson id is passed under the course_id key, and its status is passed as
                    // a string under listStatus.
                    DaoXueTiMuDetailActivity_.intentBuilder(DaoxueListClassActivity.this)
                            .extra("course_id", String.valueOf(curricula.get(position).getId()))
                            .extra("class_id", classId)
                            .extra("item_name", curricula.get(position).getTitle())
                            .extra("is_toa", isToa)
                            .extra("listStatus", String.valueOf(curricula.get(position).getStatus()))
                            .start();

                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /*
   *点击发布作业按钮 整个专题
   * **/
    @Click({R.id.fabu_tv, R.id.quxiao_tv})
    void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.fabu_tv:
                // Bulk publish does nothing when every loaded lesson is already published, and
                // bulk cancel does nothing when every one has status 2. This mirrors the grey
                // colours set by updateButtonColors.
                if (publishedCount == curricula.size()) {
                    return;
                }
                showConfirmDialog(1, "", -1);
                break;
            case R.id.quxiao_tv:
                if (lockedCount == curricula.size()) {
                    return;
                }
                showConfirmDialog(3, "", -1);
                break;
        }
    }

    /*
    * 信息弹框
    * type== 0 发布单科
    * type== 1 发布全部
    * type== 2取消单科
    * type== 3取消全部
    * **/
    private void showConfirmDialog(int type, String name, int count) {
        // Each type picks the message, the two button labels, the endpoint, the single id
        // parameter and the success text. Types 0 and 2 send curricula_id from curriculaId, and
        // types 1 and 3 send special_id. count appears only in the type 2 message, and an unlisted
        // type leaves every string empty.
        String typeMessage = "";
        String typeMessage2 = "";
        String typeMessage3 = "";
        String url = "";
        String k = "";
        String v = "";
        String typeMsg = "";
        switch (type) {
            case 0:
                typeMessage = "确认发布" + name + "导学作业并推送通知吗？";
                typeMessage2 = "取消";
                typeMessage3 = "发布";
                url = "guiding_new/guiding/publish_curricula";
                k = "curricula_id";
                v = curriculaId;
                typeMsg = "发布成功";
                break;
            case 1:
                typeMessage = "发布本专题的全部导学作业并推送通知，确认全部发布吗？";
                typeMessage2 = "取消";
                typeMessage3 = "全部发布";
                url = "guiding_new/guiding/publish_all_curricula";
                k = "special_id";
                v = specialId;
                typeMsg = "发布全部成功";
                break;
            case 2:
                typeMessage = "已有" + count + "人完成了" + name + "导学作业，若取消导学作业，学生将不可见并且清空本课学生做题记录，确认取消吗？";
                typeMessage2 = "关闭";
                typeMessage3 = "确认取消";
                url = "guiding_new/guiding/cancel_curricula";
                k = "curricula_id";
                v = curriculaId;
                typeMsg = "取消成功";
                break;
            case 3:
                typeMessage = "取消本专题的全部导学作业，取消导学作业，学生将不可见并且清空学生做题记录，确认全部取消吗？";
                typeMessage2 = "关闭";
                typeMessage3 = "全部取消";
                url = "guiding_new/guiding/cancel_all_curricula";
                k = "special_id";
                v = specialId;
                typeMsg = "取消全部成功";
                break;
        }
        // Copied into final locals so that the positive button's listener can capture them.
        final String requestUrl = url;
        final String paramKey = k;
        final String paramValue = v;
        final String successMsg = typeMsg;
        MessageDialog.builder(this)
                .setMessage(typeMessage)
                .setPositiveButton(typeMessage3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The waiting indicator shown here is dismissed in submitCurricula's
                        // onAfter.
                        showWaiting();
                        submitCurricula(requestUrl, paramKey, paramValue, successMsg);
                    }
                }).setNegativeButton(typeMessage2).create().show();
    }

    /*
      *发布作业提交数据
      * **/
    private void submitCurricula(String url, String key, String pamerValue, final String msg) {
        // Sends class_id, is_toa and the single id parameter chosen by the dialog. A failure shows
        // the server's message and leaves the list untouched.
        RequestFactory.createRoutedRequest(DaoxueListClassActivity.this, "/mockjsdata/", url).with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("is_toa", isToa)
                .addParams(key, pamerValue)
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {
                    @Override
                    public void onAfter() {
                        // Dismisses the waiting indicator that was shown when the dialog was
                        // confirmed.
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        ToastUtils.showToast(recyclerView, error.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseModel<ws_ret> data) {
                        handleSubmit(data);
                    }

                    public void handleSubmit(BaseModel<ws_ret> model) {
                        // After the success text is shown, the list reloads from the first page in
                        // mode 1, so rows, counts and button colours reflect the new statuses.
                        ToastUtils.showToast(recyclerView, msg);
                        lastId = 0;
                        loadCurricula(1);
                    }
                });
    }
}
