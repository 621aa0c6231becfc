/*
 * Shows a paged list of activity entries for one module, fetched from the "pm_new/list_app_v5_1"
 * route and drawn in a RecyclerView inside a pull-to-refresh layout with empty and error states. A
 * PageModel passed through newInstance supplies the module id. onActivityCreated restores the last
 * cached list so rows can show before the network answers, and the lazy-load hook then builds the
 * adapter and schedules an automatic refresh. loadData drives all fetching: mode 3 appends the
 * next page using lastId as a cursor, any other mode restarts from zero, and its callbacks update
 * sportList, lastId, the view state and the cache.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.HuoDongIndexModel;
import cn.alvarel.alvarel2bv3.response.HuodongIndexDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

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

@EFragment(R.layout.huodong_index_layout)
public class HuoDongIndexFragment extends BaseLazyFragment {

    @ViewById(R.id.huodong_index_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.huodong_index_mv)
    MultiStateView multiStateView;

    @ViewById(R.id.huodong_index_rv)
    RecyclerView recyclerView;

    /**
     * Read from the "model" argument in onActivityCreated; its module id is sent with every
     * request, so loadData depends on onActivityCreated having run first.
     */
    private PageModel pageModel;

    private BaseAdapter adapter;

    /**
     * Backing list for the adapter, which reads this field on each call rather than a captured
     * reference, so reassigning it in onActivityCreated still reaches the adapter. Cleared on a
     * fresh load and appended to on load-more.
     */
    private List<HuoDongIndexModel.SportListEntity> sportList = new ArrayList<>();

    /**
     * Paging cursor: 0 asks for the first page, an id returned by the server asks for the
     * following page, and -1 (set in onNoData) means no further page exists and keeps load-more
     * off.
     */
    private int lastId;

    public static HuoDongIndexFragment newInstance(PageModel mPageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", mPageModel);
        HuoDongIndexFragment_ fragment = new HuoDongIndexFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered for the whole fragment lifetime and is released in onDestroy, so events
        // can still arrive after the views are gone; receiverEventBus checks for that.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onLazyLoad() {
        // Attaches the adapter first so the cached list restored in onActivityCreated is
        // displayed, then arms the refresh layout, which fetches fresh data.
        onSelectChanged();
        onFirstHidden();
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageModel = (PageModel) getArguments().getSerializable("model");

        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_menu_new_act));
        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无活动");

        // If the cache returns null, the finally block puts an empty list in its place, so the
        // adapter and loadData can call size, clear and addAll without null checks.
        try {
            sportList = (List<HuoDongIndexModel.SportListEntity>) PrefsUtils.getObject(getActivity(), "huodong_list_v5");
        } finally {
            if (sportList == null) {
                sportList = new ArrayList<>();
            }
        }
        // Set to content even when the cached list is empty; the refresh result later switches to
        // EMPTY or ERROR if needed.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
    }


    /**
     * The first call creates the adapter, its click handler and the RecyclerView wiring. Every
     * later call, such as the one after each successful load, only notifies the adapter that
     * sportList changed.
     */
    private void onSelectChanged() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Rows whose raw detail text is empty are not bound, because the parsed detail
                    // model used below comes from that text. A snackbar is shown instead, and the
                    // row's views keep whatever they showed before.
                    if (!TextUtils.isEmpty(sportList.get(position).getDetail())) {
                        HuoDongIndexModel.SportListEntity sportListEntity = sportList.get(position);

                        TextView huodongUserName = (TextView) holder.findViewById(R.id.item_huodong_name);
                        SimpleDraweeView huodongAvatar = (SimpleDraweeView) holder.findViewById(R.id.item_huodong_icon);
                        TextView huodongCreateDate = (TextView)holder.findViewById(R.id.item_xiaonei_index_time);
                        RoundBoundTextView huodongType=(RoundBoundTextView)holder.findViewById(R.id.item_huodong_type);
                        TextView huodongTitle=(TextView)holder.findViewById(R.id.item_huodong_title);
                        RelativeLayout huodongDateLt=(RelativeLayout)holder.findViewById(R.id.item_huodong_date_lt);
                        TextView huodongDate=(TextView)holder.findViewById(R.id.item_huodong_date_tv);
                        TextView huodongContent=(TextView)holder.findViewById(R.id.item_huodong_content_tv);
                        TextView huodongTarget=(TextView)holder.findViewById(R.id.item_huodong_duixiang_tv);
                        TextView huodongSubclass=(TextView)holder.findViewById(R.id.item_huodong_subclass_tv);

                        huodongUserName.setText(sportListEntity.getTeacher_name());
                        String avatarName = sportListEntity.getTeacher_name();

                        Utils.loadAvatarWithSize(huodongUserName.getContext(),
                                avatarName, sportListEntity.getSex() + "", huodongAvatar, sportListEntity.getAvatar(), 14);
                        huodongCreateDate.setText(Utils.formatRelativeTime(sportListEntity.getCreate()));
                        // Type, title, dates, target and subclass all come from the detail model
                        // that handleList parsed from the detail JSON, not from the list entity's
                        // own fields.
                        huodongType.setData(sportListEntity.getDetailModel().getType_name(), R.color.dialog_pos_color);
                        huodongTitle.setText(HttpUtils.getAllContent(sportListEntity.getDetailModel().getTitle()));
                        // The date row is hidden when there is no start/end text, so a recycled
                        // row does not keep a previous item's date.
                        if(!TextUtils.isEmpty(sportListEntity.getDetailModel().getStart_end_time())){
                            huodongDateLt.setVisibility(View.VISIBLE);
                            huodongDate.setText(sportListEntity.getDetailModel().getStart_end_time());
                        }else{
                            huodongDateLt.setVisibility(View.GONE);
                        }
                        huodongContent.setText(HttpUtils.getAllContent(sportListEntity.getDetailModel().getTarget()));
                        huodongContent.setVisibility(View.GONE);
                        huodongTarget.setText(sportListEntity.getDetailModel().getObject());
                        huodongSubclass.setText(sportListEntity.getDetailModel().getSubclass_name());
                    } else {
                        showSnackbar(recyclerView, "数据解析出错");
                    }
                }

                @Override
                public int getItemCount() {
                    return sportList.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_huodong_list;
                }
            };

            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    try {
                        // The detail screen receives only the entry's url. Any exception from the
                        // launch is caught and printed, so a failing item does not crash the list.
                        HudongDetailActivity_.intent(getActivity()).extra("url", sportList.get(position).getUrl()).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void onFirstHidden() {
        // Starts the refresh spinner 500 ms later, which fires onRefresh and therefore
        // loadData(2). Every call, including one for each code-108 event, sets the listener again
        // and schedules another refresh.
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
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(3);
            }
        });
    }


    /**
     * Mode 3 is load-more (from onRefreshLoadMore) and keeps lastId as the cursor. Any other
     * value, such as 2 from pull-to-refresh, resets lastId to 0 and replaces the list. Example: if
     * the first page returns last_id 40, a load-more sends last_id=40, while a refresh sends
     * last_id=0 again.
     */
    public void loadData(final int mode) {
        if (mode != 3) {
            lastId = 0;
        }

        RequestFactory.createRoutedRequestNoConvert(getActivity(), "", "pm_new/list_app_v5_1")
                .addHeader("k12av", "1.1")
                .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build().execute(new NormalCallBack<BaseModel<HuoDongIndexModel>>() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(BaseModel<HuoDongIndexModel> message) {
                handleList(message);
            }

            @Override
            public void onFail(ws_ret error) {
                // A failed fresh load empties the list and shows the error state. A failed
                // load-more keeps the pages already shown and only reports the message.
                if (mode != 3) {
                    if (sportList != null) {
                        sportList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showSnackbar(recyclerView, error.getMsg());
                }

            }

            public void handleList(BaseModel<HuoDongIndexModel> message) {
                // A fresh load replaces the list and leaves any empty or error state. Load-more
                // skips this step and appends.
                if (mode != 3) {
                    sportList.clear();
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }

                // 解析detail
                for(int i=0;i<message.getData().getList().size();i++){
                    // Each entry's detail field holds JSON text, which the shared Gson turns into
                    // a HuodongIndexDetailModel before the entries are added, because bindItem
                    // reads getDetailModel.
                    message.getData().getList().get(i).setDetailModel(
                            OkHttpTask.getInstance().getmGson().fromJson(message.getData().getList().get(i).getDetail(),HuodongIndexDetailModel.class));
                }

                sportList.addAll(message.getData().getList());
                // Cursor for the next load-more; if the server returns -1 here, onAfter turns
                // load-more off.
                lastId = message.getData().getLast_id();
                onSelectChanged();
            }

            @Override
            public void onAfter() {
                super.onAfter();

                // Only fresh loads are cached, and an empty list never overwrites the previous
                // cache, so the entry restored on the next start is the latest non-empty refreshed
                // list.
                if (mode != 3 && sportList != null && sportList.size() > 0) {
                    PrefsUtils.putObject(getActivity(), "huodong_list_v5", sportList);
                }

                // Each mode stops only the indicator it started: the load-more footer for mode 3,
                // the pull header otherwise.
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
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                // With -1 stored, onAfter keeps load-more off until a fresh load resets lastId to
                // 0.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                // When a fresh load returns no data, the list is emptied and the empty state is
                // shown. On load-more the existing rows stay.
                if (mode != 3) {
                    if (sportList != null) {
                        sportList.clear();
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
     *
     * 消息以后重新获取
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage bus) {
        // refreshLayout is set to null when the view is destroyed, but the subscription lasts
        // until onDestroy, so this check skips events that arrive without a view. Only code 108
        // triggers a reload.
        if (bus.getCode() == 108 && refreshLayout != null) {
            onFirstHidden();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
