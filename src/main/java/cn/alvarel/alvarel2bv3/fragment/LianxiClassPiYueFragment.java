/*
 * Loads the marking summary of one exercise from "exercise_new/class_marking_details" and shows it
 * in one RecyclerView, with a header at position 0 and one row per student after it.
 * onActivityCreated copies the arguments into fields, and onLazyLoad calls onRetry. onRetry uses
 * request type "0" when a class or class-group id is set and "1" otherwise; type "0" also fetches
 * "exercise_new/power" before onSelectChanged builds or refreshes the adapter. The header shows
 * status-count cells from buildStatusItems; in the grade-wide case with groupId "105" it also
 * shows a per-class table from bindDetailGrid. EventBus messages with codes 115, 119 and 120
 * change the selected scope or reload the data.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.DailyActivity_;
import cn.alvarel.alvarel2bv3.activity.ZongHeLiuLanActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiGrideAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;
import cn.alvarel.alvarel2bv3.response.LianxiPiyueModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.PowerModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;
import cn.alvarel.alvarel2bv3.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_lianxi_class_piyue)
public class LianxiClassPiYueFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Switches between LOADING, CONTENT and EMPTY around each request; the EMPTY state shows
     * emptyText.
     */
    @ViewById(R.id.lianxi_class_piyue_root)
    MultiStateView stateView;
    @ViewById(R.id.empty_text)
    TextView emptyText;
    /**
     * Holds the header and the student rows, and is also the anchor view for every snackbar shown
     * here.
     */
    @ViewById(R.id.lianxi_class_piyue_rv)
    RecyclerView piyueRecyclerView;
    /**
     * This field and the other header views below are looked up from the position-0 holder in
     * bindHead, so they stay null until the header has been bound at least once.
     */
    private RecyclerView headRecyclerView;
    /**
     * Visible only in the grade-wide "105" case, where it holds the per-class table built by
     * bindDetailGrid.
     */
    RecyclerView gridRecyclerView;

    LinearLayout headTitleLayout;
    RelativeLayout finishLayout;
    TextView checkTypeText;
    private TextView findText;

    /**
     * Each adapter is created once, on its first use; later loads only call notifyDataSetChanged,
     * which re-runs getItemCount and bindItem against the current piyueModel and statusItems.
     */
    private BaseAdapter listAdapter, statusAdapter;
    /**
     * Rebuilt from scratch in buildStatusItems on every header bind; the list order is the
     * left-to-right order of the header cells.
     */
    private List<LianxiPiyueModel.StatusListBean.StatusAllBean> statusItems;
    /**
     * Row views are reassigned in bindStudentItem for each row being bound, and bindStateView and
     * bindCountViews read them straight afterwards, so they always refer to the row currently
     * being bound.
     */
    private TextView numberText, nameText, lateText, countText, totalText;
    private RoundFillTextView stateText;
    /**
     * These values come from the arguments in onActivityCreated. power is overwritten by loadPower
     * whenever a type "0" load succeeds.
     */
    private int state = 0, needCorrect, lianxiType = 0, answerShow = -1, scoreType = -1, power;
    private String exerciseId, classId, groupId, classGroupId, gradeId;
    /**
     * Sent as the "type" request parameter on every marking load; nothing in this class assigns it
     * after its initialiser.
     */
    private int markType = 0;
    private LianxiGrideAdapter gridAdapter;
    /**
     * Latest marking response, null until the first success. The adapters read it at bind time,
     * not when they are created.
     */
    private LianxiPiyueModel piyueModel;
    /**
     * Last selection delivered by a code 115 event.
     */
    private ObjectListModel objectModel;
    private final String hintTag;

    public LianxiClassPiYueFragment() {
        hintTag = "LianxiHint";
    }

    /**
     * Stores every value under a string key that onActivityCreated reads back, so each key must be
     * identical on both sides. The generated subclass is returned because only it wires the layout
     * and the injected views.
     */
    public static LianxiClassPiYueFragment_ newInstance(String exerciseId, String classId, int power, int needCorrect, String groupId, String classGroupId, String gradeId, int state, int lianxiType, int answerShow, int scoreType) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("grade_id", gradeId);
        bundle.putString("exercise_id", exerciseId);
        bundle.putString("class_id", classId);
        bundle.putInt("power", power);
        bundle.putInt("need_correct", needCorrect);
        bundle.putInt("lainxi_type", lianxiType);
        bundle.putInt("answer_show", answerShow);
        bundle.putInt("score_type", scoreType);
        bundle.putString("group_id", groupId);
        bundle.putString("class_group_id", classGroupId);

        LianxiClassPiYueFragment_ fragment = new LianxiClassPiYueFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister call in onDestroy. Events are delivered to receiverEventBus on
        // the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is dereferenced without a null check, so the fragment has to be created
        // through newInstance.
        state = getArguments().getInt("state");
        gradeId = getArguments().getString("grade_id");
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        power = getArguments().getInt("power");
        needCorrect = getArguments().getInt("need_correct");
        groupId = getArguments().getString("group_id");
        lianxiType = getArguments().getInt("lainxi_type");
        classGroupId = getArguments().getString("class_group_id");
        answerShow = getArguments().getInt("answer_show");
        scoreType = getArguments().getInt("score_type");
        emptyText.setText("暂无数据");

        // For groupId "105" both ids are cleared, so onRetry finds them empty and requests with
        // type "1" and grade_id. groupId must be non-null here because equals is called on it.
        if (groupId.equals("105")) {
            classId = null;
            classGroupId = null;
        }
    }

    @Override
    protected void onLazyLoad() {
        onRetry();
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    public void onRetry() {
        super.onRetry();
        if (TextUtils.isEmpty(classGroupId) && TextUtils.isEmpty(classId)) {
            loadMarking("1");
        } else {
            loadMarking("0");
        }
    }

    /**
     * type decides only what happens after success. The request scope is taken from the fields in
     * the order class_group_id, then class_id, then grade_id. If both ids are set, only
     * class_group_id is sent.
     */
    public void loadMarking(final String type) {
        // The LOADING state and the waiting indicator are both set before the request; the
        // callbacks below dismiss the indicator.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        showWaiting();
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/class_marking_details");
        if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", classGroupId);
        } else if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        } else {
            builder.addParams("grade_id", gradeId);
        }
        builder.addParams("type", markType + "");
        builder.addParams("exercise_id", exerciseId);
        builder
                .addHeader("k12av", "1.1")
                .with(this)
                .build().execute(new NormalCallBack<BaseModel<LianxiPiyueModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiPiyueModel> baseModel) {
                // The model is stored before the state changes so that any bind triggered by
                // CONTENT reads the new data.
                piyueModel = baseModel.getData();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // For type "0", onSelectChanged runs from loadPower's success callback, so rows
                // are bound with the refreshed power value. Type "1" has no class scope to ask
                // power for and builds the list at once.
                if (type.equals("0")) {
                    loadPower();
                } else {
                    dismissProgress();
                    onSelectChanged();
                }
            }

            @Override
            public void onAfter() {
                // Hides the waiting indicator once the request has finished, whatever callback
                // ran.
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(final ws_ret error) {
                dismissProgress();
                showSnackbar(piyueRecyclerView, error.getMsg());
            }

            @Override
            public void onNoData(ws_ret noData) {
                super.onNoData(noData);
                showSnackbar(piyueRecyclerView, noData.getMsg());
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                if (groupId.equals("105")) {
                    emptyText.setText("请选择班级后查看学生完成情况");
                } else {
                    emptyText.setText("暂无数据");
                }
            }
        });
    }

    private void onSelectChanged() {
        // The adapter is only ever created for a non-empty list, so getItemCount can call
        // getList().size() directly on the first creation.
        if (piyueModel == null || piyueModel.getList() == null || piyueModel.getList().size() == 0) {
            return;
        }
        // The first call creates the adapter, the vertical layout manager and the click listener.
        // Later calls only notify, so the anonymous adapter keeps reading whatever piyueModel
        // currently holds.
        if (listAdapter == null) {
            listAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    // Position 0 always uses the header layout and every other position uses the
                    // student row layout.
                    if (position == 0) {
                        return R.layout.head_lianxi_class_piyue;
                    } else {
                        return R.layout.item_lianxi_class_piyue;
                    }
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if (position == 0) {
                        // The header is rebound on each refresh, so its status cells are rebuilt
                        // from the newest model every time.
                        bindHead(holder);//绑定头部数据
                        // Grade-wide case: both ids empty and groupId "105". It shows the
                        // per-class table instead of the column title row.
                        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId) && groupId.equals("105")) {
                            gridRecyclerView.setVisibility(View.VISIBLE);
                            headTitleLayout.setVisibility(View.GONE);
                            bindDetailGrid();
                        } else {
                            gridRecyclerView.setVisibility(View.GONE);
                            headTitleLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Adapter positions are shifted by one for the header, so item n is shown
                        // from getList().get(n - 1).
                        bindStudentItem(holder, position - 1);
                    }
                }

                @Override
                public int getItemCount() {
                    // In the grade-wide case only the header is listed, because the class rows
                    // appear in the grid inside it. Otherwise the count is the list size plus one;
                    // for example, 30 students give 31 items.
                    if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId) && groupId.equals("105")) {
                        return 1;
                    }
                    return piyueModel.getList().size() + 1;
                }
            };
            piyueRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            piyueRecyclerView.setAdapter(listAdapter);

            listAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Clicks on the header are ignored.
                    if (position == 0) {
                        return;
                    }
                    List<LianxiPiyueModel.ListBean> items = piyueModel.getList();
                    int status = items.get(position - 1).getStatus();
                    if (status == 3) {//未提交不能点击进入
                        return;
                    }

                    // canClick becomes true only for status 1, 2, 4 or 5, and then only when state
                    // is 3, or when state is 2 and answerShow is 1. Example: status 4, state 2 and
                    // answerShow 0 leave it false, so the click does nothing.
                    boolean canClick = false;
                    if (status == 5 || status == 4 || status == 1 || status == 2) {
                        if (answerShow == 1 && state == 2) {
                            canClick = true;
                        }
                        if (state == 3) {
                            canClick = true;
                        }
                    }
                    if (canClick) {
                        // Passes the clicked student's fields together with the current scope and
                        // power; power may have been replaced by loadPower.
                        DailyActivity_
                                .intent(getActivity())
                                .extra("student_id", piyueModel.getList().get(position - 1).getStudent_id())
                                .extra("student_name", piyueModel.getList().get(position - 1).getStudent_name())
                                .extra("exercise_id", exerciseId)
                                .extra("class_id", classId)
                                .extra("power", power)
                                .extra("late", piyueModel.getList().get(position - 1).getIf_late())
                                .extra("status", piyueModel.getList().get(position - 1).getStatus())
                                .extra("state", state)
                                .extra("answer_show", answerShow)
                                .extra("class_group_id", classGroupId)
                                .extra("group_id", groupId)
                                .start();
                    }
                }
            });
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * position is already an index into getList(); the header offset was removed by the caller.
     * The row views must be looked up before bindStateView because it writes to these shared
     * fields.
     */
    private void bindStudentItem(BaseViewHolder holder, int position) {
        numberText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_xuehao);
        nameText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_name);
        stateText = (RoundFillTextView) holder.getView(R.id.item_lianxi_class_piyue_state);
        lateText = (TextView) holder.getView(R.id.item_lianxi_class_piyue_late);

        countText = (TextView) holder.getView(R.id.tv_count);
        totalText = (TextView) holder.getView(R.id.tv_total);

        LianxiPiyueModel.ListBean bean = piyueModel.getList().get(position);
        // INVISIBLE, not GONE, keeps the late marker's space, so rows stay aligned whether or not
        // the student was late.
        if (bean.getIf_late() == 1) {
            lateText.setVisibility(View.VISIBLE);
        } else {
            lateText.setVisibility(View.INVISIBLE);
        }
        numberText.setText(bean.getSequence_no() + "");
        nameText.setText(bean.getStudent_name());

        bindStateView(bean);
    }

    /**
     * Looks up the header views from the holder, routes clicks on tv_find to onClick, and then
     * rebuilds the status cells.
     */
    private void bindHead(BaseViewHolder holder) {
        finishLayout = (RelativeLayout) holder.getView(R.id.relate_finish);
        headRecyclerView = (RecyclerView) holder.getView(R.id.head_lianxi_class_piyue_rv);
        gridRecyclerView = (RecyclerView) holder.getView(R.id.rv_list_grid);
        headTitleLayout = (LinearLayout) holder.getView(R.id.ll_head_title);
        checkTypeText = (TextView) holder.getView(R.id.tv_check_type);
        findText = (TextView) holder.getView(R.id.tv_find);
        findText.setOnClickListener(this);

        onFirstHidden();

        // Only lianxiType 3 hides finishLayout; nothing here sets it back to VISIBLE for the other
        // types.
        if (lianxiType == 3) {
            finishLayout.setVisibility(View.GONE);
        }
    }

    private void onFirstHidden() {
        // statusItems is always a fresh, non-null list after this call. It is empty when state or
        // lianxiType matches no case in buildStatusItems, and the header grid is then hidden.
        buildStatusItems();
        //判断是否需要显示内容
        if (statusItems != null && statusItems.size() == 0) {
            headRecyclerView.setVisibility(View.GONE);
            return;
        }
        headRecyclerView.setVisibility(View.VISIBLE);
        // The span count equals the number of cells, so all of them fit in one row; for example, 6
        // cells give 6 columns. A new manager is set on refresh because the count can change
        // between loads.
        if (statusAdapter == null) {
            statusAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_teach_menu_child_grid;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Each cell shows its count above its name, formatted by buildStatText.
                    final LianxiPiyueModel.StatusListBean.StatusAllBean child = statusItems.get(position);
                    TextView imageView = (TextView) holder.getView(R.id.item_grid_name);
                    imageView.setText(buildStatText(child.getCount() + "", child.getName()));
                }

                @Override
                public int getItemCount() {
                    return statusItems.size();
                }
            };
            GridLayoutManager manager = new GridLayoutManager(getActivity(), statusItems.size());
            // Auto-measure lets this nested list size itself to its content inside the header row.
            manager.setAutoMeasureEnabled(true);
            headRecyclerView.setLayoutManager(manager);
            headRecyclerView.setAdapter(statusAdapter);
        } else {
            GridLayoutManager manager = new GridLayoutManager(getActivity(), statusItems.size());
            headRecyclerView.setLayoutManager(manager);
            statusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes two separate decisions: the state badge, and the score views. For any status other
     * than 5 the badge is always shown, with text and colour from Utils.
     */
    private void bindStateView(LianxiPiyueModel.ListBean bean) {
        if (5 == bean.getStatus()) {
            // Status 5: with state 2, lianxiType 1 hides the badge when answerShow is 1 and shows
            // it otherwise, lianxiType 2 shows it, and lianxiType 3 hides it. State 3 hides it.
            // Any other state or lianxiType leaves the visibility from the recycled view's
            // previous bind.
            switch (state) {
                case 2:
                    switch (lianxiType) {
                        case 1:
                            if (answerShow == 1) {
                                stateText.setVisibility(View.GONE);
                                break;
                            } else {
                                stateText.setVisibility(View.VISIBLE);
                                stateText.setData(50, Utils.getStatusText(state, bean.getStatus(), lianxiType, groupId, power, answerShow),
                                        Utils.getStatusColor(state, bean.getStatus(), lianxiType, groupId, power, answerShow));
                            }
                            break;
                        case 2:
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setData(50, Utils.getStatusText(state, bean.getStatus(), lianxiType, groupId, power, answerShow),
                                    Utils.getStatusColor(state, bean.getStatus(), lianxiType, groupId, power, answerShow));
                            break;
                        case 3:
                            stateText.setVisibility(View.GONE);
                            break;
                    }
                    break;
                case 3:
                    stateText.setVisibility(View.GONE);
                    break;
            }
        } else {
            stateText.setVisibility(View.VISIBLE);
            stateText.setData(50, Utils.getStatusText(state, bean.getStatus(), lianxiType, groupId, power, answerShow),
                    Utils.getStatusColor(state, bean.getStatus(), lianxiType, groupId, power, answerShow));
        }

        // Score views are shown only for status 4 or 5. Example: lianxiType 2 with state 2 hides
        // them, while state 3 shows them through bindCountViews.
        if (4 == bean.getStatus() || 5 == bean.getStatus()) {
            switch (lianxiType) {
                case 1:
                    // For lianxiType 1, scores are hidden only when state is 2 and answerShow is
                    // not 1.
                    if (state == 2) {
                        if (answerShow == 1) {
                            bindCountViews(bean);
                        } else {
                            countText.setVisibility(View.GONE);
                            totalText.setVisibility(View.GONE);
                        }
                    } else {
                        bindCountViews(bean);
                    }
                    break;
                case 2:
                    if (state == 2) {
                        countText.setVisibility(View.GONE);
                        totalText.setVisibility(View.GONE);
                    } else {
                        bindCountViews(bean);
                    }
                    break;
                case 3:
                    bindCountViews(bean);
                    break;
            }
        } else {
            countText.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
        }
    }

    /**
     * lianxiType 3 shows only the if_evaluate value and hides the total. Otherwise scoreType 1
     * shows right_score over score with "分". Any other scoreType shows correct answers as count
     * minus error_count; for example, count 10 and error_count 3 give "7" and "/10\t正确".
     */
    private void bindCountViews(LianxiPiyueModel.ListBean bean) {
        countText.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
        if (lianxiType == 3) {
            totalText.setVisibility(View.GONE);
            countText.setText(bean.getIf_evaluate());
        } else {
            if (scoreType == 1) {
                totalText.setText("/" + bean.getScore() + "\t分");
                countText.setText(bean.getRight_score() + "");
            } else {
                totalText.setText("/" + bean.getCount() + "\t正确");
                countText.setText((bean.getCount() - bean.getError_count()) + "");
            }
        }
    }

    /**
     * Builds "head\nend" with the head enlarged to 20dp and coloured black. Example: head "12" and
     * end "未提交" give "12\n未提交", with both spans covering characters 0 to 2.
     */
    private SpannableStringBuilder buildStatText(String head, String end) {
        String content = head + "\n" + end;
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(new AbsoluteSizeSpan(Utils.dpToPx(getActivity(), 20.0F)), 0, head.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, head.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @Override
    public void onClick(View v) {
        // Only tv_find is handled; it opens the browse activity with the current scope, exercise
        // and display flags.
        switch (v.getId()) {
            case R.id.tv_find:
                ZongHeLiuLanActivity_
                        .intent(getActivity())
                        .extra("class_id", classId)
                        .extra("exercise_id", exerciseId)
                        .extra("class_group_id", classGroupId)
                        .extra("lianxi_type", lianxiType)
                        .extra("answer_show", answerShow)
                        .extra("state", state)
                        .start();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        int code = eventMessage.getCode();
        // Code 115 clears both ids and then reads the selection: class_group_id if it is not -1,
        // else class_id if it is not -1, else grade_id with type "1". Example: class_group_id -1
        // and class_id 7 set classId to "7" and call loadMarking("0").
        if (code == 115) {
            classGroupId = "";
            classId = "";
            objectModel = (ObjectListModel) eventMessage.getBundle().getSerializable("object_model");
            if (objectModel.getClass_group_id() != -1) {
                classGroupId =  objectModel.getClass_group_id() + "";
                loadMarking("0");
            } else if (objectModel.getClass_id() != -1) {
                classId =  objectModel.getClass_id() + "";
                loadMarking("0");
            } else {
                gradeId = objectModel.getGrade_id() + "";
                loadMarking("1");
            }
            // Only the grade branch leaves both ids empty. The view is switched to EMPTY right
            // after its request starts, and the request's callbacks set the final state.
            if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        }

        // Code 119 only stores the new class-group id and does not reload. The bundle value must
        // be non-null because equals is called on it.
        if (code == 119) {
            //更新classGroupId
            Bundle bundle = eventMessage.getBundle();
            if (!bundle.getString("class_group_id").equals(classGroupId)) {
                classGroupId = bundle.getString("class_group_id");
            }
        }

        // Code 120 reloads using whatever scope fields are currently set.
        if (code == 120) {
            //重新刷新数据
            onRetry();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus stops delivering to this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Here class_id takes precedence over class_group_id, the reverse of loadMarking's order. If
     * neither is set, only exercise_id is sent.
     */
    private void loadPower() {
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/power");
        if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", "" + classId);
        } else if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", "" + classGroupId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<PowerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PowerModel> baseModel) {
                        // power changes only when the response carries data, but onSelectChanged
                        // still runs, so the list is built either way. On failure the list is not
                        // built from this load.
                        if (baseModel != null && baseModel.getData() != null) {
                            power = baseModel.getData().getPower();
                        }
                        onSelectChanged();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        dismissProgress();
                        showSnackbar(piyueRecyclerView, error.getMsg());
                    }
                });
    }

    /**
     * Builds the header cells from status_list. Example: student_count 40 and a status 3 entry
     * with count 5 give "未提交" 5 and "已提交" 35, because submitted is student_count minus not
     * submitted.
     */
    private void buildStatusItems() {
        LianxiPiyueModel.StatusListBean.StatusAllBean total, yibao, weitj, yitj, weipy, yiding;
        LianxiPiyueModel.StatusListBean.StatusAllBean piyue;
        int count = piyueModel.getStatus_list().getStudent_count();
        // A fresh list on every call, so repeated header binds never accumulate cells.
        statusItems = null;
        statusItems = new ArrayList<LianxiPiyueModel.StatusListBean.StatusAllBean>();
        //总人数
        yibao = new LianxiPiyueModel.StatusListBean.StatusAllBean(count, "总人数");
        //班级数
        total = new LianxiPiyueModel.StatusListBean.StatusAllBean(piyueModel.getList().size(), "班级数");
        //未提交
        weitj = null;
        //已提交
        yitj = null;
        //待批阅 / 未自批
        weipy = piyue = null;
        //未订正
        yiding = null;
        // Status 1 yields two copies with different labels, and status 3 yields both the
        // not-submitted and the derived submitted cell. Status 4 is renamed and reused, which
        // changes the bean inside piyueModel itself. A status missing from the response leaves its
        // variable null.
        for (LianxiPiyueModel.StatusListBean.StatusAllBean statusAllBean : piyueModel.getStatus_list().getStatus_all()) {
            if (statusAllBean.getStatus() == 1) {
                piyue = new LianxiPiyueModel.StatusListBean.StatusAllBean(statusAllBean.getCount(), "未自批");
                weipy = new LianxiPiyueModel.StatusListBean.StatusAllBean(statusAllBean.getCount(), "待批阅");
            }
            if (statusAllBean.getStatus() == 3) {
                weitj = new LianxiPiyueModel.StatusListBean.StatusAllBean(statusAllBean.getCount(), "未提交");
                yitj = new LianxiPiyueModel.StatusListBean.StatusAllBean(count - statusAllBean.getCount(), "已提交");
            }
            if (statusAllBean.getStatus() == 4) {
                statusAllBean.setName("未订正");
                yiding = statusAllBean;
            }
        }

        // With no class chosen, the cells depend only on lianxiType. They start with the class
        // count held in total and the student count held in yibao; state and answerShow are
        // ignored.
        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
            //未选择班级
            if (!"102".equals(groupId)) {
                weipy.setName("未批阅");
            }
            switch (lianxiType) {
                case 1:
                    statusItems.add(total);//班级数
                    statusItems.add(yibao);//总人数
                    statusItems.add(weitj);//未提交
                    statusItems.add(yitj);//已提交
                    statusItems.add(piyue);//未自批
                    statusItems.add(yiding);//未订正
                    break;

                case 2:
                    statusItems.add(total);//班级数
                    statusItems.add(yibao);//总人数
                    statusItems.add(weitj);//未提交
                    statusItems.add(yitj);//已提交
                    statusItems.add(weipy);//待批阅
                    statusItems.add(yiding);//未订正
                    break;

                case 3:
                    statusItems.add(total);//班级数
                    statusItems.add(yibao);//总人数
                    statusItems.add(weitj);//未提交
                    statusItems.add(yitj);//已提交
                    statusItems.add(weipy);//待批阅
                    break;
            }
        } else {
            //班级或者建组以后
            switch (state) {
                case 2:
                    switch (lianxiType) {
                        case 1:
                            statusItems.add(yibao);//总人数
                            statusItems.add(weitj);//未提交
                            statusItems.add(yitj);//已提交
                            if (answerShow == 1) {
                                statusItems.add(piyue);//未自批
                                statusItems.add(yiding);//未订正
                            }
                            break;

                        case 2:
                            statusItems.add(yibao);//总人数
                            statusItems.add(weitj);//未提交
                            statusItems.add(yitj);//已提交
                            if (answerShow == 1) {
                                // The label is set on the shared weipy object just before it is
                                // added, so it overrides the "待批阅" given in the loop.
                                weipy.setName("未批阅");
                                statusItems.add(weipy);//未批阅
                                statusItems.add(yiding);//未订正
                            }
                            break;

                        case 3:
                            statusItems.add(yibao);//总人数
                            statusItems.add(weitj);//未提交
                            statusItems.add(yitj);//已提交
                            if (answerShow == 1) {
                                weipy.setName("未批阅");
                                statusItems.add(weipy);//未批阅
                            }
                            break;
                    }
                    break;

                case 3:

                    switch (lianxiType) {
                        case 1:
                            statusItems.add(yibao);//总人数
                            statusItems.add(weitj);//未提交
                            statusItems.add(yitj);//已提交
                            statusItems.add(piyue);//未自批
                            statusItems.add(yiding);//未订正
                            break;

                        case 2:
                            // Same "102" rule as the no-class branch: other groups show "未批阅" for
                            // the status 1 cell.
                            if (!"102".equals(groupId)) {
                                weipy.setName("未批阅");
                            }
                            statusItems.add(yibao);//总人数
                            statusItems.add(weitj);//未提交
                            statusItems.add(yitj);//已提交
                            statusItems.add(weipy);//待批阅
                            statusItems.add(yiding);//未订正
                            break;

                        case 3:
                            statusItems.add(yibao);//总人数
                            statusItems.add(weitj);//未提交
                            statusItems.add(yitj);//已提交
                            if (!"102".equals(groupId)) {
                                weipy.setName("未批阅");
                            }
                            statusItems.add(weipy);//待批阅
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Builds a table with a title row followed by one row per class: name, total, submitted and
     * not submitted. Example: class statuses {1: 4, 4: 6, 3: 2} give submitted 10, not submitted 2
     * and total 12.
     */
    private void bindDetailGrid() {

        List<List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean>> gridList = new ArrayList<>();
        List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> titleList = new ArrayList<>();
        titleList.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("班级"));
        titleList.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("人数"));
        titleList.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("已提交"));
        titleList.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("未提交"));
        gridList.add(titleList);

        for (LianxiPiyueModel.ListBean bean : piyueModel.getList()) {
            // Grade name and class name are joined with no separator.
            String className = bean.getGrade_name() + bean.getClass_name();
            List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> list = new ArrayList<>();
            list.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean(className));
            //未提交
            LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean weitj = null;
            //已提交
            LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean yitj = new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean();
            int totalCount = 0;
            // Every status except 3 adds to the running submitted sum. Name and count are
            // rewritten on each pass, so they end with the final total.
            for (LianxiPiyueModel.StatusListBean.StatusAllBean statusAllBean : bean.getClass_status()) {
                if (statusAllBean.getStatus() != 3) {
                    totalCount += statusAllBean.getCount();
                    yitj.setName(totalCount + "人");
                    yitj.setCount(totalCount);
                } else {
                    weitj = new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean(statusAllBean.getCount() + "人");
                    weitj.setCount(statusAllBean.getCount());
                }
            }
            // The total cell is computed from the two counts after the loop instead of being read
            // from the response.
            list.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean((yitj.getCount() + weitj.getCount()) + "人"));
            list.add(yitj);
            list.add(weitj);
            gridList.add(list);
        }

        gridAdapter = new LianxiGrideAdapter(gridList, 0);
        // The table uses a plain vertical list; column layout is left to LianxiGrideAdapter.
        gridRecyclerView.setLayoutManager(new LinearLayoutManager(
                getActivity()));
        gridRecyclerView.setHasFixedSize(true);
        gridRecyclerView.setAdapter(gridAdapter);

        SpacesItemDecoration decoration = new SpacesItemDecoration(2);
        gridRecyclerView.addItemDecoration(decoration);
    }

}
