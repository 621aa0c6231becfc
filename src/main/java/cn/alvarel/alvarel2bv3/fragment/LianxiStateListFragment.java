/*
 * Shows a paged, pull-to-refresh list of exercises fetched from "exercise_new/list", filtered by
 * course, grade, group, optional status and, for list type 10, class. newInstance stores the
 * filters as arguments, and onActivityCreated reads them back. onLazyLoad builds the adapter, maps
 * pull-down to loadList(2) and pull-up to loadList(3), and schedules an automatic refresh.
 * loadList shares the items list and the lastId cursor with its callbacks, then rebuilds or
 * notifies the adapter; each row also gets a nested grid of per-status counts from
 * buildStateDetails. EventBus messages change filters and trigger refreshes, and tapping a row
 * opens a detail screen with a group id chosen from stored user info.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStateModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
@EFragment(R.layout.fragment_lianxi_state_list)
public class LianxiStateListFragment extends BaseLazyFragment {

    /**
     * Shared by the row adapter, buildStateDetails, openExerciseDetail and the loadList callbacks;
     * it is cleared on any non-load-more response and only appended to on load-more, so positions
     * index the rows currently shown.
     */
    private List<LianxiStateModel.ListBean> items = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Paging cursor sent as last_id: reset to 0 for every mode except 3, replaced by the
     * response's last_id on success, and set to -1 by onNoData, which makes onAfter turn load-more
     * off.
     */
    private int lastId;
    private String classId; //班级或年级ID
    private String courseId;
    private String groupId;
    private String gradeId;
    /**
     * A value of 10 makes loadList send class_id; event 116 can replace it at runtime.
     */
    private int listType;
    //列表状态，大于0时按状态筛选
    private int status;

    @ViewById(R.id.lianxi_index_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.lianxi_index_mv)
    MultiStateView multiStateView;

    @ViewById(R.id.lianxi_index_rv)
    RecyclerView recyclerView;

    //通知各状态练习数量的回调接口
    public StateCountListener countListener;
    public void setCountListener(StateCountListener countListener){
        this.countListener = countListener;
    }
    /**
     * Receives two counts from every successful response (list_count index 1 first, index 0
     * second), and 0, 0 when the server reports no data.
     */
    public interface StateCountListener{
        void onCountsChanged(int oprationCount, int completeCount);
    }

    /**
     * Returns the underscore subclass so the annotated views get assigned; classId is stored under
     * "id" and state becomes the status filter, and these are read back in onActivityCreated, not
     * in onCreate.
     */
    public static LianxiStateListFragment_ newInstance(int state, int type, String classId, String course_id, String group_id, String grade_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putInt("type", type);
        bundle.putString("id", classId);
        bundle.putString("course_id", course_id);
        bundle.putString("grade_id", grade_id);
        bundle.putString("group_id", group_id);
        LianxiStateListFragment_ fragment = new LianxiStateListFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so this instance stays subscribed from creation
        // to destruction, across view recreation.
        EventBus.getDefault().register(this);
      }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupId = getArguments().getString("group_id");
        classId = getArguments().getString("id");
        listType = getArguments().getInt("type");
        courseId = getArguments().getString("course_id");
        gradeId = getArguments().getString("grade_id");
        status = getArguments().getInt("state");
        // Both retry hooks receive the same refresh layout and state view, so retrying from the
        // error or the empty page goes through the same refresh path.
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);

        IconTextView empty_icon_text = (IconTextView) multiStateView.findViewById(R.id.empty_icon_text);
        empty_icon_text.setText(getString(R.string.icon_menu_new_exercise));
        TextView empty_text = (TextView) multiStateView.findViewById(R.id.empty_text);
        empty_text.setText("暂无练习");
        // Starts in CONTENT, so the empty and error pages appear only after a loadList response
        // selects them.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    /**
     * Sets up the list and pull listeners, then schedules the first automatic refresh; the mode
     * numbers 2 and 3 are the only values loadList distinguishes (3 versus not 3).
     */
    @Override
    protected void onLazyLoad() {
        setupAdapter();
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
        startRefresh();
    }

    /**
     * The first call creates the adapter and attaches it with a vertical layout manager; later
     * calls only notify it. This lets handleModel call it after each response without rebuilding
     * the list.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_state_index;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView bodyText = holder.getView(R.id.item_lianxi_index_body_text);
                    TextView tv_class_name = holder.getView(R.id.tv_class_name);
                    TextView tv_teacher_name = holder.getView(R.id.tv_teacher_name);
                    TextView tv_type = holder.getView(R.id.tv_type);
                    TextView tv_subject_num = holder.getView(R.id.tv_subject_num);
                    ImageView iv_status = holder.getView(R.id.iv_status);
                    TextView bodyTimeRange = holder.getView(R.id.item_lianxi_index_body_time_range);
                    LianxiStateModel.ListBean listBean = items.get(position);

                    iv_status.setImageResource(Utils.getStatusIcon(listBean.getStatus()));
                    bodyText.setText(listBean.getContent());
                    tv_type.setText(Utils.getTypeLabel(listBean.getType()));
                    tv_type.setTextColor(getResources().getColor(Utils.getTypeColorRes(listBean.getType())));
                    tv_type.setBackgroundResource(Utils.getTypeBgRes(listBean.getType()));

                    // Start and end times arrive as numeric strings; Long.parseLong throws
                    // NumberFormatException while binding if either is not a number.
                    String start_time = Utils.formatDateTime(Long.parseLong(listBean.getStart_time()));
                    String end_time = Utils.formatDateTime(Long.parseLong(listBean.getEnd_time()));
                    String currTime = currentTimeText();

                    // When the first four characters of start, end and the current time text all
                    // match, characters 0 to 4 are dropped from both ends. In currentTimeText's
                    // yyyy.MM.dd HH:mm pattern those characters are the year and the dot after it.
                    // Otherwise the full text is shown.
                    if (start_time.substring(0, 4).equals(end_time.substring(0, 4)) && start_time.substring(0, 4).equals(currTime.substring(0, 4))) {
                        bodyTimeRange.setText(start_time.substring(5, start_time.length()) + " - " + end_time.substring(5, end_time.length()));
                    } else {
                        bodyTimeRange.setText(start_time + " - " + end_time);
                    }
                    // Rows of type 3 hide the question count; every other type shows it with the
                    // question-count suffix.
                    if (listBean.getType() == 3) {
                        tv_subject_num.setVisibility(View.GONE);
                    } else {
                        tv_subject_num.setVisibility(View.VISIBLE);
                        tv_subject_num.setText(listBean.getQuestion_num() + "题");
                    }

                    tv_teacher_name.setText("" + listBean.getTeacher_name());
                    // With group "106" the row shows the course name. Otherwise it shows the grade
                    // name followed by the comma-separated object entries, and no text is set when
                    // object is empty.
                    if (groupId.equals("106")) {
                        tv_class_name.setText(listBean.getCourse_name());
                    } else {
                        if (!TextUtils.isEmpty(listBean.getObject())) {
                            String string = listBean.getGrade_name();
                            String[] arr = listBean.getObject().split(",");
                            // Up to three entries are appended with no separator. With more than
                            // three, only the first two are appended, followed by a suffix
                            // carrying the total count. For example, "A,B,C,D,E" gives grade +
                            // "AB" and then 5.
                            if (arr.length <= 3) {
                                for (int i = 0, n = arr.length; i < n; i++) {
                                    string += arr[i];
                                }
                                tv_class_name.setText(string);
                            } else {
                                for (int i = 0; i < 2; i++) {
                                    string += arr[i];
                                }
                                tv_class_name.setText(string + "等" + arr.length + "个班级");
                            }
                        }
                    }

                    // Each row holds its own nested RecyclerView, and bindStateDetails gives it a
                    // new adapter on every bind.
                    RecyclerView recyclerView = holder.getView(R.id.item_lianxi_recycler);
                    bindStateDetails(recyclerView, position, listBean.getStatus());
                }
            };

            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openExerciseDetail(position);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Formats the current time as yyyy.MM.dd HH:mm; the row binder only uses its first four
     * characters for the same-year comparison.
     */
    private String currentTimeText() {
        long time = System.currentTimeMillis();
        String nowSdf = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new java.util.Date(time));
        return nowSdf;
    }



    /**
     * 点击跳转到练习信息界面
     *
     * @param position position
     */
    private void openExerciseDetail(int position) {
        // For an item whose group id is "105", finds the stored user's group matching this
        // fragment's groupId and scans its detail entries for a grade_id equal to gradeId; a match
        // keeps groupId. Without a match, any groupId other than "106" is sent as "102". For
        // example, fragment group "103" with no matching grade opens the detail screen with
        // group_id "102".
        try {
            String tempGroupId = "" + items.get(position).getGroup_id();
            String targetGroupId = groupId;
            int targetListType = listType;
            //是否在该组身份下是否存在班机信息，如果存在则为该组身份，如果不存在则为其他身份
            boolean flag = false;
            if (tempGroupId.equals("105")) {
                UserInfo userInfo = (UserInfo) PrefsUtils.getObject(getActivity(), "User_Info");
                for (int j = 0; j < userInfo.getDetails().getGroup().size(); j++) {
                    if (groupId.equals("" + userInfo.getDetails().getGroup().get(j).getGroup_id())) {
                        List list = (List) userInfo.getDetails().getGroup().get(j).getDetail();
                        // The raw detail list is wrapped in a JSONArray so each entry can be read
                        // as a JSONObject. optInt gives 0 when grade_id is absent, so such entries
                        // compare as "0".
                        JSONArray jarr_obj = new JSONArray(list);
                        if (jarr_obj != null || jarr_obj.length() > 0) {
                            for (int i = 0; i < jarr_obj.length(); i++) {
                                //与传入的grade_id相同则保留该组身份，否则改用其他身份的groupId
                                String grade_id_te = String.valueOf(((JSONObject) jarr_obj.get(i)).optInt("grade_id"));
                                if (gradeId.equals(grade_id_te)) {
                                    targetListType = 11;
                                    flag = true;
                                    // This break leaves only the inner loop; the outer loop keeps
                                    // scanning the remaining groups.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (flag == false) {
                if (!groupId.equals("106")) {
                    targetGroupId = "102";
                    targetListType = 10;
                }
            }
            // The title comes from the host activity cast to LianxiClassListActivity, so hosting
            // this fragment elsewhere throws ClassCastException on click. The state and type
            // extras come from the clicked item, not from the fragment's filters.
            LianxiClassDetailActivity_.intentBuilder(this)
                    .extra("exercise_id", "" + items.get(position).getExercise_id())
                    .extra("class_id", classId)
                    .extra("state", items.get(position).getStatus())
                    .extra("type", items.get(position).getType())
                    .extra("title", ((LianxiClassListActivity) getActivity()).getTitleText())
                    .extra("course_id", courseId)
                    .extra("grade_id", gradeId)
                    .extra("group_id", targetGroupId)
                    .start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定练习的各状态人数列表
     */

    private void bindStateDetails(RecyclerView recyclerView, int position, final int state) {
        // An empty result hides the nested list; otherwise it becomes a three-column grid.
        final List<LianxiStateModel.ListBean.DetailsBean> details = buildStateDetails(state, position);
        if (details == null || details.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Auto-measure lets the grid size itself to its content inside a list row.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected int getViewType(int i) {
                return R.layout.item_lianxi_banji_list_state;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {

                TextView item_lianxi_state_state = holder.getView(R.id.item_lianxi_state_state);
                TextView item_lianxi_state_count = holder.getView(R.id.item_lianxi_state_count);
                RelativeLayout item_lianxi_state_state_root = holder.getView(R.id.item_lianxi_state_state_root);
                // The name holds only the label text; the count sits in its own view beside it, so
                // the status-6 name begins with "/" to read as count/total.
                item_lianxi_state_state.setText(details.get(position).getName());
                item_lianxi_state_state_root.setVisibility(View.VISIBLE);
                item_lianxi_state_count.setText("" + details.get(position).getCount());
            }

            @Override
            public int getItemCount() {
                return details.size();
            }

        });
    }

    /**
     * Defers autoRefresh on the refresh layout by 500 ms, which goes through the listener set in
     * onLazyLoad (loadList(2)). It also re-enables load-more immediately, before any response can
     * turn it off.
     */
    private void startRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
    }

    /**
     * Mode 3 is load-more: it keeps lastId and the current rows. Any other mode restarts from
     * last_id 0 and replaces the rows when a response arrives.
     */
    public void loadList(final int loadMode) {
        if (loadMode != 3) {
            lastId = 0;
        }
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/list")
                .with(this)
                .addParams("course_id", courseId)
                .addParams("last_id", String.valueOf(lastId))
                .addHeader("k12av", "1.1");

        // A status of 0 or less sends no status filter, so all states are listed.
        if (status > 0) {
            builder.addParams("status", String.valueOf(status));
        }
        //listType 为 10 时才传入班级ID
        if (listType == 10) {
            builder.addParams("class_id", classId);
        }
        // Grade and group are sent on every request, whatever the list type.
        builder.addParams("grade_id", gradeId)
                .addParams("group_id", groupId);

        builder.execute(new NormalCallBack<BaseModel<LianxiStateModel>>() {
            @Override
            public void onFail(ws_ret result) {
                // A failed refresh empties the list and shows the error page; a failed load-more
                // keeps the loaded rows and only shows the server message.
                if (loadMode != 3) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showSnackbar(recyclerView, result.getMsg());
                }
            }

            @Override
            public void onSuccess(BaseModel<LianxiStateModel> model) {
                handleModel(model);
            }

            // Reports state counts, replaces or appends rows depending on the mode, and stores the
            // new cursor. It then calls setupAdapter, which only notifies once the adapter exists.
            public void handleModel(BaseModel<LianxiStateModel> model) {
                AppLogger.logError(model.toString());
                //回调各状态的练习数量
                if(countListener != null){
                    // The counts come by position: list_count entry 1 is passed as the first
                    // argument and entry 0 as the second.
                    countListener.onCountsChanged(model.getData().getList_count().get(1).getCount(), model.getData().getList_count().get(0).getCount());
                }

                if (loadMode != 3) {
                    items.clear();
                    // Only a refresh brings the view back from an error or empty page; load-more
                    // leaves the current page state unchanged.
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                lastId = model.getData().getLast_id();
                if (model.getData() == null || model.getData().getList() == null || model.getData().getList().size() == 0) {
                    showSnackbar(recyclerView, "暂无数据");
                } else {
                    items.addAll(model.getData().getList());
                }
                setupAdapter();
            }

            // Runs after success, failure or no data. It stops whichever indicator the mode
            // started, and leaves load-more on unless lastId is -1.
            @Override
            public void onAfter() {
                super.onAfter();
                if (loadMode == 3) {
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

            // Reports zero counts and sets lastId to -1 so paging stops. On a refresh it clears
            // the rows and shows the empty page; on load-more it keeps the existing rows.
            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                if (countListener != null) {
                    countListener.onCountsChanged(0, 0);
                }
                lastId = -1;
                refreshLayout.setLoadMore(false);
                if (loadMode != 3) {
                    if (items != null) {
                        items.clear();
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
     * Code 110 always refreshes. Codes 111 and 112 refresh only lists with status 1 or 0. Code 114
     * swaps the course, and code 116 swaps the list type and its id. With type 10 and class id 5,
     * classId becomes "5"; any other type takes the grade id instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        switch (eventMessage.getCode()){
            case 110:
                startRefresh();
                break;
            case 111:
                if(1 == status || status==0){
                    startRefresh();
                }
                break;
            case 112:
                if(1 == status || status==0){
                    startRefresh();
                }
                break;
            case 114:
                courseId = eventMessage.getBundle().getString("course_id");
                startRefresh();
                break;
            case 116:
                listType = eventMessage.getBundle().getInt("type");
                ObjectListModel objectListModel = (ObjectListModel) eventMessage.getBundle().getSerializable("object_models");
                classId = listType ==10 ? (objectListModel.getClass_id() + "") : (objectListModel.getGrade_id() + "");
                startRefresh();
                break;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The first pass takes the count of the status-7 detail as commit_total; if several exist, the
     * last one wins. The second pass copies status 6 into the first entry with name "/" + total,
     * so a count of 12 and a total of 30 read as 12 and /30. A non-zero status 1 yields both the
     * four and third entries, and a non-zero status 4 yields second. The label of third depends on
     * whether groupId is "102".
     */
    private List<LianxiStateModel.ListBean.DetailsBean> buildStateDetails(int listState, int position) {
        int commit_total = 0;
        for (LianxiStateModel.ListBean.DetailsBean bean : items.get(position).getDetails()) {
            if (bean.getStatus() == 7) {
                commit_total = bean.getCount();
            }
        }
        List<LianxiStateModel.ListBean.DetailsBean> result = new ArrayList<LianxiStateModel.ListBean.DetailsBean>();
        LianxiStateModel.ListBean.DetailsBean first = null;
        LianxiStateModel.ListBean.DetailsBean second = null;
        LianxiStateModel.ListBean.DetailsBean third = null;
        LianxiStateModel.ListBean.DetailsBean four = null;
        for (LianxiStateModel.ListBean.DetailsBean bean : items.get(position).getDetails()) {
            if (bean.getStatus() == 6) {
                first = new LianxiStateModel.ListBean.DetailsBean();
                first.setCount(bean.getCount());
                first.setStatus(bean.getStatus());
                first.setTotal(commit_total);
                first.setName("/" + commit_total + "人已提交");
            }
            if (bean.getStatus() == 1 && bean.getCount() != 0) {
                four = new LianxiStateModel.ListBean.DetailsBean();
                four.setStatus(bean.getStatus());
                four.setCount(bean.getCount());
                four.setName("人未自批");
            }
            if (bean.getStatus() == 4 && bean.getCount() != 0) {
                second = new LianxiStateModel.ListBean.DetailsBean();
                second.setStatus(bean.getStatus());
                second.setCount(bean.getCount());
                second.setName("人未订正");
            }
            if (bean.getStatus() == 1 && bean.getCount() != 0) {
                third = new LianxiStateModel.ListBean.DetailsBean();
                third.setStatus(bean.getStatus());
                third.setCount(bean.getCount());
                if (groupId.equals("102")) {
                    third.setName("人待批阅");
                } else {
                    third.setName("人待任课批阅");
                }
            }
        }
        // State 1 shows the first entry only. State 2 also shows four and second, but only for
        // type 1 with answer_show 1. State 3 picks by type: type 1 shows first, second, four; type
        // 2 shows first, second, third; type 3 shows first, third. Any other state returns an
        // empty list, which hides the grid.
        switch (listState) {
            case 1:
                result.add(first);
                break;
            case 2:
                result.add(first);
                if (items.get(position).getType() == 1 && items.get(position).getAnswer_show() == 1) {
                    if (four != null) {
                        result.add(four);
                    }
                    if (second != null) {
                        result.add(second);
                    }
                }
                break;
            case 3:
                switch (items.get(position).getType()) {
                    case 1:
                        result.add(first);
                        if (second != null) {
                            result.add(second);
                        }
                        if (four != null) {
                            result.add(four);
                        }
                        break;
                    case 2:
                        result.add(first);
                        if (second != null) {
                            result.add(second);
                        }
                        if (third != null) {
                            result.add(third);
                        }
                        break;
                    case 3:
                        result.add(first);
                        if (third != null) {
                            result.add(third);
                        }
                        break;
                }
                break;
        }
        return result;
    }

    @Override
    protected void onLazyResume() {}

    @Override
    protected void onLazyPause() {}

}
