/*
 * Shows a paged, pull-to-refresh list of marking items, with pending tasks first and completed
 * items after them. onActivityCreated restores both lists from a preferences cache so rows can
 * show before any request, and onLazyLoad builds the adapter and schedules the first refresh. Each
 * refresh (mode 2) or load-more (mode 3) sends module_id and last_id to a routed endpoint. The
 * callbacks refill taskList and doneList, keep last_id as the paging cursor and re-render. lastId
 * is shared state: 0 restarts paging, and -1 turns load-more off.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅卷功能列表页
 */
@EFragment(R.layout.jiaxiao_index_layout)
public class YueJuanIndexFragment extends BaseLazyFragment {

    /**
     * The three views are assigned by the subclass's onViewChanged and set back to null in its
     * onDestroyView, so they are usable only while the view exists.
     */
    @ViewById(R.id.jiaxiao_index_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.jiaxiao_index_mv)
    MultiStateView stateView;

    @ViewById(R.id.jiaxiao_index_rv)
    RecyclerView recyclerView;

    /**
     * Read from the "model" argument in onCreate; its module id is sent with every list request.
     */
    private PageModel pageModel;
    /**
     * Completed items shown below the tasks; cleared on a full reload, while load-more appends to
     * it.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> doneList = new ArrayList<>();
    /**
     * Pending tasks shown at the top of the list; only a full reload or an empty result changes
     * it.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> taskList = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Paging cursor: reset to 0 for a full reload, taken from the response's last_id after
     * success, and set to -1 when no data comes back.
     */
    private int lastId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding a Serializable PageModel under "model"; if arguments are absent
        // this line throws, and a missing entry leaves pageModel null, which makes loadData throw
        // when it reads the module id.
        pageModel = (PageModel) getArguments().getSerializable("model");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);

        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_menu_yuejuan));
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无阅卷");


        // Loads the lists cached by onAfter under the v5 keys; the finally block swaps any null
        // result for an empty list, so later size() calls in the adapter never see null.
        try {
            doneList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsUtils.getObject(getActivity(), "yuejuan_ok_list_v5");
            taskList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsUtils.getObject(getActivity(), "yuejuan_not_list_v5");
        } finally {

            if (doneList == null) {
                doneList = new ArrayList<DongTaiIndexModel.DongTaiListEntity>();
            }

            if (taskList == null) {
                taskList = new ArrayList<DongTaiIndexModel.DongTaiListEntity>();
            }
        }

        // Starts in the content state; only the request callbacks later switch to the empty or
        // error screen.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onLazyLoad() {
        // Builds the adapter first so cached rows show at once, then schedules the network
        // refresh.
        onSelectChanged();
        initRefresh();
    }

    /**
     * The first call creates the adapter and attaches it with a vertical linear layout; later
     * calls only notify a data change, so it can be called after every response.
     */
    private void onSelectChanged() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    // Row count is tasks plus completed items, e.g. 2 tasks and 5 completed give 7
                    // rows.
                    return doneList.size() + onFirstHidden();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Positions below the task count read taskList; the rest are shifted down by
                    // that count into doneList, e.g. with 2 tasks position 3 becomes doneList
                    // index 1.
                    int hidden = onFirstHidden();
                    if (hidden > 0 && position < hidden) {
                        YueJuanIndexFragment.this.bindItem(holder, position, true);
                    } else {
                        position -= hidden;
                        YueJuanIndexFragment.this.bindItem(holder, position, false);
                    }

                }

                @Override
                protected int getViewType(int viewType) {
                    return R.layout.item_index_yuejian;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 渲染列表
     */
    private void bindItem(BaseViewHolder holder, int position, boolean isTask) {

        // Fills one row from taskList or doneList, using the index already offset by the adapter;
        // the title comes from parsing the entity's detail model as JSON, and a JSONException is
        // only logged, which leaves the row partly bound.
        try {
            DongTaiIndexModel.DongTaiListEntity dongTaiList;
            if (isTask) {
                dongTaiList = taskList.get(position);
            } else {
                dongTaiList = doneList.get(position);
            }

            TextView body = holder.getView(R.id.item_yuejuan_body);
            TextView top = holder.getView(R.id.item_yuejian_top);
            TextView tvDate = holder.getView(R.id.tvYueJuanDate);
            LinearLayout layout = holder.getView(R.id.item_yuejuan_index_layout);

            // The create time is shown relative to now.
            tvDate.setText(Utils.formatRelativeTime(dongTaiList.getCreate()));

            Object o = dongTaiList.getDetailModels();


            // Every completed row shows the completed header; among tasks only row 0 shows a
            // header, with the total task count (e.g. 3 when taskList holds 3), so the task group
            // has one heading.
            if (!isTask) {
                top.setVisibility(View.VISIBLE);
                top.setText("阅卷任务已完成");
                top.setTextColor(getResources().getColor(R.color._4CB636));

            } else {
                if (position == 0) {
                    //阅卷左上角
                    top.setVisibility(View.VISIBLE);
                    top.setText(Html.fromHtml("<font color='#d63e3e'>您有" + onFirstHidden() + "条阅卷任务</font>"));
                    top.setTextColor(getResources().getColor(R.color._4CB636));
                } else {
                    top.setVisibility(View.GONE);
                }

            }


            layout.setClickable(true);

            // The detail model is parsed from its string form; it must hold an int exam_paper_id
            // and a string name, otherwise the JSONException is caught below.
            JSONObject obj = new JSONObject(o.toString());
            int exampaperId = obj.getInt("exam_paper_id");
            String name = obj.getString("name");


                body.setText(name);


        } catch (
                JSONException e
                )

        {
            ThrowableExtension.printStackTrace(e);
        }


    }

    /**
     * Returns the task count, or 0 for a null or empty list; it is used both as the row offset and
     * in the header text.
     */
    private int onFirstHidden() {
        if (taskList != null && taskList.size() > 0) {
            return taskList.size();
        }
        return 0;
    }

    private void initRefresh() {
        // Runs autoRefresh on the layout 500 ms later instead of calling loadData directly.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        refreshLayout.setLoadMore(true);

        // Pull-down reloads from the start (mode 2); pull-up fetches the next page from the saved
        // lastId (mode 3).
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(3);
            }

        });
    }

    /**
     * Mode 3 means load-more; any other value is a full reload, which resets the cursor to 0
     * before the request is built.
     */
    public void loadData(final int mode) {

        if (mode != 3) {
            lastId = 0;
        }

        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .notConvert(false)
                .build()
                .execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DongTaiIndexModel> o) {
                        handleResponse(o);
                    }

                    @Override
                    public void onAfter() {
                        // Only full reloads write the cache: taskList is always stored, but
                        // doneList only when non-empty, so an empty result keeps the previous
                        // completed cache. The matching indicator is then finished, and load-more
                        // stays on unless lastId is -1.
                        super.onAfter();
                        if (mode != 3) {
                            if (taskList != null) {
                                PrefsUtils.putObject(getActivity(), "yuejuan_not_list_v5", taskList);
                            }
                            if (doneList != null && doneList.size() > 0) {
                                PrefsUtils.putObject(getActivity(), "yuejuan_ok_list_v5", doneList);
                            }
                        }

                        if (mode == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret sRet) {
                        // 增加提示逻辑
                        if (mode != 3) {
                            if (doneList != null) {
                                doneList.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showSnackbar(recyclerView, sRet.getMsg());
                        }
                    }

                    public void handleResponse(BaseModel<DongTaiIndexModel> obj) {
                        // A full reload clears doneList and replaces taskList with the response's
                        // tasks, copying each detail into detailModels, which bindItem parses.
                        if (mode != 3) {
                            doneList.clear();

                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                            taskList.clear();
                            if (obj.getData().getTask() != null && obj.getData().getTask().size() > 0) {
                                taskList.addAll(obj.getData().getTask());
                                for (int i = 0; i < taskList.size(); i++) {
                                    taskList.get(i).setDetailModels(taskList.get(i).getDetail());
                                }
                            }

                        }

                        // Drops entries with an empty detail; the i-- makes the loop revisit the
                        // index that the next element shifted into, e.g. in [a, "", b] removing
                        // index 1 moves b there and it is checked next.
                        for (int i = 0; i < obj.getData().getList().size(); i++) {
                            if (TextUtils.isEmpty(obj.getData().getList().get(i).getDetail())) {
                                obj.getData().getList().remove(i);
                                i--;
                            } else {

                                String dataId = String.valueOf(obj.getData().getList().get(i).getFunction_id());
                                int dataIdx = -1;
                                // Only function_id 18 maps to case 0 and has its detailModels
                                // filled from detail; other ids stay in the list unchanged.
                                switch (dataId) {
                                    case "18":   //阅卷
                                        dataIdx = 0;
                                        break;

                                }
                                switch (dataIdx) {
                                    case 0:   //阅卷
                                        obj.getData().getList().get(i).setDetailModels(obj.getData().getList().get(i).getDetail());
                                        break;
                                    default:
                                        break;

                                }

                            }
                        }
                        // Full reloads start from an empty doneList, while load-more results are
                        // added after the existing rows.
                        doneList.addAll(obj.getData().getList());
                        // The returned last_id becomes the cursor for the next load-more.
                        lastId = obj.getData().getLast_id();
                        // 重新渲染列表
                        onSelectChanged();

                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        // Marks the end of paging. On a full reload both lists are cleared and the
                        // empty screen is shown; on load-more the rows already shown stay and are
                        // only re-rendered.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);

                        // 增加一个空界面

                        if (mode != 3) {
                            if (doneList != null) {
                                doneList.clear();
                            }
                            taskList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            // 重新渲染列表
                            adapter.notifyDataSetChanged();
                        }
                    }

                });

    }

    /**
     * Nothing is done on lazy resume or pause; data changes only through the refresh layout.
     */
    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }
}
