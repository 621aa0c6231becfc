/*
 * Shows the school-affairs menu as a grid. A pull-to-refresh request loads a list of functions
 * from the server, and each function becomes a cell with an icon, a name and a count badge.
 * Tapping a cell opens XiaoWuListActivity_ with a type and a permission extra. onActivityCreated
 * wires the empty and error retry views, posts an automatic refresh 500 ms later and subscribes to
 * EventBus. The refresh listener, retry clicks and one EventBus code all lead to onRetry, whose
 * response replaces schoolList; the adapter reads that list by position, and the host activity is
 * told through ListChangeListener.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.IndexSchoolModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.GridAutofitLayoutManager;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 校务
 */
@EFragment(R.layout.fragment_school_index)
public class SchoolFragment extends BaseIndexFragment {

    @ViewById(R.id.testTv)
    TextView testTv;
    @ViewById(R.id.index_school_mv)
    MultiStateView indexSchoolView;
    @ViewById(R.id.school_refresh)
    MaterialRefreshLayout schoolRefresh;
    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Title widgets belong to IndexActivity; they are looked up on first visibility and then kept.
     */
    private TextView titleText;
    private IconTextView titleIcon;
    private BaseAdapter adapter;
    /**
     * Backs the grid. Each successful response replaces this field with a new list, so adapter
     * code reads the field at bind time instead of holding the list.
     */
    private List<IndexSchoolModel.ListEntity> schoolList = new ArrayList<>();

    /**
     * Set from the host context in onAttach and notified after each successful load.
     */
    private ListChangeListener listChangeListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty and error views both get click handlers that reset the state and restart the
        // pull-to-refresh.
        setErrorRetryWithRefresh(schoolRefresh, indexSchoolView);
        setEmptyRetryWithRefresh(schoolRefresh, indexSchoolView);
        initRefresh();
        // The guard stops a second register call, which EventBus rejects, if this runs again for
        // the same instance; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Precondition: the hosting context must implement ListChangeListener, otherwise this cast
        // throws ClassCastException during attach.
        listChangeListener = (ListChangeListener) context;
    }

    @Override
    protected void onFirstVisible() {
        // The lookup runs once and requires the host to be an IndexActivity; the title text and
        // the hidden, unclickable add icon are applied again on every call.
        if (null == titleIcon && titleText == null) {
            titleText = ((IndexActivity) getActivity()).getTitleView();
            titleIcon = ((IndexActivity) getActivity()).getAddIcon();
        }
        titleText.setText(getString(R.string.index_school));
        titleIcon.setVisibility(View.INVISIBLE);
        titleIcon.setClickable(false);
    }

    //初始化下拉刷新和加载更多
    private void initRefresh() {
        // Schedules the first load 500 ms later on the refresh view's queue rather than calling
        // onRetry directly.
        schoolRefresh.postDelayed(new Runnable() {

            @Override
            public void run() {
                schoolRefresh.autoRefresh();
            }
        }, 500);

        // Load-more is turned off, so onRefreshLoadMore stays empty and the whole list comes from
        // one request.
        schoolRefresh.setLoadMore(false);
        schoolRefresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onRetry();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            }
        });
    }

    @Override
    public void onRetry() {
        // onSuccess passes the body to handleData and onAfter stops the spinner; both failure and
        // no-data show the EMPTY state, not an error view. Every callback checks the view fields
        // first, because the reply can arrive after onDestroyView has set them to null.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "manage/type")
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<IndexSchoolModel>>() {
            @Override
            public void onSuccess(BaseModel<IndexSchoolModel> score) {
                handleData(score);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (schoolRefresh == null) return;
                schoolRefresh.finishRefresh();
            }

            @Override
            public void onFail(ws_ret err_msg) {
                if (indexSchoolView == null) return;
                showState(MultiStateView.ViewState.EMPTY);
            }

            public void handleData(BaseModel<IndexSchoolModel> ret) {
                if (indexSchoolView == null) return;
                // On success, getData() is used without a null check. The old list is emptied,
                // then the field is pointed at the response's list, so the adapter's count follows
                // the new data.
                showState(MultiStateView.ViewState.CONTENT);
                schoolList.clear();
                schoolList = ret.getData().getList();
                // The grid is built or refreshed before the listener is told, so the listener sees
                // the new data.
                initRecycler();
                if (listChangeListener != null) {
                    listChangeListener.onListChanged();
                }
            }

            @Override
            public void onNoData(ws_ret err_msg) {
                super.onNoData(err_msg);
                if (indexSchoolView == null) return;
                showState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    /**
     * A new adapter is built only when none exists or recyclerView no longer holds it, for example
     * when the view has been recreated. Only then are the divider, layout manager and adapter
     * installed, because each addItemDecoration call adds another divider. Otherwise
     * notifyDataSetChanged is enough, since the adapter reads schoolList through the field on
     * every bind and count.
     */
    private void initRecycler() {
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    TextView itemText = (TextView) holder.getView(R.id.item_name);
                    itemText.setText(schoolList.get(position).getFunction_name());

                    IconTextView itemIcon = (IconTextView) holder.getView(R.id.item_icon);
                    // The icon glyph and colour are chosen by function id; ids other than 14 to 17
                    // leave the icon view as it was.
                    switch (schoolList.get(position).getFunction_id()) {
                        case 14:
                            itemIcon.setTextColor(getResources().getColor(R.color.icon_menu_brown));
                            itemIcon.setText(R.string.icon_car);
                            break;
                        case 15:
                            itemIcon.setTextColor(getResources().getColor(R.color.icon_menu_brown));
                            itemIcon.setText(R.string.icon_absent);
                            break;
                        case 16:
                            itemIcon.setTextColor(getResources().getColor(R.color.icon_menu_blue));
                            itemIcon.setText(R.string.icon_repair);
                            break;
                        case 17:
                            itemIcon.setTextColor(getResources().getColor(R.color.icon_menu_yellow));
                            itemIcon.setText(R.string.icon_out);
                            break;
                    }

                    TextView itemHint = (TextView) holder.getView(R.id.item_hint);
                    // The badge is hidden at 0 or below, shows the number from 1 to 99, and shows
                    // "99+" above that: 5 gives "5" and 120 gives "99+".
                    int hint = schoolList.get(position).getUntreated();
                    if (hint > 0) {
                        itemHint.setVisibility(View.VISIBLE);
                        if (hint > 99) {
                            itemHint.setText("99+");
                        } else {
                            itemHint.setText(String.valueOf(schoolList.get(position).getUntreated()));
                        }
                    } else {
                        itemHint.setVisibility(View.GONE);
                    }
                }

                @Override
                public int getItemCount() {
                    return schoolList.size();
                }

                @Override
                protected int getViewType(int position) {
                    // Every cell uses the item_school_index layout, which is returned as the
                    // single view type.
                    return R.layout.item_school_index;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Maps the function id to the list's type extra, 14 to 3, 15 to 1, 16 to 2 and
                    // 17 to 4, and passes the item's getIs_admin() value as user_permission. A tap
                    // on any other id does nothing.
                    switch (schoolList.get(pos).getFunction_id()) {
                        case 14:
                            XiaoWuListActivity_.intent(getActivity())
                            .extra("user_permission", schoolList.get(pos).getIs_admin())
                            .extra("type", 3).start();
                            break;
                        case 15:
                            XiaoWuListActivity_.intent(getActivity())
                            .extra("user_permission", schoolList.get(pos).getIs_admin())
                            .extra("type", 1).start();
                            break;
                        case 16:
                            XiaoWuListActivity_.intent(getActivity())
                            .extra("user_permission", schoolList.get(pos).getIs_admin())
                            .extra("type", 2).start();
                            break;
                        case 17:
                            XiaoWuListActivity_.intent(getActivity())
                            .extra("user_permission", schoolList.get(pos).getIs_admin())
                            .extra("type", 4).start();
                            break;
                    }
                }
            });
            // The column width comes from the grid_column_width dimension, converted to pixels.
            GridAutofitLayoutManager glm = new GridAutofitLayoutManager(SchoolFragment.this.getActivity(), getResources().getDimensionPixelOffset(R.dimen.grid_column_width));
            DividerGridItemDecoration dividerGridItemDecoration = new DividerGridItemDecoration(SchoolFragment.this.getActivity());
            glm.setAutoMeasureEnabled(true);
            recyclerView.addItemDecoration(dividerGridItemDecoration);
            recyclerView.setLayoutManager(glm);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage msg) {
        // Only code 600003 reloads the list; other codes are ignored. ThreadMode.MAIN delivers the
        // event on the main thread, so onRetry can touch views.
        switch (msg.getCode()) {
            case 600003:
                onRetry();
                break;
        }
    }

    @Override
    public void setEmptyRetry(final MultiStateView contentView) {
        LinearLayout tv = (LinearLayout) contentView.findViewById(R.id.empty_root_layout);
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setViewState(MultiStateView.ViewState.CONTENT);
                onRetry();
            }
        });
    }

    @Override
    public void setErrorRetryWithRefresh(final MaterialRefreshLayout refreshLayout, final MultiStateView contentView) {
        LinearLayout tv = (LinearLayout) contentView.findViewById(R.id.error_root_layout);
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }

    @Override
    public void setEmptyRetryWithRefresh(final MaterialRefreshLayout refreshLayout, final MultiStateView contentView) {
        LinearLayout tv = (LinearLayout) contentView.findViewById(R.id.empty_root_layout);
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Only two cases exist: EMPTY also hides the empty-state icon and sets its message on each
     * call, and any other state shows CONTENT.
     */
    private void showState(MultiStateView.ViewState viewState) {
        if (viewState == MultiStateView.ViewState.EMPTY) {
            indexSchoolView.setViewState(MultiStateView.ViewState.EMPTY);
            IconTextView emptyIcon = (IconTextView) indexSchoolView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text);
            emptyIcon.setVisibility(View.GONE);
            TextView emptyText = (TextView) indexSchoolView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text);
            emptyText.setText("暂无校务");
        } else {
            indexSchoolView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Events can still arrive between onDestroyView and this call, which is why onRetry's
        // callbacks check the view fields for null.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The host activity implements this, as required by the cast in onAttach; it is called after
     * each successful reload.
     */
    public interface ListChangeListener {
        void onListChanged();
    }
}
