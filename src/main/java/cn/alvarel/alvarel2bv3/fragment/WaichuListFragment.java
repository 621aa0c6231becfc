/*
 * Shows outing (外出) records in a pull-to-refresh RecyclerView that pages by a last_id cursor.
 * onActivityCreated sets up the empty and error pages, then installs the refresh listeners and
 * schedules an automatic refresh. loadList picks its route from type and sends the cursor; its
 * callbacks fill listItems, todayTeachers and lastId, switch the state view and call onFirstHidden
 * to create or refresh the adapter. When type is not 10, the adapter puts a header row first with
 * today's count and a 3-column name grid that a click toggles open or shut. The fragment is
 * registered on EventBus for its whole lifetime, and one message code triggers a reload.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.WaiChuModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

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

/**
 * description：外出列表fragment
 */


@EFragment(R.layout.fragment_myqingjia_list)
public class WaichuListFragment extends BaseLazyFragment {

    /**
     * These three views are assigned by the subclass in onViewChanged and set back to null in its
     * onDestroyView.
     */
    @ViewById(R.id.myqingjia_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.myqingjia_mv)
    MultiStateView stateView;
    @ViewById(R.id.myqingjia_rv)
    RecyclerView recyclerView;

    /**
     * Created on the first successful load by onFirstHidden and null until then, which is why the
     * failure paths check it before notifying.
     */
    private BaseAdapter adapter;
    /**
     * Replaced with a new adapter every time the header is bound in its expanded state.
     */
    private BaseAdapter userAdapter;
    /**
     * Read from the arguments in onCreate; 10 selects the "manage/out/list" route, drops the
     * header row and shows the stored user's own name and avatar on every row.
     */
    private int type;

    /**
     * 1 means the header's name grid is collapsed and 0 means expanded; it starts collapsed and
     * flips on each header click.
     */
    private int teacherListCollapsed = 1;

    /**
     * Names from the latest successful response; replaced, not appended, on every success,
     * including load-more.
     */
    private List<String> todayTeachers = new ArrayList<String>();
    /**
     * Accumulates rows across pages; a refresh or first load clears it before adding the new page.
     */
    private List<WaiChuModel.ListEntity> listItems = new ArrayList<WaiChuModel.ListEntity>();
    /**
     * Paging cursor sent as last_id: 0 asks for the first page, and -1 is the end marker set by
     * onNoData. Any other value is the server's cursor from the last success.
     */
    private int lastId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does; a missing key reads as 0, which
        // behaves like any type other than 10.
        type = getArguments().getInt("type");
        // Registered in onCreate and unregistered in onDestroy, so events reach the fragment
        // across view recreation, not only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //空页面触发刷新操作
        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        IconTextView emptyIconTextView = (IconTextView) stateView.findViewById(
                R.id.empty_icon_text);
        // Clears the icon text so the empty page shows only the "暂无外出" message.
        emptyIconTextView.setText("");
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无外出");
        // Starts in CONTENT so the list area, not the empty or error page, shows while the first
        // automatic refresh runs.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        onSelectChanged();
    }

    private void onSelectChanged() {
        // The 500 ms delayed autoRefresh fires onRefresh, so the first load is loadList(2). The
        // listener is set below in the same call, well before the delay ends.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more starts enabled; after every request onAfter switches it on or off from lastId.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                loadList(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadList(3);
            }
        });
    }

    /**
     * 外出 3:加载下一页 2:下拉刷新  其余参数都为第一次加载数据,正常加载
     *
     * @param mode 数据获取方式
     */
    public void loadList(final int mode) {

        // Every mode but 3 restarts from the first page. For example, after pages that left lastId
        // at 57, a pull-down sends last_id=0 while a load-more sends 57.
        if (mode != 3) {
            lastId = 0;
        }
        // type 10 requests only the current user's own list
        (type == 10
                ? RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "manage/out/list")
                : RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "manage/out/all_list"))
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("paging_type", "2")
                .build()
                .execute(new NormalCallBack<BaseModel<WaiChuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WaiChuModel> t) {
                        handleSuccess(t);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops whichever animation started this request: the footer for
                        // load-more, the header for a refresh.
                        if (mode == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }

                        // -1 is written only by onNoData, so load-more stays off after the end is
                        // reached until a later request changes lastId.
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        // A failed first load or refresh empties the list and shows the error
                        // page; a failed load-more keeps the rows already shown and only reports
                        // the server message.
                        if (mode != 3) {
                            if (listItems != null) {
                                listItems.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showSnackbar(recyclerView, ws_ret.getMsg());
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                        // Marks the end so onAfter and later load-more calls know there are no
                        // further pages.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);

                        // With no data on a refresh, the old rows are dropped and the empty page
                        // is shown; on load-more the existing rows stay.
                        if (mode != 3) {
                            if (listItems != null) {
                                listItems.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }


                    public void handleSuccess(BaseModel<WaiChuModel> body) {
                        // A refresh replaces the rows while a load-more appends to them, because
                        // listItems is cleared only outside mode 3.
                        if (mode != 3) {
                            listItems.clear();
                            // 避免重复刷新
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        listItems.addAll(body.getData().getList());

                        // Cleared first so a response without today's list leaves the header at
                        // zero rather than showing stale names.
                        todayTeachers.clear();
                        if (body.getData().getToday_out_teacher() != null) {
                            todayTeachers.addAll(body.getData().getToday_out_teacher());
                        }

                        // The cursor returned here is what the next load-more sends as last_id.
                        lastId = body.getData().getPagenation().getLast_id();
                        // Creates the adapter on the first success and only notifies it on later
                        // ones.
                        onFirstHidden();
                    }
                });
    }

    public static WaichuListFragment_ newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        WaichuListFragment_ fragment = new WaichuListFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    private void onFirstHidden() {
        // The layout manager and adapter are attached only once; each later load only redraws the
        // rows.
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected int getViewType(int position) {

                    if (type == 10) {//无统计头部
                        return R.layout.item_waichu_list_fragment;
                    } else {
                        if (position == 0) {
                            return R.layout.item_qingjiamanager_tongji;
                        } else {
                            return R.layout.item_waichu_list_fragment;
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    if (type == 10) {
                        return listItems.size();
                    } else {
                        // One extra row for the header. For example, 5 records give 6 rows:
                        // position 0 is the header, and position 3 shows listItems.get(2),
                        // matching the -1 shift in bindItem.
                        return listItems.size() + 1;
                    }
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if (type == 10) {
                        bindOutItem(holder, listItems.get(position));
                    } else {
                        if (position == 0) {
                            bindStatHeader(holder);
                        } else {
                            bindOutItem(holder, listItems.get(position - 1));
                        }
                    }


                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    /**
     * Binds one record's remark, avatar, name and formatted time range into a row holder.
     */
    private void bindOutItem(BaseViewHolder holder, WaiChuModel.ListEntity item) {
        SimpleDraweeView iconView = (SimpleDraweeView) holder.getView(R.id.item_icon);
        TextView nameView = (TextView) holder.getView(R.id.item_name);
        TextView timeView = (TextView) holder.getView(R.id.item_time_range);
        TextView reasonView = (TextView) holder.getView(R.id.item_reason);
        reasonView.setText(item.getRemark());
        //外出Name
        if (type == 10) {//当前用户
            String name = Utils.getUserInfo(getActivity()).getDetails().getName();
            int sex = Utils.getUserInfo(getActivity()).getDetails().getSex();
            String avater = Utils.getUserInfo(getActivity()).getDetails().getAvatar();
            Utils.loadAvatarWithSize(getActivity(), name, sex + "", iconView, avater,14);
            nameView.setText(Utils.getUserInfo(getActivity()).getDetails().getName());

        } else {
            // The sex field is turned into a string by concatenation before it is passed on.
            Utils.loadAvatarWithSize(getActivity(), item.getTeacher_name(), item.getSex() + "", iconView, item.getTeacher_avatar(),14);
            nameView.setText(item.getTeacher_name());
        }

        String str_begin = Utils.formatDateTime(item.getBegin_time());
        String str_end = Utils.formatDateTime(item.getEnd_time());
        // Displays as "begin - end", both formatted by Utils.formatDateTime.
        timeView.setText(str_begin + " - " + str_end);
    }

    /**
     * Fills the header row with the "今日外出统计" title, today's count and, when expanded, a grid of
     * today's names.
     */
    private void bindStatHeader(BaseViewHolder holder) {
        RecyclerView rev = (RecyclerView) holder.getView(R.id.item_rev);
        TextView qingjiaCount = (TextView) holder.getView(R.id.item_qingjia_count);
        IconTextView enter = (IconTextView) holder.getView(R.id.item_enter);
        TextView tips = (TextView) holder.getView(R.id.item_tips);
        tips.setText("今日外出统计");

        // With nobody out today, the grid stays hidden and the count reads "(0人)"; this branch
        // attaches no click listener.
        if (todayTeachers.size() == 0) {
            rev.setVisibility(View.GONE);
            qingjiaCount.setText("(0人)");
            enter.setText(getString(R.string.icon_indicator_right));
        } else {
            final RelativeLayout topLayout = (RelativeLayout) holder.getView(R.id.item_top_layout);
            // For example, 3 names give "(3人)".
            qingjiaCount.setText("(" + todayTeachers.size() + "人)");
            topLayout.setClickable(true);
            // A click flips teacherListCollapsed and asks the adapter to rebind position 0, which
            // runs this method again and applies the new state.
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (teacherListCollapsed == 0) {
                        teacherListCollapsed = 1;
                    } else {
                        teacherListCollapsed = 0;
                    }
                    adapter.notifyItemChanged(0);
                }
            });

            if (teacherListCollapsed == 1) {//收起
                enter.setText(getString(R.string.icon_indicator_right));
                rev.setVisibility(View.GONE);
            } else {
                enter.setText(getString(R.string.icon_indicator_down));
                rev.setVisibility(View.VISIBLE);

                // A new 3-column layout manager is made on every expanded bind; auto-measure lets
                // the nested grid size itself to its rows.
                GridLayoutManager grideLayoutManager = new GridLayoutManager(getActivity(), 3);
                grideLayoutManager.setAutoMeasureEnabled(true);
                // The tag marks a grid that already has a divider, so rebinding the header does
                // not stack a new decoration each time.
                if (rev.getTag() == null) {
                    rev.addItemDecoration(new DividerGridItemDecoration(getActivity(), 1));
                    rev.setTag(Boolean.TRUE);
                }
                rev.setLayoutManager(grideLayoutManager);

                //今日外出人员
                userAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        TextView uname = (TextView) holder.getView(R.id.item_username);
                        uname.setText(todayTeachers.get(position));
                    }

                    @Override
                    public int getItemCount() {
                        return todayTeachers.size();
                    }

                    @Override
                    protected int getViewType(int position) {
                        return R.layout.item_qingjiamanager_user;
                    }
                };

                rev.setAdapter(userAdapter);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Code 400001 starts an automatic refresh, which reloads the first page through the
        // listener set in onSelectChanged.
        if (eventMessage.getCode() == 400001) {
            refreshLayout.autoRefresh();
        }
    }
}
