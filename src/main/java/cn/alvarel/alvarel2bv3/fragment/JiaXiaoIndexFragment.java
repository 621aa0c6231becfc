/*
 * Shows a pull-to-refresh, paged list of home–school notices, first from a cached list and then
 * from the server. onActivityCreated restores the cache, builds the adapter and schedules an
 * automatic refresh. Refresh and load-more both go through loadData, which pages by lastId and
 * passes each result through handleList into the shared entities list that the adapter reads. Each
 * item's JSON detail string is parsed into a details model before it is shown, and a lastId of -1
 * means no further pages exist. EventBus messages either start a refresh again or patch the
 * comment and like counts of one item matched by its noticep id.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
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
 * 功能：  学校首页家校沟通动态界面
 */
@EFragment(R.layout.jiaxiao_index_layout)
public class JiaXiaoIndexFragment extends BaseFragment {


    /**
     * The three views are filled in by the subclass's view lookup and set back to null when the
     * view is destroyed.
     */
    @ViewById(R.id.jiaxiao_index_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.jiaxiao_index_mv)
    MultiStateView multiStateView;

    @ViewById(R.id.jiaxiao_index_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;
    /**
     * Paging cursor sent as last_id: 0 for a first page, the server's last_id after each success,
     * and -1 once onNoData reports nothing more.
     */
    private int lastId;
    /**
     * Backing list for the adapter; it is replaced by the cached list in onActivityCreated, then
     * cleared or appended to by the request callbacks, and the adapter always reads this field.
     */
    private List<JiaXiaoIndexModel.JiaXiaoListEntity> entities = new ArrayList<>();

    /**
     * Returns the subclass, because that is where the layout is inflated and the view fields are
     * looked up.
     */
    public static JiaXiaoIndexFragment_ newInstance() {
        return new JiaXiaoIndexFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are delivered for the whole
        // fragment lifetime, including while the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_no_jiaxiaogonggao));
        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无家校公告");

        try {
            // A null from the cache becomes an empty list so getItemCount never sees null; the
            // finally block catches nothing, so a throwing read still propagates.
            entities = (List<JiaXiaoIndexModel.JiaXiaoListEntity>) PrefsUtils.getObject(getActivity(), "jiaxiao_list_v5");
        } finally {
            if (entities == null) {
                entities = new ArrayList<>();
            }
        }

        // Cached items are shown at once, before the first network result arrives.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        // The adapter has to exist before the refresh starts, because the callbacks of the refresh
        // notify it.
        setupAdapter();
        setupRefresh();
    }

    /**
     * The first call creates the adapter and attaches it to the RecyclerView; each later call,
     * such as from handleList after a page arrives, only calls notifyDataSetChanged.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return entities.size();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {

                    // The bind reads the details model that handleList attaches from the detail
                    // string, so cached entities need it as well.
                    JiaXiaoIndexModel.JiaXiaoListEntity jiaXiaoListEntity = entities.get(position);

                    TextView name = (TextView) holder.getView(R.id.item_xiaonei_index_name);
                    SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_icon);
                    TextView date = (TextView) holder.getView(R.id.item_xiaonei_index_time);
                    RoundBoundTextView type = (RoundBoundTextView) holder.getView(R.id.item_xiaonei_index_type);

                    TextView content = (TextView) holder.getView(R.id.item_xiaonei_index_body_text);
                    SimpleDraweeView image = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_body_img);
                    LinearLayout audio = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_audio);
                    LinearLayout vote = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_vote);

                    TextView grades = (TextView) holder.getView(R.id.item_jiaxiao_index_buttom_grades);
                    TextView zanCount = (TextView) holder.getView(R.id.item_jiaxiao_index_buttom_zan_count);
                    LinearLayout commentLayout = (LinearLayout) holder.getView(R.id.item_jiaxiao_index_buttom_comment);
                    TextView commentCount = (TextView) holder.getView(R.id.item_jiaxiao_index_buttom_comment_count);
                    View readState = holder.getView(R.id.vRead);


                    name.setText(jiaXiaoListEntity.getTeacher_name());
                    Utils.loadAvatarWithSize(name.getContext(), jiaXiaoListEntity.getTeacher_name(), jiaXiaoListEntity.getSex() + "", icon, jiaXiaoListEntity.getAvatar(), 14);

                    date.setText(Utils.formatRelativeTime(jiaXiaoListEntity.getCreate()));
                    type.setData(jiaXiaoListEntity.getFunction_name(), R.color.circle_point);

                    content.setText(HttpUtils.getAllContent(jiaXiaoListEntity.getDetailsModel().getContent()));

                    // The thumbnail is optional: an empty thumb hides the image; otherwise a URL
                    // sized to the view's current width and height is built.
                    if (TextUtils.isEmpty(jiaXiaoListEntity.getDetailsModel().getThum())) {
                        image.setVisibility(View.GONE);
                    } else {
                        image.setVisibility(View.VISIBLE);
                        image.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(), jiaXiaoListEntity.getDetailsModel().getThum(), image.getWidth(), image.getHeight(), Utils.IMGTYPE.WH)));
                    }

                    // Audio shows only when exist_voice is exactly 1, while the vote block shows
                    // for any nonzero exist_vote; for example, 2 shows the vote but would hide
                    // audio.
                    if (jiaXiaoListEntity.getDetailsModel().getExist_voice() == 1) {
                        audio.setVisibility(View.VISIBLE);
                    } else {
                        audio.setVisibility(View.GONE);
                    }

                    if (jiaXiaoListEntity.getDetailsModel().getExist_vote() == 0) {
                        vote.setVisibility(View.GONE);
                    } else {
                        vote.setVisibility(View.VISIBLE);
                    }

                    grades.setText(jiaXiaoListEntity.getDetailsModel().getObject().toString());


                    zanCount.setText(jiaXiaoListEntity.getDetailsModel().getZan_num() + "");

                    // A negative count such as -1 hides the comment block but keeps its space
                    // (INVISIBLE), so the row layout does not shift.
                    if (jiaXiaoListEntity.getDetailsModel().getComment_num() < 0) {
                        commentLayout.setVisibility(View.INVISIBLE);
                    } else {
                        commentLayout.setVisibility(View.VISIBLE);
                        commentCount.setText(jiaXiaoListEntity.getDetailsModel().getComment_num() + "");

                    }


                    // The unread marker shows for any is_read value other than 1.
                    if (jiaXiaoListEntity.getDetailsModel().getIs_read() == 1) {
                        readState.setVisibility(View.GONE);
                    } else {
                        readState.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected int getViewType(int viewType) {
                    // Every row uses the same item layout, whatever the view type.
                    return R.layout.item_jiaxiao_index;
                }

            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The item's parameter JSON carries the notice id as noticep, which is passed
                    // as "id"; optInt yields 0 when the key is missing, and malformed JSON is only
                    // logged and does not navigate.
                    JSONObject content = null;
                    try {
                        content = new JSONObject(entities.get(position).getParameter());
                        JiaXiaoDetailsActivity_.intent(getActivity()).extra("id", content.optInt("noticep")).start();
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                }
            });
            // The layout manager and adapter are attached only on the first call.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs once from onActivityCreated and again for event code 100; each run sets the listener
     * again and schedules another autoRefresh.
     */
    private void setupRefresh() {


        // The 500 ms delay puts autoRefresh after the layout has been posted rather than during
        // setup.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        // Load-more starts enabled; onAfter turns it off once lastId becomes -1.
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
     * A loadType of 3 means load the next page; any other value, such as 2 from pull-to-refresh,
     * starts again from last_id 0 and replaces the list.
     */
    public void loadData(final int loadType) {

        //刷新的时候重置last_id， 每次刷新都从0开始请求数据。
        if (loadType != 3) {
            this.lastId = 0;
        }

        // Example: a refresh sends last_id "0"; if the reply's last_id is 57, the next load-more
        // sends "57".
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("function_id", "1")
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new NormalCallBack<BaseModel<JiaXiaoIndexModel>>() {

            @Override
            public void onSuccess(BaseModel<JiaXiaoIndexModel> object) {
                handleList(object);
            }

            // Only refreshes write the cache, and only with a non-empty list, so an empty or
            // failed refresh leaves the previous cache in place.
            @Override
            public void onAfter() {
                super.onAfter();
                if (loadType != 3) {
                    if (entities != null && entities.size() > 0) {
                        PrefsUtils.putObject(getActivity(), "jiaxiao_list_v5", entities);
                    }
                }

                // The spinner that gets closed matches the kind of load that started it.
                if (loadType == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }

                // Reads lastId as it stands after this request; onNoData sets -1, which keeps
                // load-more off.
                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }
            }

            @Override
            public void onFail(final ws_ret ret) {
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


            // A refresh clears the list and makes sure the content state is shown; a load-more
            // appends to the current items.
            public void handleList(BaseModel<JiaXiaoIndexModel> data) {

                if (loadType != 3) {
                    entities.clear();
                    if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }

                // Entries with an empty detail are removed in place, and index-- checks again the
                // element that moved into that slot: for [A(empty), B], A is removed at 0, index
                // becomes -1, and the loop increments to 0 and checks B.
                for(int index=0;index< data.getData().getList().size();index++){
                    if(TextUtils.isEmpty(data.getData().getList().get(index).getDetail())){
                        data.getData().getList().remove(index);
                        index--;
                    }else{
                        // The detail string is parsed with the shared Gson instance into the
                        // details model that bindItem reads.
                        data.getData().getList().get(index).setDetailsModel(OkHttpTask.getInstance().getmGson().fromJson(data.getData().getList().get(index).getDetail(),XiaoNeiIndexDetailsModel.class));
                    }
                }

                entities.addAll(data.getData().getList());
                // The new cursor is stored only after the items are appended, ready for the next
                // load-more.
                lastId = data.getData().getLast_id();
                setupAdapter();
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                lastId = -1;
                refreshLayout.setLoadMore(false);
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

    /**
     * Runs on the main thread: code 100 refreshes again; 103 and 104 set the comment or like count
     * of the first item whose noticep equals the bundle's id, then stop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        if (eventMessage.getCode() == 100) {
            // refreshLayout is null while the view is destroyed, so no refresh is scheduled then.
            if (refreshLayout != null) {
                setupRefresh();
            }

        } else if (eventMessage.getCode() == 103) {
            // comment count changed
            try {
                int id = eventMessage.getBundle().getInt("id");
                int count = eventMessage.getBundle().getInt("count");
                for (int i = 0; i < entities.size(); i++) {

                    // Matching uses the same noticep value that a click passes to the details
                    // screen; any exception, such as bad JSON in an earlier item, ends the scan
                    // and leaves the remaining counts unchanged.
                    JSONObject content = new JSONObject(entities.get(i).getParameter());
                    if (content.optInt("noticep") == id) {
                        entities.get(i).getDetailsModel().setComment_num(count);
                        adapter.notifyDataSetChanged();
                        break;

                    }
                }

            } catch (Exception e) {
                // ignored
            }

        } else if (eventMessage.getCode() == 104) {
            // zan count changed
            try {
                int id = eventMessage.getBundle().getInt("id");
                int count = eventMessage.getBundle().getInt("count");
                for (int i = 0; i < entities.size(); i++) {
                    JSONObject content = new JSONObject(entities.get(i).getParameter());
                    if (content.optInt("noticep") == id) {
                        entities.get(i).getDetailsModel().setZan_num(count);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

            } catch (Exception e) {
                // ignored
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus holds no reference to the destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

}
