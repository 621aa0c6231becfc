/*
 * Shows one module's list of exercises, first from a copy cached under the key lianxi_list_v5 and
 * then from the server, with pull-to-refresh and load-more paging. lianxiList, lastId and the
 * adapter are shared by the view setup, the click handler and the request callbacks. onCreate
 * reads pageModel from the arguments and registers for events. onActivityCreated restores the
 * cache, and onLazyLoad builds the adapter and starts a refresh. loadList then rewrites or extends
 * the list and asks the adapter to redraw. Tapping a row parses that row's JSON strings to choose
 * the extras for the exercise detail screen.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiShouYeIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * -类介绍：首页练习
 */
@EFragment(R.layout.fragment_lianxi_index)
public class LianxiIndexFragment extends BaseLazyFragment {

    @ViewById(R.id.lianxi_index_refresh) MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.lianxi_index_mv) MultiStateView multiStateView;
    @ViewById(R.id.lianxi_index_rv) RecyclerView recyclerView;

    private BaseAdapter adapter;
    /**
     * Backs the adapter's rows. It is replaced by the cached copy in onActivityCreated, and after
     * that it is changed in place by the request callbacks, so the adapter always reads the
     * current list.
     */
    private List<LianxiShouYeIndexModel.LianxiListEntity> lianxiList = new ArrayList<>();
    /**
     * Paging cursor sent as last_id. A value of 0 asks for the first page. The value comes from
     * the response's last_id after rows arrive, and it is set to -1 once the server has no more
     * rows, which switches load-more off.
     */
    private int lastId;
    /**
     * Read back from the "model" argument in onCreate. Its module id is sent with every list
     * request.
     */
    private PageModel pageModel;

    /**
     * Builds the LianxiIndexFragment_ subclass, which binds the view fields, and stores pageModel
     * under the "model" key that onCreate reads back.
     */
    public static LianxiIndexFragment_ newInstance(PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        LianxiIndexFragment_ fragment = new LianxiIndexFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets receiverEventBus get events. onDestroy must unregister, or the bus keeps this
        // fragment alive.
        EventBus.getDefault().register(this);
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or with an equivalent "model" argument.
        pageModel = (PageModel) getArguments().getSerializable("model");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        // The empty state gets the exercise icon and the text "暂无练习" (no exercises).
        IconTextView emptyIcon = (IconTextView) multiStateView.findViewById(R.id.empty_icon_text);
        emptyIcon.setText(getString(R.string.icon_menu_new_exercise));
        TextView emptyText = (TextView) multiStateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无练习");
        // The finally block replaces a null result with an empty list. This way the adapter's
        // getItemCount later never sees a null list, even when nothing is cached.
        try {
            lianxiList = (List<LianxiShouYeIndexModel.LianxiListEntity>) PrefsUtils.getObject(getActivity(), "lianxi_list_v5");
        } finally {
            if (lianxiList == null) {
                lianxiList = new ArrayList();
            }
        }
        // Shows the content state at once so cached rows are visible while the first network
        // refresh runs.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onLazyLoad() {
        // On the first call this builds and attaches the adapter. Later calls only redraw it.
        onSelectChanged();

        // Refresh uses mode 2 and load-more uses mode 3. loadList treats every mode other than 3
        // as a full reload that resets lastId to 0.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadList(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadList(3);
            }
        });
        onFirstHidden();
    }

    // 创建适配器
    private void onSelectChanged() {
        // The adapter is created once. Every later call, such as after a page arrives, only
        // notifies it.
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override protected int getViewType(int position) {
                    return R.layout.item_lianxi_index_shouye;
                }

                @Override public int getItemCount() {
                    return lianxiList.size();
                }

                @Override protected void bindItem(BaseViewHolder holder, int position) {
                    // A row with an empty detail string is not bound, and a parse-error snackbar
                    // is shown instead. handleSuccess drops such rows, but rows restored from the
                    // cache skip that filter.
                    if (!TextUtils.isEmpty(lianxiList.get(position).getDetail())) {
                        TextView name = holder.getView(R.id.item_lianxi_index_name);         // 老师姓名
                        TextView time = holder.getView(R.id.item_lianxi_index_time);         // 时间
                        TextView content = holder.getView(R.id.item_lianxi_index_body_text); // 内容
                        TextView timeRange = holder.getView(R.id.item_lianxi_index_time_range);     // 练习时间范围
                        RoundBoundTextView typeView = holder.getView(R.id.item_lianxi_index_type);  // 课程类型
                        RoundFillTextView stateView = holder.getView(R.id.item_lianxi_index_detail_state); // 状态
                        SimpleDraweeView sv = holder.getView(R.id.item_lianxi_index_icon);         // 头像
                        TextView grades = holder.getView(R.id.item_lianxi_index_buttom_grades);     // 年级班级

                        LianxiShouYeIndexModel.LianxiListEntity bean = lianxiList.get(position);

                        Utils.loadAvatar(getActivity(), bean.getTeacher_name(), bean.getSex() + "", sv, bean.getAvatar());
                        // The status value picks both the badge text and its colour. Status 3
                        // hides the badge entirely, and any other status shows it.
                        stateView.setData(Utils.getProgressText(bean.getDetailModels().getStatus()), Utils.getColorByType(bean.getDetailModels().getStatus()));
                        if (bean.getDetailModels().getStatus() == 3) {
                            stateView.setVisibility(View.GONE);
                        } else {
                            stateView.setVisibility(View.VISIBLE);
                        }
                        typeView.setData(bean.getModule_name(),R.color.circle_point);
                        name.setText(bean.getTeacher_name());             // 老师姓名
                        time.setText(Utils.formatRelativeTime(bean.getCreate())); // 时间
                        content.setText(HttpUtils.getAllContent(bean.getDetailModels().getContent()));  // 内容
                        timeRange.setText(Utils.formatTimeRange(bean.getDetailModels().getStart_time(), bean.getDetailModels().getEnd_time()));  // 练习时间范围
                        grades.setText(bean.getDetailModels().getObject());     // 年级班级

                    } else {
                        showSnackbar(recyclerView, "数据解析出错");
                    }
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override public void onItemClick(int position) {

                    try {
                        // Both the parameter and the detail strings must be JSON objects. A
                        // JSONException is caught below and only printed, so a malformed row
                        // simply does nothing when tapped.
                        JSONObject contentJson = new JSONObject(lianxiList.get(position).getParameter());
                        JSONObject detailJson = new JSONObject(lianxiList.get(position).getDetail());
                        // optString yields "" for a missing key, so groupId and gradesId are never
                        // null here.
                        String groupId = String.valueOf(detailJson.optString("group_id"));
                        String gradesId = String.valueOf(detailJson.optString("grade_id"));
                        boolean isGrade = false;
                        // Only group 105 is checked against the user's groups stored under
                        // User_Info. The loop finds the user group with the same id and scans its
                        // detail list for an entry whose grade_id equals this row's grade. The
                        // break leaves only the inner loop.
                        if (groupId.equals("105")) {
                            UserInfo userInfo = (UserInfo) PrefsUtils.getObject(getActivity(), "User_Info");
                            for (int i = 0; i < userInfo.getDetails().getGroup().size(); i++) {
                                String roleId = userInfo.getDetails().getGroup().get(i).getGroup_id() + "";
                                if (groupId.equals(roleId)) {
                                    Object detailData = userInfo.getDetails().getGroup().get(i).getDetail();
                                    // The group detail is cast to a List and wrapped in a
                                    // JSONArray. Each element is then read as a JSONObject.
                                    JSONArray detailArray = new JSONArray((List) detailData);
                                    if (detailArray != null && detailArray.length() > 0) {
                                        for (int j = 0; j < detailArray.length(); j++) {
                                            if (gradesId.equals(((JSONObject) detailArray.get(j)).optString("grade_id"))) {
                                                isGrade = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Worked cases: group 105 with a matching grade stays 105, and group 105
                        // without a match becomes 102. Group 106 stays 106. Any other group, for
                        // example 101, becomes 102 because isGrade can only be set for 105.
                        if (isGrade == false && !groupId.equals("106")) {
                            groupId = "102";        //找不到grade_id,再赋成102
                        }
                        String classGroupId = detailJson.optString("class_group_id");
                        // The exercise id comes from the parameter JSON and everything else from
                        // the detail JSON. class_id is sent as null for group 105, and a
                        // class_group_id of "0" is sent as null.
                        LianxiClassDetailActivity_.intentBuilder(getActivity())
                                .extra("exercise_id", String.valueOf(contentJson.optString("exercise")))
                                .extra("class_id", groupId.equals("105") ? null : String.valueOf(detailJson.optString("class_id"))) // class_id
                                .extra("state", detailJson.optInt("status"))                 // status
                                .extra("title", String.valueOf(detailJson.optString("title"))) // title 标题
                                .extra("course_id", String.valueOf(detailJson.optString("course_id")))   // course_id
                                .extra("grade_id", gradesId)   // grade_id
                                .extra("need_correct", String.valueOf(detailJson.optInt("need_correct")))  // need_correct
                                .extra("class_group_id", classGroupId.equals("0") ? null : classGroupId)   // class_group_id
                                .extra("group_id", groupId)      // group_id
                                .start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // Marks the RecyclerView as fixed-size, meaning changes to the list contents do not
            // change the list view's own size.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * After 500 ms this starts the layout's refresh, whose listener set in onLazyLoad runs
     * loadList(2). Load-more is switched back on because a previous "no more rows" result may have
     * turned it off.
     */
    private void onFirstHidden() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
    }

    // 刷新或加载更多，mode 为 3 时加载更多
    public void loadList(final int mode){
        // A refresh (any mode other than 3) restarts paging from the first page. Load-more keeps
        // the cursor from the last response.
        if(mode != 3) {
            lastId = 0;
        }

        // The request carries the module id from pageModel, the current cursor and the k12av
        // header.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                .addParams("last_id", String.valueOf(lastId))
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiShouYeIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiShouYeIndexModel> response) {
                        handleSuccess(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Only a refresh with at least one row overwrites the cache, so an empty
                        // or failed refresh keeps the previous cached list. Load-more pages are
                        // not cached on their own, but they reach the cache with the next refresh.
                        if(mode!=3 && lianxiList != null && lianxiList.size() > 0) PrefsUtils.putObject(getActivity(),"lianxi_list_v5",lianxiList);
                        // Stops whichever spinner this request started, load-more or refresh.
                        if(mode == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }

                        // Load-more stays enabled unless a handler has set lastId to -1 to mark
                        // the end of the list.
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }

                    }

                    @Override
                    public void onFail(ws_ret exception) {
                        // A failed refresh clears the rows and shows the error state. A failed
                        // load-more keeps the rows already shown and only displays the server's
                        // message.
                        if (mode != 3) {
                            if (lianxiList != null) lianxiList.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showSnackbar(recyclerView, exception.getMsg());
                        }
                    }

                    @Override
                    public void onNoData(ws_ret exception) {
                        super.onNoData(exception);
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        if (mode != 3) {
                            if (lianxiList != null) lianxiList.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            // adapter is not null-checked here, unlike the refresh branch above.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // A refresh clears the list before adding, so the new page replaces the old
                    // rows. Load-more appends to them.
                    void handleSuccess(BaseModel<LianxiShouYeIndexModel> result) {
                        if (mode != 3) {
                            lianxiList.clear();
                            if(multiStateView.getViewState()!= MultiStateView.ViewState.CONTENT){
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }

                        // An empty or missing page is handled the same way as onNoData.
                        if (result.getData().getList() == null || result.getData().getList().size() == 0) {
                            lastId = -1;
                            refreshLayout.setLoadMore(false);
                            if (mode != 3) {
                                if (lianxiList != null) lianxiList.clear();
                                if (adapter != null) adapter.notifyDataSetChanged();
                                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            for (int i = 0; i < result.getData().getList().size(); i++) {
                                // Each row's detail string is parsed with Gson into its detail
                                // model before filtering, and rows with an empty detail are not
                                // added. Example: 10 rows with 2 empty details adds 8 rows. lastId
                                // still comes from the response.
                                result.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(result.getData().getList().get(i).getDetail(), LianxiShouYeIndexModel.LianxiDetailsModel.class));
                                if(!TextUtils.isEmpty(result.getData().getList().get(i).getDetail()))
                                    lianxiList.add(result.getData().getList().get(i));
                            }
                            lastId = result.getData().getLast_id();
                            // Redraws the adapter, or builds it if it does not exist yet.
                            onSelectChanged();
                        }
                    }
                });
    }

    /**
     * Runs on the main thread. Codes 110, 111 and 112 all start a delayed refresh, and every other
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage){
        switch (eventMessage.getCode()){
            case 110:
                onFirstHidden();
                break;
            case 111:
                onFirstHidden();
                break;
            case 112:
                onFirstHidden();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lazy resume and pause have no extra work in this fragment.
     */
    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }
}
