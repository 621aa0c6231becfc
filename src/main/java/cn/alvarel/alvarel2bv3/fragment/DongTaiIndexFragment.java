/*
 * Shows a scrolling feed of mixed school items, with a block of pending marking tasks above the
 * feed entries. Data flows from loadDongTai: each page's response is cleaned and its raw detail
 * JSON is parsed, by function id, into a typed model stored on the entry. The entry is then
 * appended to dongTaiList, and onSelectChanged rebinds the list. Tasks go into taskList, and the
 * single outer adapter maps its first taskList.size() rows to tasks and every later row to
 * dongTaiList at an offset. The shared field lastId is the paging cursor, and both lists are
 * cached through PrefsUtils so they can be shown before the first network reply.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoShiDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanJobListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.HuodongIndexDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexCeYanDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexKaoShiDetailModel;
import cn.alvarel.alvarel2bv3.response.LianxiShouYeIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentQingJiaModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

@EFragment(R.layout.dongtai_index_layout)
public class DongTaiIndexFragment extends BaseLazyFragment {
    /**
     * Injected view fields are filled once the layout is inflated, so they are only touched from
     * onActivityCreated onward.
     */
    @ViewById(R.id.dongtai_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.dongtai_index_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.dongtai_index_rv)
    RecyclerView recyclerView;
    /**
     * Feed entries in display order. After onListLoaded, each entry's detailModels holds the typed
     * model for its function id, and the bind methods and openDetail cast it back without checking
     * the type.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> dongTaiList;
    /**
     * Pending marking tasks shown above the feed. Their detailModels is the raw detail string, not
     * a parsed model, and the list is replaced only on a full reload, never on load-more.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> taskList;
    /**
     * Created on the first onSelectChanged call and reused afterwards. It stays null until the
     * first lazy load, which is why the network callbacks check it before notifying.
     */
    private BaseAdapter adapter;
    /**
     * Paging cursor sent as last_id: 0 for a full reload, the server's last_id after a successful
     * page, and -1 after a no-data reply, which also turns load-more off.
     */
    private int lastId;
    private PageModel pageModel;

    /**
     * The PageModel is stored under the key "model", which onActivityCreated reads back. A
     * fragment built any other way has no arguments, and that read would fail.
     */
    public static DongTaiIndexFragment_ newInstance(PageModel model) {
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        DongTaiIndexFragment_ fragment = new DongTaiIndexFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so receiverEventBus receives
        // events for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageModel = (PageModel) getArguments().getSerializable("model");
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_dongtai));
        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无动态");
        // Restores the lists saved by loadDongTai under the same two keys. There is no catch, so
        // the finally block only covers a null result: either list falls back to an empty
        // ArrayList, and the adapter can then count rows safely.
        try {
            dongTaiList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsUtils.getObject(getActivity(), "dongtai_list_v5");
            taskList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsUtils.getObject(getActivity(), "dongtai_task_v5");
        } finally {
            if (dongTaiList == null) {
                dongTaiList = new ArrayList<>();
            }
            if (taskList == null) {
                taskList = new ArrayList<>();
            }
        }
        // The content state is forced here so that cached rows show straight away, before the
        // delayed auto refresh replaces them.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onLazyLoad() {
        onSelectChanged();
        setupRefresh();
    }

    /**
     * Rebinds the list after any data change. The first call creates the adapter, click listener
     * and layout manager; later calls only notify, because the adapter reads dongTaiList and
     * taskList live.
     */
    private void onSelectChanged() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    // Total rows are tasks plus feed entries; for example, 3 tasks and 10 feed
                    // entries give 13 rows.
                    return dongTaiList.size() + onFirstHidden();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Task rows come first. With 3 tasks, rows 0 to 2 bind taskList entries and
                    // row 5 binds dongTaiList index 2 (5 minus 3).
                    int taskCount = onFirstHidden();
                    if (taskCount > 0 && position < taskCount) {
                        bindYueJuanItem(holder, position, true);
                        return;
                    }
                    int index = position - taskCount;
                    // The function id chooses the bind method, and this choice must agree with
                    // getItemLayout, because each bind method looks up view ids that only exist in
                    // its own layout. Ids without a case leave the row unbound in the default
                    // layout.
                    switch (String.valueOf(dongTaiList.get(index).getFunction_id())) {
                        case "1":
                            bindJiaXiaoItem(holder, index);
                            break;
                        case "11":
                            bindKaoShiItem(holder, index);
                            break;
                        case "30":
                            bindCeYanItem(holder, index);
                            break;
                        case "2":
                            bindXiaoNeiItem(holder, index);
                            break;
                        case "19":
                            bindQingJiaItem(holder, index);
                            break;
                        case "18":
                            bindYueJuanItem(holder, index, false);
                            break;
                        case "10":
                            bindLianxiItem(holder, index);
                            break;
                        case "6":
                        case "7":
                            bindHuodongItem(holder, index);
                            break;
                    }
                }

                @Override
                protected int getViewType(int position) {
                    int taskCount = onFirstHidden();
                    if (taskCount > 0 && position < taskCount) {
                        return R.layout.item_index_yuejian;
                    }
                    int index = position - taskCount;
                    return getItemLayout(dongTaiList.get(index).getFunction_id());
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Task rows are skipped here because bindYueJuanItem puts its own click
                    // listener on the row body. Feed rows subtract the task count, so openDetail
                    // gets an index into dongTaiList.
                    if (onFirstHidden() > 0 && position < onFirstHidden()) {
                        //阅卷
                        return;
                    }
                    openDetail(position - onFirstHidden());
                }
            });
            // Vertical list with a fixed-size hint: RecyclerView is told that adapter changes do
            // not change its own size.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds a student leave entry (function id 19), whose detailModels was parsed as
     * StudentQingJiaModel.ListEntity. Status 0 shows a clickable confirm button, status 1 shows a
     * non-clickable confirmed label, and any other status hides the button.
     */
    private void bindQingJiaItem(BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_name = holder.getView(R.id.item_name);
        SimpleDraweeView item_icon = holder.getView(R.id.item_icon);
        TextView item_time = holder.getView(R.id.item_time);
        RoundBoundTextView item_student_qingjia_state = holder.getView(R.id.item_student_qingjia_state);
        item_name.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(item_name.getContext(), entity.getTeacher_name(), entity.getSex() + "", item_icon,
                entity.getAvatar(), 14);
        item_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        item_student_qingjia_state.setData(entity.getFunction_name(), R.color.circle_point);
        StudentQingJiaModel.ListEntity detailModels = (StudentQingJiaModel.ListEntity) entity.getDetailModels();
        RoundFillTextView item_kaishi_icon = holder.getView(R.id.item_kaishi_icon);
        TextView item_kaishi = holder.getView(R.id.item_kaishi);
        item_kaishi_icon.setData("开始", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
        // Begin and end times are Unix seconds, which formatDate converts to milliseconds.
        item_kaishi.setText(formatDate(detailModels.getBegin_time()));
        RoundFillTextView item_jieshu_icon = holder.getView(R.id.item_jieshu_icon);
        TextView item_jieshu = holder.getView(R.id.item_jieshu);
        item_jieshu_icon.setData("结束", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
        item_jieshu.setText(formatDate(detailModels.getEnd_time()));
        TextView item_reason = holder.getView(R.id.item_reason);
        // Visibility is set in both branches because rows are recycled, so a row with no remark
        // must hide a reason line left over from an earlier entry.
        if (TextUtils.isEmpty(detailModels.getRemark())) {
            item_reason.setVisibility(View.GONE);
        } else {
            item_reason.setVisibility(View.VISIBLE);
            item_reason.setText("请假事由：" + detailModels.getRemark());
        }
        TextView item_student_qingjia_buttom_grades = holder.getView(R.id.item_student_qingjia_buttom_grades);
        final RoundFillTextView item_qingjia_bottom_state = holder.getView(R.id.item_qingjia_bottom_state);
        item_student_qingjia_buttom_grades.setText(detailModels.getClass_name());
        if (detailModels.getStatus() == 0) {
            item_qingjia_bottom_state.setVisibility(View.VISIBLE);
            item_qingjia_bottom_state.setQingJiaQueRenData("确认", R.color.qingjia_queren);
            item_qingjia_bottom_state.setClickable(true);
            // The listener captures the dongTaiList index at bind time. confirmLeave looks the
            // entry up again by that index both when it sends the request and when the reply
            // arrives.
            item_qingjia_bottom_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //确认请求接口
                    confirmLeave(position);
                }
            });
        } else if (detailModels.getStatus() == 1) {
            item_qingjia_bottom_state.setVisibility(View.VISIBLE);
            item_qingjia_bottom_state.setData("已确认", R.color.qingjia_yiqueren);
            item_qingjia_bottom_state.setClickable(false);
        } else {
            item_qingjia_bottom_state.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the leave id of the entry at the given index, with a waiting indicator that onAfter
     * always dismisses. On success the entry's status becomes 1, and on failure it becomes 0 with
     * the server message shown. Either way onSelectChanged rebinds the rows, so the button changes
     * from confirm to confirmed or back.
     */
    private void confirmLeave(final int position) {
        showWaiting();
        RequestFactory.createRoutedRequest(getActivity(), "/mockjsdata/", "student_leave/handle")
                .addHeader("k12av", "1.1")
                .addParams("student_leave_id", ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).getStudent_leave_id() + "")
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        onConfirmed(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        showSnackbar(recyclerView, ws_ret.getMsg());
                        ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).setStatus(0);
                        onSelectChanged();
                    }

                    // A helper of the callback, not an override, so it runs only through
                    // onSuccess.
                    public void onConfirmed(ws_ret ws_ret) {
                        showSnackbar(recyclerView, "确认成功");
                        ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).setStatus(1);
                        onSelectChanged();
                    }
                });
    }

    /**
     * The input is Unix seconds, so it is multiplied by 1000 for Date; for example, 60 becomes
     * 60000 ms. A new SimpleDateFormat is built on each call, and it uses the device's default
     * time zone.
     */
    private static String formatDate(long lt) {
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return simpleDateFormat.format(new Date(lt * 1000));
    }

    /**
     * Number of task rows ahead of the feed, or 0 when taskList is null or empty. Every position
     * mapping in the adapter and the click listener subtracts this value.
     */
    private int onFirstHidden() {
        if (taskList != null && taskList.size() > 0) {
            return taskList.size();
        }
        return 0;
    }

    /**
     * Serves both task rows (isTaskList true, index into taskList) and feed entries with function
     * id 18 (index into dongTaiList). In both cases detailModels is the raw detail string, which
     * is parsed again on each bind to read exam_paper_id and name. A JSONException is printed and
     * the rest of the binding is skipped.
     */
    private void bindYueJuanItem(BaseViewHolder holder, final int position, boolean isTaskList) {
        try {
            DongTaiIndexModel.DongTaiListEntity entity = isTaskList ? taskList.get(position) : dongTaiList.get(position);
            TextView item_yuejian_top = holder.getView(R.id.item_yuejian_top);
            TextView item_yuejuan_body = holder.getView(R.id.item_yuejuan_body);
            TextView tvYueJuanDate = holder.getView(R.id.tvYueJuanDate);
            LinearLayout item_yuejuan_index_layout = holder.getView(R.id.item_yuejuan_index_layout);
            tvYueJuanDate.setText(Utils.formatRelativeTime(entity.getCreate()));
            Object detailModels = entity.getDetailModels();
            // The header line depends on the row. A feed entry shows the completed text in green,
            // the first task row shows the total task count, and later task rows hide the header,
            // so the count appears once above the whole task block.
            if (!isTaskList) {
                item_yuejian_top.setVisibility(View.VISIBLE);
                //阅卷完成
                item_yuejian_top.setText("阅卷任务已完成");
                item_yuejian_top.setTextColor(getResources().getColor(R.color._4CB636));
            } else if (position == 0) {
                item_yuejian_top.setVisibility(View.VISIBLE);
                //您有N条阅卷任务
                item_yuejian_top.setText(Html.fromHtml("<font color='#d63e3e'>您有" + onFirstHidden() + "条阅卷任务</font>"));
                item_yuejian_top.setTextColor(getResources().getColor(R.color._4CB636));
            } else {
                item_yuejian_top.setVisibility(View.GONE);
            }
            item_yuejuan_index_layout.setClickable(true);
            org.json.JSONObject detail = new org.json.JSONObject(detailModels.toString());
            final int examPaperId = detail.getInt("exam_paper_id");
            item_yuejuan_body.setText(detail.getString("name"));
            // Each bind installs a fresh listener on the row body, so a recycled row always opens
            // the job list for the exam paper id of the entry it currently shows.
            item_yuejuan_index_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YueJuanJobListActivity_.intent(getActivity())
                            .extra("exam_paper_id", examPaperId)
                            .start();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The layout for function id 11 is chosen by the "mode" key in the entry's parameter JSON: a
     * mode above 0 selects the per-subject grade view, otherwise the course-paper view.
     * onListLoaded replaces an empty parameter with "{}", so a missing mode falls through to the
     * default view rather than throwing.
     */
    private void bindKaoShiItem(BaseViewHolder holder, int position) {
        String parameter = dongTaiList.get(position).getParameter();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(parameter);
            if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                bindKaoShiWithMode(holder, position);
            } else {
                bindKaoShiDefault(holder, position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an inner two-column grid: position 0 is the exam title across both columns, and each
     * entry of all_course_grade_avg_score takes one cell. With 3 entries the grid has 4 items,
     * laid out as a title row, a row of two cells, and a row with one cell.
     */
    private void bindKaoShiWithMode(BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_ceyan_index_name = holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView item_ceyan_index_icon = holder.getView(R.id.item_ceyan_index_icon);
        TextView item_ceyan_index_time = holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView item_ceyan_index_type = holder.getView(R.id.item_ceyan_index_type);
        TextView item_ceyan_index_buttom_grades = holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel kaoShiModel = (IndexKaoShiDetailModel) entity.getDetailModels();
        item_ceyan_index_name.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(item_ceyan_index_name.getContext(), entity.getTeacher_name(), entity.getSex() + "", item_ceyan_index_icon,
                entity.getAvatar(), 14);
        item_ceyan_index_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        item_ceyan_index_type.setData(kaoShiModel.getType_name(), R.color.circle_point);
        item_ceyan_index_buttom_grades.setText(kaoShiModel.getObject().toString());
        RecyclerView item_ceyan_index_recycler = holder.getView(R.id.item_ceyan_index_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position1) {
                if (position1 == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        item_ceyan_index_recycler.setLayoutManager(gridLayoutManager);
        item_ceyan_index_recycler.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position1) {
                if (position1 == 0) {
                    TextView item_ceyan_item_title = holder.getView(R.id.item_ceyan_item_title);
                    //设置测验名称
                    item_ceyan_item_title.setText(HttpUtils.getAllContent(kaoShiModel.getName()));
                } else {
                    // The title takes inner position 0, so score entries are read at position1
                    // minus 1.
                    position1 -= 1;
                    TextView item_kaoshi_item_name = holder.getView(R.id.item_kaoshi_item_name);
                    TextView item_kaoshi_item_middle = holder.getView(R.id.item_kaoshi_item_middle);
                    TextView item_kaoshi_item_score = holder.getView(R.id.item_kaoshi_item_score);
                    String name = " ";
                    // Subject ids 1 to 3 map to fixed labels; any other id leaves the name as a
                    // single space, so the cell keeps its height.
                    int subject_id = kaoShiModel.getAll_course_grade_avg_score().get(position1).getId();
                    String score = kaoShiModel.getAll_course_grade_avg_score().get(position1).getScore();
                    switch (subject_id) {
                        case 1:
                            name = "文科";
                            break;
                        case 2:
                            name = "理科";
                            break;
                        case 3:
                            name = "艺体";
                            break;
                    }
                    item_kaoshi_item_name.setText(name);
                    item_kaoshi_item_middle.setText("年级均分");
                    // An empty score shows the text returned by
                    // KaoShiIndexFragment.onSelectChanged() instead of a number with the score
                    // unit.
                    item_kaoshi_item_score.setText(TextUtils.isEmpty(score) ? " " + KaoShiIndexFragment.onSelectChanged() : " " + score + "分");
                }
            }

            @Override
            public int getItemCount() {
                return kaoShiModel.getAll_course_grade_avg_score().size() + 1;
            }

            @Override
            protected int getViewType(int position1) {
                if (position1 == 0) {
                    return R.layout.item_ceyan_index_item_head;
                } else {
                    return R.layout.item_kaoshi_index_item_content;
                }
            }
        });
        ((BaseAdapter) item_ceyan_index_recycler.getAdapter()).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                openDetail(position);
            }
        });
    }

    /**
     * Builds the inner grid for course papers. Position 0 is the title; the next G positions are
     * grade averages, where G is the size of all_course_grade_avg_score; then one position per
     * course paper follows. The papers are sorted and split at the first paper with mode 1 or 2,
     * so papers with plain averages come first as half-width cells and papers with mode 1 or 2
     * follow as full-width rows.
     */
    private void bindKaoShiDefault(BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_ceyan_index_name = holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView item_ceyan_index_icon = holder.getView(R.id.item_ceyan_index_icon);
        TextView item_ceyan_index_time = holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView item_ceyan_index_type = holder.getView(R.id.item_ceyan_index_type);
        TextView item_ceyan_index_buttom_grades = holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel kaoShiModel = (IndexKaoShiDetailModel) entity.getDetailModels();
        item_ceyan_index_name.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(item_ceyan_index_name.getContext(), entity.getTeacher_name(), entity.getSex() + "", item_ceyan_index_icon,
                entity.getAvatar(), 14);
        item_ceyan_index_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        item_ceyan_index_type.setData(kaoShiModel.getType_name(), R.color.circle_point);
        item_ceyan_index_buttom_grades.setText(kaoShiModel.getObject().toString());
        RecyclerView item_ceyan_index_recycler = holder.getView(R.id.item_ceyan_index_recycler);
        //1-合格等级  2-abcd等级 才显示
        //先排序下 试卷的排序
        Collections.sort(kaoShiModel.getCourse_paper(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePapers((IndexKaoShiDetailModel.CoursePaperEntity) o1, (IndexKaoShiDetailModel.CoursePaperEntity) o2);
            }

            public int comparePapers(IndexKaoShiDetailModel.CoursePaperEntity a, IndexKaoShiDetailModel.CoursePaperEntity b) {
                if (a.getSortPaperMode() < b.getSortPaperMode()) {
                    return -1;
                } else if (a.getSortPaperMode() == b.getSortPaperMode()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        // Finds the index of the first paper with mode 1 or 2 after sorting. If no paper matches,
        // the last assignment is -10 and the next step replaces it with the paper count. An empty
        // paper list never enters the loop and leaves 0.
        int show_position = 0;
        for (int i = 0; i < kaoShiModel.getCourse_paper().size(); i++) {
            int paper_mode = kaoShiModel.getCourse_paper().get(i).getPaper_mode();
            if (paper_mode == 1 || paper_mode == 2) {
                show_position = i;
                break;
            } else {
                show_position = -10;
            }
        }
        if (show_position == -10) {
            show_position = kaoShiModel.getCourse_paper().size();
        }
        if (show_position == -1) {
            show_position = 0;
        }
        final int finalStartPosition = show_position;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Span rule example with G = 1 and sorted paper modes [0, 0, 1], so finalStartPosition =
        // 2. Items 0 and 1 (title and overall average) span 2; items 2 and 3 are below 2 + 1 + 1 =
        // 4 and span 1; item 4, the mode-1 paper, spans 2.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position1) {
                if (position1 == 0 || (getKaoShiGradeCount(kaoShiModel) == 1 && position1 == 1)) {
                    //1 不一定是全科 显示全科情况时 只有年级均分 单行
                    return 2;
                } else {
                    if (position1 < finalStartPosition + 1 + getKaoShiGradeCount(kaoShiModel)) {
                        //获取全科情况下 年级均分数 显示是单行 剩下的是双行
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        item_ceyan_index_recycler.setLayoutManager(gridLayoutManager);
        item_ceyan_index_recycler.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position1) {
                if (position1 == 0) {
                    TextView item_ceyan_item_title = holder.getView(R.id.item_ceyan_item_title);
                    //设置测验名称
                    item_ceyan_item_title.setText(HttpUtils.getAllContent(kaoShiModel.getName()));
                } else {
                    TextView item_kaoshi_item_name = holder.getView(R.id.item_kaoshi_item_name);
                    TextView item_kaoshi_item_middle = holder.getView(R.id.item_kaoshi_item_middle);
                    TextView item_kaoshi_item_score = holder.getView(R.id.item_kaoshi_item_score);
                    String name;
                    String obj;
                    String score;

                    // With exactly one grade average, inner position 1 shows it under a fixed
                    // overall label, matching the full-width span given to that position above.
                    if (position1 == 1 && getKaoShiGradeCount(kaoShiModel) == 1) {
                        //显示年级均分 1是全科情况下
                        name = "全科";
                        obj = "年级均分";
                        item_kaoshi_item_name.setText(name);
                        item_kaoshi_item_middle.setText(obj);
                        score = kaoShiModel.getAll_course_grade_avg_score().get(0).getScore();
                        if (TextUtils.isEmpty(score)) {
                            score = " " + KaoShiIndexFragment.onSelectChanged();
                            item_kaoshi_item_score.setText(" " + score);
                        } else {
                            item_kaoshi_item_score.setText(" " + score + "分");
                        }
                    } else if (position1 < finalStartPosition + 1 +
                            getKaoShiGradeCount(kaoShiModel)) {
                        //显示年级均分
                        int start = position1 - 1 -
                                getKaoShiGradeCount(kaoShiModel);
                        name = kaoShiModel.getCourse_paper().get(start).getName();
                        score = TextUtils.isEmpty(
                                kaoShiModel.getCourse_paper().get(start).getAvg_score()) ?
                                " " + KaoShiIndexFragment.onSelectChanged() :
                                " " + kaoShiModel.getCourse_paper().get(start).
                                        getAvg_score() + "分";
                        obj = "年级均分";
                        item_kaoshi_item_middle.setText(obj);
                        item_kaoshi_item_name.setText(name);
                        item_kaoshi_item_score.setText(score);
                    } else {
                        //显示年级均分后的数据
                        int start = position1 - 1 -
                                getKaoShiGradeCount(kaoShiModel);
                        name = kaoShiModel.getCourse_paper().get(start).getName();
                        // The middle label defaults to the pass/fail or A to D scale by paper
                        // mode. When the paper has candidates, it is replaced by the actual level
                        // names below.
                        obj = kaoShiModel.getCourse_paper().get(start).getPaper_mode() == 1 ? "合格/不合格" : "A/B/C/D";
                        score = " " + KaoShiIndexFragment.onSelectChanged();
                        // A paper with no candidates shows only the scale label and the
                        // placeholder score text.
                        if (kaoShiModel.getCourse_paper().get(start).getTotal_num() == 0) {
                            //没报考人数
                            item_kaoshi_item_name.setText(name);
                            item_kaoshi_item_middle.setText(obj);
                            item_kaoshi_item_score.setText(score);
                        } else {
                            // Joins the level names in upper case and their counts with slashes,
                            // then removes the trailing slash. For example, levels a:3 and b:5
                            // give " A/B" and " 3/5" followed by the people unit. An empty
                            // describe list leaves only the leading space, which the substring
                            // cuts to an empty string.
                            StringBuilder sa = new StringBuilder(" ");
                            StringBuilder sb = new StringBuilder(" ");
                            for (int i = 0; i < kaoShiModel.getCourse_paper().get(start).getDescribe().size(); i++) {
                                sa.append(kaoShiModel.getCourse_paper().get(start).getDescribe().get(i).getName().toUpperCase());
                                sa.append("/");
                                sb.append(kaoShiModel.getCourse_paper().get(start).getDescribe().get(i).getNum());
                                sb.append("/");
                            }
                            obj = sa.toString().substring(0, sa.length() - 1);
                            score = sb.toString().substring(0, sb.length() - 1) + "(人)";
                            item_kaoshi_item_name.setText(name);
                            item_kaoshi_item_middle.setText(obj);
                            item_kaoshi_item_score.setText(score);
                        }
                    }
                }
            }

            @Override
            public int getItemCount() {
                // Item count is the title plus G grade rows plus all papers, the same partition
                // that the span lookup and bindItem index into.
                return kaoShiModel.getAll_course_grade_avg_score().size() + kaoShiModel.getCourse_paper().size() + 1;
            }

            @Override
            protected int getViewType(int position1) {
                if (position1 == 0) {
                    return R.layout.item_ceyan_index_item_head;
                } else {
                    return R.layout.item_kaoshi_index_item_content;
                }
            }
        });
        ((BaseAdapter) item_ceyan_index_recycler.getAdapter()).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                openDetail(position);
            }
        });
    }

    /**
     * Size of the grade-average list. It is recomputed on every span lookup and bind, and its
     * value fixes where course papers start in the inner grid.
     */
    private int getKaoShiGradeCount(IndexKaoShiDetailModel kaoShiDetailModel) {
        return kaoShiDetailModel.getAll_course_grade_avg_score().size();
    }

    /**
     * Binds a teacher test entry (function id 30). Paper mode 0 gives a two-column grid with the
     * title across both columns and one class-average cell per class. Any other mode gives one
     * column with one row per class, showing that class's level distribution.
     */
    private void bindCeYanItem(BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_ceyan_index_name = holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView item_ceyan_index_icon = holder.getView(R.id.item_ceyan_index_icon);
        TextView item_ceyan_index_time = holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView item_ceyan_index_type = holder.getView(R.id.item_ceyan_index_type);
        TextView item_ceyan_index_buttom_grades = holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexCeYanDetailModel detailModels = (IndexCeYanDetailModel) entity.getDetailModels();
        item_ceyan_index_name.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(item_ceyan_index_name.getContext(), entity.getTeacher_name(), entity.getSex() + "", item_ceyan_index_icon,
                entity.getAvatar(), 14);
        item_ceyan_index_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        item_ceyan_index_type.setData(detailModels.getType_name(), R.color.circle_point);
        item_ceyan_index_buttom_grades.setText(detailModels.getObject().toString());
        RecyclerView item_ceyan_index_recycler = holder.getView(R.id.item_ceyan_index_recycler);
        final int paperMode = detailModels.getPaper_mode();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), paperMode == 0 ? 2 : 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position1) {
                if (paperMode == 0) {
                    if (position1 == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        item_ceyan_index_recycler.setLayoutManager(gridLayoutManager);
        item_ceyan_index_recycler.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position1) {
                if (position1 == 0) {
                    TextView item_ceyan_item_title = holder.getView(R.id.item_ceyan_item_title);
                    //设置测验名称
                    item_ceyan_item_title.setText(HttpUtils.getAllContent(detailModels.getName()));
                } else {
                    position1 -= 1;
                    if (paperMode == 0) {
                        TextView item_ceyan_item_score = holder.getView(R.id.item_ceyan_item_score);
                        TextView item_ceyan_item_name = holder.getView(R.id.item_ceyan_item_name);
                        // An empty class average falls back to the same placeholder text used by
                        // the exam rows.
                        if (TextUtils.isEmpty(detailModels.getClassX().get(position1).getClass_avg_score())) {
                            item_ceyan_item_score.setText(" " + KaoShiIndexFragment.onSelectChanged());
                        } else {
                            item_ceyan_item_score.setText(" " + detailModels.getClassX().get(position1).getClass_avg_score() + "分");
                        }
                        item_ceyan_item_name.setText(detailModels.getClassX().get(position1).getName() + "均分");
                    } else {
                        TextView item_ceyan_item_score = holder.getView(R.id.item_ceyan_item_score);
                        TextView item_ceyan_item_name = holder.getView(R.id.item_ceyan_item_name);
                        String name = detailModels.getClassX().get(position1).getName();
                        // Mode 1 defaults to the pass/fail label and any other non-zero mode to
                        // the A to D label. The label is appended directly after the class name,
                        // in the same text view.
                        String obj = paperMode == 1 ? "合格/不合格" : "A/B/C/D";
                        String score = " " + KaoShiIndexFragment.onSelectChanged();
                        if (detailModels.getClassX().get(position1).getTotal_number() == 0) {
                            item_ceyan_item_name.setText(name);
                            item_ceyan_item_name.append(obj);
                            item_ceyan_item_score.setText(score);
                        } else {
                            // Unlike the exam view, this name builder starts empty, so the level
                            // names attach to the class name without a space; the count string
                            // keeps its leading space.
                            StringBuilder sa = new StringBuilder("");
                            StringBuilder sb = new StringBuilder(" ");
                            for (int i = 0; i < detailModels.getClassX().get(position1).getDescribe().size(); i++) {
                                sa.append(detailModels.getClassX().get(position1).getDescribe().get(i).getName().toUpperCase());
                                sa.append("/");
                                sb.append(detailModels.getClassX().get(position1).getDescribe().get(i).getNum());
                                sb.append("/");
                            }
                            obj = sa.toString().substring(0, sa.length() - 1);
                            score = sb.toString().substring(0, sb.length() - 1) + "(人)";
                            item_ceyan_item_name.setText(name);
                            item_ceyan_item_name.append(obj);
                            item_ceyan_item_score.setText(score);
                        }
                    }
                }
            }

            @Override
            public int getItemCount() {
                return getCeYanClassCount(detailModels) + 1;
            }

            @Override
            protected int getViewType(int position1) {
                if (position1 == 0) {
                    return R.layout.item_ceyan_index_item_head;
                } else {
                    return R.layout.item_ceyan_item_content;
                }
            }
        });
    }

    /**
     * Returns 0 when the model or its class list is null, so getItemCount then shows only the
     * title row.
     */
    private int getCeYanClassCount(IndexCeYanDetailModel detailModel) {
        if (detailModel == null || detailModel.getClassX() == null) {
            return 0;
        }
        return detailModel.getClassX().size();
    }

    /**
     * Binds an exercise entry (function id 10) from its parsed LianxiDetailsModel. The state badge
     * text and colour come from Utils by status, and status 3 hides the badge. The time range
     * joins the formatted start and end times with a dash.
     */
    private void bindLianxiItem(BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_lianxi_index_name = holder.getView(R.id.item_lianxi_index_name);
        TextView item_lianxi_index_time = holder.getView(R.id.item_lianxi_index_time);
        TextView item_lianxi_index_body_text = holder.getView(R.id.item_lianxi_index_body_text);
        TextView item_lianxi_index_time_range = holder.getView(R.id.item_lianxi_index_time_range);
        RoundBoundTextView item_lianxi_index_type = holder.getView(R.id.item_lianxi_index_type);
        RoundFillTextView item_lianxi_index_detail_state = holder.getView(R.id.item_lianxi_index_detail_state);
        SimpleDraweeView item_lianxi_index_icon = holder.getView(R.id.item_lianxi_index_icon);
        TextView item_lianxi_index_buttom_grades = holder.getView(R.id.item_lianxi_index_buttom_grades);
        LianxiShouYeIndexModel.LianxiDetailsModel lianxiDetailsModel = (LianxiShouYeIndexModel.LianxiDetailsModel) dongTaiList.get(position).getDetailModels();
        Utils.loadAvatarWithSize(getActivity(), entity.getTeacher_name(), entity.getSex() + "", item_lianxi_index_icon, entity.getAvatar(), 14);
        item_lianxi_index_detail_state.setData(Utils.getProgressText(lianxiDetailsModel.getStatus()), Utils.getColorByType(lianxiDetailsModel.getStatus()));
        if (lianxiDetailsModel.getStatus() == 3) {
            item_lianxi_index_detail_state.setVisibility(View.GONE);
        } else {
            item_lianxi_index_detail_state.setVisibility(View.VISIBLE);
        }
        item_lianxi_index_type.setData(entity.getFunction_name(), R.color.circle_point);
        item_lianxi_index_name.setText(entity.getTeacher_name());
        item_lianxi_index_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        item_lianxi_index_body_text.setText(HttpUtils.getAllContent(lianxiDetailsModel.getContent()));
        item_lianxi_index_time_range.setText(Utils.formatDateTime(lianxiDetailsModel.getStart_time())
                + " - " +
                Utils.formatDateTime(lianxiDetailsModel.getEnd_time()));
        item_lianxi_index_buttom_grades.setText(lianxiDetailsModel.getObject());
    }

    /**
     * Opens the screen for a feed entry at a dongTaiList index. Both the parameter and the detail
     * must parse as JSON: onListLoaded drops entries with empty detail and defaults empty
     * parameters to "{}". A JSONException is printed and its text is shown in a snackbar. Function
     * ids without a case, including 18, do nothing.
     */
    private void openDetail(int position) {
        try {
            org.json.JSONObject parameter = new org.json.JSONObject(dongTaiList.get(position).getParameter());
            org.json.JSONObject detailJson = new org.json.JSONObject(dongTaiList.get(position).getDetail());
            switch (String.valueOf(dongTaiList.get(position).getFunction_id())) {
                case "1":
                    //动态
                    JiaXiaoDetailsActivity_.intent(getActivity()).
                            extra("id", parameter.optInt("noticep")).start();
                    break;
                case "2":
                    //校内
                    if(((XiaoNeiIndexDetailsModel)dongTaiList.get(position).getDetailModels()).getIs_read() == 0){
                        ((XiaoNeiIndexDetailsModel)dongTaiList.get(position).getDetailModels()).setIs_read(1);
                        adapter.notifyDataSetChanged();
                    }
                    XiaoNeiDetailsActivity_.intent(getActivity())
                            .extra("id", parameter.optInt("noticet")).start();
                    break;
                case "6":
                    //活动率
                case "7":
                    //活动号
                    HudongDetailActivity_.intent(getActivity())
                            .extra("url", dongTaiList.get(position).getUrl()).start();
                    break;
                case "11":
                case "30":
                    //测验 11学生 30教师
                    KaoShiDetailActivity_.intent(getActivity())
                            .extra("url", dongTaiList.get(position).getUrl()).start();
                    break;
                case "19":
                    // The leave list receives the class id and class name from the parsed leave
                    // entry, and the entry's permission is passed as the "enable" extra. The type
                    // and permission extras are fixed values.
                    StudentQingJiaModel.ListEntity entitiy = (StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels();
                    StudentQingJiaListActivity_.intentBuilder(getActivity())
                            .extra("type", 1)
                            .extra("title", entitiy.getClass_name() + "请假学生")
                            .extra("enable", entitiy.getPermission())
                            .extra("permission", 4)
                            .extra("id", entitiy.getClass_id())
                            .start();
                    break;
                case "10":
                    //练习 作业
                    String group_id = String.valueOf(detailJson.optString("group_id"));
                    String grade_id = String.valueOf(detailJson.optString("grade_id"));
                    int type = 0;
                    //判断是班级群的话 只需要比较grade_id 个人群的话 比较grade_id和group_id
                    if (group_id.equals("105")) {
                        // Scans the user's stored groups for the one with the same group id,
                        // converts that group's detail list into a JSONArray, and sets type to 1
                        // when any element's grade_id equals the entry's grade_id. Each element is
                        // cast to JSONObject.
                        UserInfo userInfo = (UserInfo) PrefsUtils.getObject(getActivity(), "User_Info");
                        for (int i = 0; i < userInfo.getDetails().getGroup().size(); i++) {
                            String group_id1 = userInfo.getDetails().getGroup().get(i).getGroup_id() + "";
                            if (group_id.equals(group_id1)) {
                                List<Object> gradeMap = (List<Object>) userInfo.getDetails().getGroup().get(i).getDetail();
                                JSONArray jsonObject = new JSONArray(gradeMap);
                                if (jsonObject != null || jsonObject.length() > 0) {
                                    for (int j = 0; j < jsonObject.length(); j++) {
                                        String string = ((org.json.JSONObject) jsonObject.get(j)).optString("grade_id");
                                        if (grade_id.equals(string)) {
                                            type = 1;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Without a match, any group id other than "106" is replaced by "102". So
                    // "105" stays "105" only when the grade matched, an unmatched "105" becomes
                    // "102", and "106" always stays "106".
                    if (type == 0) {
                        if (!group_id.equals("106")) {
                            group_id = "102";
                        }
                    }
                    String class_group_id = detailJson.optString("class_group_id");
                    // A group id still equal to "105" sends a null class_id, and a class_group_id
                    // of "0" is sent as null. The builder takes the fragment itself rather than
                    // the activity.
                    LianxiClassDetailActivity_.intentBuilder(this)
                            .extra("exercise_id", String.valueOf(parameter.optString("exercise")))
                            .extra("class_id", group_id.equals("105") ? null : String.valueOf(detailJson.optString("class_id")))
                            .extra("state", detailJson.optInt("status"))
                            .extra("title", String.valueOf(detailJson.optString("title")))
                            .extra("course_id", String.valueOf(detailJson.optString("course_id")))
                            .extra("grade_id", grade_id)
                            .extra("need_correct", detailJson.optInt("need_correct"))
                            .extra("class_group_id", class_group_id.equals("0") ? null : class_group_id)
                            .extra("group_id", group_id)
                            .start();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showSnackbar(recyclerView, e.toString());
        }
    }

    /**
     * Binds a campus notice (function id 2) parsed as XiaoNeiIndexDetailsModel. The text,
     * thumbnail, voice block and vote block are each shown or hidden per entry, so recycled rows
     * never keep state from an earlier entry.
     */
    private void bindXiaoNeiItem(BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_xiaonei_index_name = holder.getView(R.id.item_xiaonei_index_name);
        SimpleDraweeView item_xiaonei_index_icon = holder.getView(R.id.item_xiaonei_index_icon);
        TextView item_xiaonei_index_time = holder.getView(R.id.item_xiaonei_index_time);
        RoundBoundTextView item_xiaonei_index_type = holder.getView(R.id.item_xiaonei_index_type);
        TextView item_xiaonei_index_body_text = holder.getView(R.id.item_xiaonei_index_body_text);
        SimpleDraweeView item_xiaonei_index_body_img = holder.getView(R.id.item_xiaonei_index_body_img);
        LinearLayout item_xiaonei_index_body_audio = holder.getView(R.id.item_xiaonei_index_body_audio);
        LinearLayout item_xiaonei_index_body_vote = holder.getView(R.id.item_xiaonei_index_body_vote);
        item_xiaonei_index_name.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(item_xiaonei_index_name.getContext(), entity.getTeacher_name(), entity.getSex() + "", item_xiaonei_index_icon,
                entity.getAvatar(), 14);
        item_xiaonei_index_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        item_xiaonei_index_type.setData(entity.getFunction_name(), R.color.circle_point);
        XiaoNeiIndexDetailsModel detailsModel = (XiaoNeiIndexDetailsModel) entity.getDetailModels();
        item_xiaonei_index_body_text.setText(HttpUtils.getAllContent(detailsModel.getContent()));
        if(detailsModel.getIs_read() == 0){
            // setCompoundDrawables uses the drawable's own bounds, so setBounds must run first or
            // the marker would not appear. The else branch clears the marker on recycled rows.
            Drawable nav_up=getResources().getDrawable(R.mipmap.unread_drawable);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            item_xiaonei_index_body_text.setCompoundDrawables(null,null,nav_up,null);
        }else {
            item_xiaonei_index_body_text.setCompoundDrawables(null,null,null,null);
        }
        if (TextUtils.isEmpty(detailsModel.getThum())) {
            item_xiaonei_index_body_img.setVisibility(View.GONE);
        } else {
            item_xiaonei_index_body_img.setVisibility(View.VISIBLE);
            // The image URL is built from the thumbnail path and the view's current width and
            // height in the WH image mode.
            item_xiaonei_index_body_img.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(), detailsModel.getThum(), item_xiaonei_index_body_img.getWidth(), item_xiaonei_index_body_img.getHeight(), Utils.IMGTYPE.WH)));
        }
        if (detailsModel.getExist_voice() == 1) {
            item_xiaonei_index_body_audio.setVisibility(View.VISIBLE);
        } else {
            item_xiaonei_index_body_audio.setVisibility(View.GONE);
        }
        if (detailsModel.getExist_vote() == 0) {
            item_xiaonei_index_body_vote.setVisibility(View.GONE);
        } else {
            item_xiaonei_index_body_vote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a home-school notice (function id 1). It shares the notice model and body views with
     * bindXiaoNeiItem but has no unread marker, and it adds a bottom bar with the audience text,
     * like count and comment count.
     */
    private void bindJiaXiaoItem(BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_xiaonei_index_name = holder.getView(R.id.item_xiaonei_index_name);
        SimpleDraweeView item_xiaonei_index_icon = holder.getView(R.id.item_xiaonei_index_icon);
        TextView item_xiaonei_index_time = holder.getView(R.id.item_xiaonei_index_time);
        RoundBoundTextView item_xiaonei_index_type = holder.getView(R.id.item_xiaonei_index_type);
        TextView item_xiaonei_index_body_text = holder.getView(R.id.item_xiaonei_index_body_text);
        SimpleDraweeView item_xiaonei_index_body_img = holder.getView(R.id.item_xiaonei_index_body_img);
        LinearLayout item_xiaonei_index_body_audio = holder.getView(R.id.item_xiaonei_index_body_audio);
        LinearLayout item_xiaonei_index_body_vote = holder.getView(R.id.item_xiaonei_index_body_vote);
        TextView item_jiaxiao_index_buttom_grades = holder.getView(R.id.item_jiaxiao_index_buttom_grades);
        TextView item_jiaxiao_index_buttom_zan_count = holder.getView(R.id.item_jiaxiao_index_buttom_zan_count);
        LinearLayout item_jiaxiao_index_buttom_comment = holder.getView(R.id.item_jiaxiao_index_buttom_comment);
        TextView item_jiaxiao_index_buttom_comment_count = holder.getView(R.id.item_jiaxiao_index_buttom_comment_count);
        item_xiaonei_index_name.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(item_xiaonei_index_name.getContext(), entity.getTeacher_name(), entity.getSex() + "", item_xiaonei_index_icon,
                entity.getAvatar(), 14);
        item_xiaonei_index_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        item_xiaonei_index_type.setData(entity.getFunction_name(), R.color.circle_point);
        XiaoNeiIndexDetailsModel detailsModel = (XiaoNeiIndexDetailsModel) entity.getDetailModels();
        item_xiaonei_index_body_text.setText(HttpUtils.getAllContent(detailsModel.getContent()));
        if (TextUtils.isEmpty(detailsModel.getThum())) {
            item_xiaonei_index_body_img.setVisibility(View.GONE);
        } else {
            item_xiaonei_index_body_img.setVisibility(View.VISIBLE);
            item_xiaonei_index_body_img.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(), detailsModel.getThum(), item_xiaonei_index_body_img.getWidth(), item_xiaonei_index_body_img.getHeight(), Utils.IMGTYPE.WH)));
        }
        if (detailsModel.getExist_voice() == 1) {
            item_xiaonei_index_body_audio.setVisibility(View.VISIBLE);
        } else {
            item_xiaonei_index_body_audio.setVisibility(View.GONE);
        }
        if (detailsModel.getExist_vote() == 0) {
            item_xiaonei_index_body_vote.setVisibility(View.GONE);
        } else {
            item_xiaonei_index_body_vote.setVisibility(View.VISIBLE);
        }
        item_jiaxiao_index_buttom_grades.setText(detailsModel.getObject().toString());
        item_jiaxiao_index_buttom_zan_count.setText(detailsModel.getZan_num() + "");
        // A negative comment count hides the comment block as INVISIBLE rather than GONE, so the
        // block still takes its space in the bottom bar.
        if(detailsModel.getComment_num() < 0){
            item_jiaxiao_index_buttom_comment.setVisibility(View.INVISIBLE);
        } else {
            item_jiaxiao_index_buttom_comment.setVisibility(View.VISIBLE);
            item_jiaxiao_index_buttom_comment_count.setText(detailsModel.getComment_num() + "");
        }
    }

    /**
     * Binds an activity entry (function id 6 or 7) parsed as HuodongIndexDetailModel. The type
     * badge uses a different colour from the other items. The date row appears only when
     * start_end_time is non-empty, and the target text is filled but always hidden.
     */
    private void bindHuodongItem(BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity entity = dongTaiList.get(position);
        TextView item_name = holder.getView(R.id.item_huodong_name);
        SimpleDraweeView item_icon = holder.getView(R.id.item_huodong_icon);
        TextView item_time = holder.getView(R.id.item_xiaonei_index_time);
        RoundBoundTextView item_type = holder.getView(R.id.item_huodong_type);
        TextView item_body_title = holder.getView(R.id.item_huodong_title);
        RelativeLayout item_body_date_lt = holder.getView(R.id.item_huodong_date_lt);
        TextView item_body_date_tv = holder.getView(R.id.item_huodong_date_tv);
        TextView item_body_target_tv = holder.getView(R.id.item_huodong_content_tv);
        TextView item_body_duixiang_tv = holder.getView(R.id.item_huodong_duixiang_tv);
        TextView item_body_subclass_tv = holder.getView(R.id.item_huodong_subclass_tv);
        item_name.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(item_name.getContext(), entity.getTeacher_name(), entity.getSex() + "", item_icon,
                entity.getAvatar(), 14);
        item_time.setText(Utils.formatRelativeTime(entity.getCreate()));
        HuodongIndexDetailModel detailModels = (HuodongIndexDetailModel) entity.getDetailModels();
        item_type.setData(detailModels.getType_name(), R.color.dialog_pos_color);
        item_body_title.setText(HttpUtils.getAllContent(detailModels.getTitle()));
        if (!TextUtils.isEmpty(detailModels.getStart_end_time())) {
            item_body_date_lt.setVisibility(View.VISIBLE);
            item_body_date_tv.setText(detailModels.getStart_end_time());
        } else {
            item_body_date_lt.setVisibility(View.GONE);
        }
        item_body_target_tv.setText(HttpUtils.getAllContent(detailModels.getTarget()));
        item_body_target_tv.setVisibility(View.GONE);
        item_body_duixiang_tv.setText(detailModels.getObject());
        item_body_subclass_tv.setText(detailModels.getSubclass_name());
    }

    //根据功能id返回对应的列表布局
    private int getItemLayout(int functionId) {
        // Function id 2 and any id without a case keep this default layout, so an unknown id still
        // gets a valid view type, although bindItem leaves it unbound.
        int layoutId = R.layout.item_xiaonei_index;
        switch (String.valueOf(functionId)) {
            case "1":
                //动态
                layoutId = R.layout.item_jiaxiao_index;
                break;
            case "2":
                //校内
                break;
            case "6":
                //活动率
            case "7":
                //活动号
                layoutId = R.layout.item_huodong_list;
                break;
            case "10":
                //练习 作业
                layoutId = R.layout.item_lianxi_index_shouye;
                break;
            case "11":
                //成绩学生
            case "30":
                //成绩教师
                layoutId = R.layout.item_ceyan_index;
                break;
            case "19":
                layoutId = R.layout.item_index_studentqingjia;
                break;
            case "18":
                //阅卷
                layoutId = R.layout.item_index_yuejian;
                break;
        }
        return layoutId;
    }

    /**
     * Starts a pull-to-refresh 500 ms later and reinstalls the listener on each call: a pull
     * reloads with type 2 and load-more calls loadDongTai(3). It is called from onLazyLoad and
     * from receiverEventBus, so each call schedules its own auto refresh.
     */
    private void setupRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadDongTai(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadDongTai(3);
            }
        });
    }

    /**
     * Type 3 means load the next page after lastId; any other type reloads from the start. The
     * callbacks below replace or extend the lists, update the cache and refresh state, and set
     * whether load-more stays on.
     */
    public void loadDongTai(final int type) {
        // A full reload resets the cursor, so the server returns the first page.
        if(type != 3){
            lastId = 0;
        }
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "pm_new/list_app_v5_1")
                .addHeader("k12av", "1.1")
                .addParams("last_id", lastId + "")
                .notConvert(false)
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DongTaiIndexModel> o) {
                        onListLoaded(o);
                    }

                    // Only full reloads write the cache. The feed list is written only when
                    // non-empty, so a failed or empty reload keeps the last cached feed while the
                    // task list is always written. The matching refresh or load-more spinner is
                    // stopped, and load-more is left on unless lastId is -1.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (type != 3 && taskList != null){
                            PrefsUtils.putObject(getActivity(), "dongtai_task_v5", taskList);
                        }
                        if (type != 3 && dongTaiList != null && dongTaiList.size() > 0){
                            PrefsUtils.putObject(getActivity(), "dongtai_list_v5", dongTaiList);
                        }
                        if (type == 3) {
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

                    // A failed full reload empties the feed and shows the error state. A failed
                    // load-more keeps the rows already shown and only shows the server message.
                    @Override
                    public void onFail(ws_ret ws_ret) {
                        if (type != 3) {
                            if (dongTaiList != null) {
                                dongTaiList.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showSnackbar(recyclerView, ws_ret.getMsg());
                        }
                    }

                    // On a full reload both lists are cleared and the content state is restored.
                    // Each task keeps its raw detail string as detailModels, because
                    // bindYueJuanItem parses it itself.
                    public void onListLoaded(BaseModel<DongTaiIndexModel> ret) {
                        if(type != 3){
                            dongTaiList.clear();
                            if(multiStateView.getViewState() != MultiStateView.ViewState.CONTENT){
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                            taskList.clear();
                            if(ret.getData().getTask() != null && ret.getData().getTask().size() > 0){
                                taskList.addAll(ret.getData().getTask());
                                for (int i = 0; i < taskList.size(); i++) {
                                    taskList.get(i).setDetailModels(taskList.get(i).getDetail());
                                }
                            }
                        }
                        // Entries with empty detail are removed in place, and i is stepped back so
                        // the element that shifted into slot i is checked next. For example, if
                        // slots 2 and 3 are both empty, removing slot 2 sets i to 1, and the loop
                        // increment brings it back to 2, which now holds the former slot 3.
                        for (int i = 0; i < ret.getData().getList().size(); i++) {
                            if(TextUtils.isEmpty(ret.getData().getList().get(i).getDetail())){
                                ret.getData().getList().remove(i);
                                i = i - 1;
                                continue;
                            } else if(TextUtils.isEmpty(ret.getData().getList().get(i).getParameter())){
                                // An empty parameter becomes "{}", so the later JSONObject parsing
                                // in bindKaoShiItem, openDetail and case 11 below succeeds.
                                ret.getData().getList().get(i).setParameter("{}");
                            }
                            // Gson parses the detail into the model type that the matching bind
                            // method casts to. Ids 1 and 2 share the notice model, ids 6 and 7
                            // share the activity model, and ids without a case leave detailModels
                            // unset.
                            switch (String.valueOf(ret.getData().getList().get(i).getFunction_id())) {
                                case "1":
                                    //动态
                                    ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                            .fromJson(ret.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                    break;
                                case "2":
                                    //校内
                                    ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                            .fromJson(ret.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                    break;
                                case "6":
                                    //活动率
                                case "7":
                                    //活动号
                                    ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                            .fromJson(ret.getData().getList().get(i).getDetail(), HuodongIndexDetailModel.class));
                                    break;
                                case "10":
                                    //练习 作业
                                    ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                            .fromJson(ret.getData().getList().get(i).getDetail(), LianxiShouYeIndexModel.LianxiDetailsModel.class));
                                    break;
                                case "11":
                                    //测验学生
                                    String content = ret.getData().getList().get(i).getParameter();
                                    try {
                                        org.json.JSONObject jsonObject = new org.json.JSONObject(content);
                                        if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                                            ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                                    .fromJson(ret.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                        } else {
                                            ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                                    .fromJson(ret.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case "30":
                                    //测验教师
                                    ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                            .fromJson(ret.getData().getList().get(i).getDetail(), IndexCeYanDetailModel.class));
                                    break;
                                case "18":
                                    //阅卷
                                    ret.getData().getList().get(i).setDetailModels(ret.getData().getList().get(i).getDetail());
                                    break;
                                case "19":
                                    //学生请假
                                    ret.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson()
                                            .fromJson(ret.getData().getList().get(i).getDetail(), StudentQingJiaModel.ListEntity.class));
                                    break;
                            }
                        }
                        // Appending after the loop means a load-more page extends the existing
                        // feed, while a full reload refills the list cleared above. The new
                        // last_id becomes the cursor for the next load-more.
                        dongTaiList.addAll(ret.getData().getList());
                        lastId = ret.getData().getLast_id();
                        onSelectChanged();
                    }

                    // A no-data reply ends paging by setting lastId to -1 and turning load-more
                    // off. A full reload then empties the feed and shows the empty state; a
                    // load-more only rebinds the rows. taskList is not cleared here.
                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        if (type != 3) {
                            if (dongTaiList != null) {
                                dongTaiList.clear();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage msg) {
        // The listed event codes schedule a delayed auto refresh through setupRefresh; any other
        // code is ignored.
        int type = msg.getCode();
        if(type == 101 || type == 106 || type == 105 || type == 100 || type == 112 || type == 111 || type == 110){
            setupRefresh();
        } else if(type == 555555){
            setupRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events are delivered after the fragment
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }
}
