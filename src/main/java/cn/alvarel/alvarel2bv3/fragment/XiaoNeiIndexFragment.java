/*
 * Shows the school's in-school notices in a refreshable, paged list, with a cached copy shown
 * first. onActivityCreated loads the last saved list from preferences, sets up the adapter and
 * schedules an automatic refresh. Refresh and load-more both go through loadData, whose callback
 * fills entities, moves the state view between content, empty and error, and records lastId for
 * the next page. The adapter reads entities directly, so every change to that list is followed by
 * setupAdapter or notifyDataSetChanged. A matching EventBus message triggers another refresh.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexModel;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：  学校首页校内通知列表界面
 */
@EFragment(R.layout.xiaonei_index_layout)
public class XiaoNeiIndexFragment extends BaseFragment {

    @ViewById(R.id.xiaonei_index_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.xiaonei_index_mv)
    MultiStateView multiStateView;

    @ViewById(R.id.xiaonei_index_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;
    private int lastId;
    private List<XiaoNeiIndexModel.XiaoNeiListEntity> entities = new ArrayList<>();

    /**
     * Returns the view-binding subclass, which is the type to add to a fragment manager.
     */
    public static XiaoNeiIndexFragment_ newInstance() {
        return new XiaoNeiIndexFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts the fragment's whole life and is matched by the unregister in
        // onDestroy, so events can arrive while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_publish_xiaonei));
        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无校内通知");

        // A null cached list is replaced by an empty one, so the adapter can always read entities.
        try {
            entities = (List<XiaoNeiIndexModel.XiaoNeiListEntity>) PrefsUtils.getObject(getActivity(), "xiaonei_list_v5");
        } finally {
            if (entities == null) {
                entities = new ArrayList<>();
            }
        }

        // The content state is shown straight away, so cached notices are visible before the first
        // refresh returns.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        setupAdapter();
        setupRefresh();
    }

    private void setupAdapter() {
        // The first call builds the adapter and attaches it; later calls either reattach it to a
        // new RecyclerView or just redraw the data.
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return entities.size();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    XiaoNeiIndexModel.XiaoNeiListEntity entity = entities.get(position);
                    // detailsModel is the parsed detail JSON set in handleList; the row reads
                    // content, read state, thumbnail, voice and vote from it.
                    XiaoNeiIndexDetailsModel detailsModel = entity.getDetailsModel();

                    TextView name = (TextView) holder.getView(R.id.item_xiaonei_index_name);
                    SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_icon);
                    TextView date = (TextView) holder.getView(R.id.item_xiaonei_index_time);
                    RoundBoundTextView type = (RoundBoundTextView) holder.getView(R.id.item_xiaonei_index_type);
                    TextView content = (TextView) holder.getView(R.id.item_xiaonei_index_body_text);
                    SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_body_img);
                    LinearLayout audio = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_audio);
                    LinearLayout vote = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_vote);

                    name.setText(entity.getTeacher_name());
                    Utils.loadAvatarWithSize(name.getContext(), entity.getTeacher_name(), entity.getSex() + "", icon, entity.getAvatar(), 14);
                    date.setText(Utils.formatRelativeTime(entity.getCreate()));
                    type.setData(entity.getFunction_name(), R.color.circle_point);
                    content.setText(HttpUtils.getAllContent(detailsModel.getContent()));

                    // An unread notice (is_read 0) gets the unread drawable to the right of its
                    // text; the else branch clears it because rows are reused.
                    if (detailsModel.getIs_read() == 0) {
                        Drawable unread = getResources().getDrawable(R.mipmap.unread_drawable);
                        unread.setBounds(0, 0, unread.getMinimumWidth(), unread.getMinimumHeight());
                        content.setCompoundDrawables(null, null, unread, null);
                    } else {
                        content.setCompoundDrawables(null, null, null, null);
                    }

                    if (TextUtils.isEmpty(detailsModel.getThum())) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                        image.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(), detailsModel.getThum(), image.getWidth(), image.getHeight(), Utils.IMGTYPE.WH)));
                    }

                    // Audio shows only for exist_voice 1, while the vote block shows for any value
                    // other than 0.
                    audio.setVisibility(detailsModel.getExist_voice() == 1 ? View.VISIBLE : View.GONE);
                    vote.setVisibility(detailsModel.getExist_vote() == 0 ? View.GONE : View.VISIBLE);
                }

                @Override
                protected int getViewType(int viewType) {
                    return R.layout.item_xiaonei_index;
                }

            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    try {
                        JSONObject content = new JSONObject(entities.get(position).getParameter());
                        XiaoNeiIndexDetailsModel detailsModel = entities.get(position).getDetailsModel();
                        // The item is marked read locally and its row redrawn before the details
                        // screen opens, so the unread mark is gone on return.
                        if (detailsModel.getIs_read() == 0) {
                            detailsModel.setIs_read(1);
                            adapter.notifyItemChanged(position);
                        }
                        // The details screen gets the noticet value from the parameter JSON;
                        // optInt gives 0 when it is missing.
                        XiaoNeiDetailsActivity_.intent(getActivity()).extra("id", content.optInt("noticet")).start();
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else if (recyclerView != null && recyclerView.getAdapter() != adapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRefresh() {
        // The refresh is posted to run 500 ms later on the layout's queue rather than at once.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                // 2: refresh
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                // 3: load more
                loadData(3);
            }
        });
    }

    /**
     * loadType 3 continues from lastId; any other value restarts at last_id 0 and replaces the
     * list on success. lastId becomes -1 once the server reports no data, which turns load-more
     * off in onAfter.
     */
    public void loadData(final int loadType) {
        //刷新的时候重置last_id， 每次刷新都从0开始请求数据。
        if (loadType != 3) {
            this.lastId = 0;
        }

        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("function_id", "2")
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new NormalCallBack<BaseModel<XiaoNeiIndexModel>>() {

            @Override
            public void onSuccess(BaseModel<XiaoNeiIndexModel> object) {
                handleList(object);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Only a non-empty refreshed list is cached, so a failed or empty refresh keeps
                // the previous cache, and load-more pages are not written here.
                if (loadType != 3 && entities != null && entities.size() > 0) {
                    PrefsUtils.putObject(getActivity(), "xiaonei_list_v5", entities);
                }

                // The indicator that matches the request type is stopped.
                if (loadType == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
                // Load-more stays on until onNoData sets lastId to -1; a refresh resets lastId to
                // 0 and so turns it back on.
                refreshLayout.setLoadMore(lastId != -1);
            }

            @Override
            public void onFail(final ws_ret ret) {
                // A failed refresh empties the list and shows the error state; a failed load-more
                // keeps the rows and shows the message in a snackbar.
                if (loadType != 3) {
                    if (entities != null) {
                        entities.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showSnackbar(recyclerView, ret.getMsg());
                }
            }

            public void handleList(BaseModel<XiaoNeiIndexModel> data) {
                // A refresh clears the old rows before adding the new page, so pages are appended
                // only for load-more.
                if (loadType != 3) {
                    entities.clear();
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }

                List<XiaoNeiIndexModel.XiaoNeiListEntity> list = data.getData().getList();
                for (int index = 0; index < list.size(); index++) {
                    // Entries with no detail are removed and the index stepped back so the next
                    // entry is not skipped. Example: for [A, empty, C], index 1 is removed, index
                    // drops to 0, the loop moves it back to 1, and C is checked.
                    if (TextUtils.isEmpty(list.get(index).getDetail())) {
                        list.remove(index);
                        index--;
                    } else {
                        // The detail string is parsed with the shared Gson into the model that
                        // bindItem and the click handler read.
                        list.get(index).setDetailsModel(OkHttpTask.getInstance().getmGson().fromJson(list.get(index).getDetail(), XiaoNeiIndexDetailsModel.class));
                    }
                }

                entities.addAll(list);
                // The server's last_id is the cursor sent with the next load-more.
                lastId = data.getData().getLast_id();
                setupAdapter();
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                // -1 marks the end of the list, so onAfter keeps load-more off.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                // With no data, a refresh shows the empty state, while a load-more leaves the rows
                // and only redraws.
                if (loadType != 3) {
                    if (entities != null) {
                        entities.clear();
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
    public void receiverEventBus(EventMessage eventMessage) {
        // 101: a notice was published or deleted, 106: a notice was edited
        if ((eventMessage.getCode() == 101 || eventMessage.getCode() == 106) && refreshLayout != null) {
            // setupRefresh sets the listener again and posts another auto refresh.
            setupRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
