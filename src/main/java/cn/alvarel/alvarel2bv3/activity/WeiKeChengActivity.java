/*
 * Shows a paged list of WeiKeChengModel entries for one class and course, filtered by a knowledge
 * point chosen from a drop-down popup. After views are bound, initViews reads the intent extras,
 * wires pull-to-refresh and requests the knowledge list, and that request's onAfter asks for the
 * first page of entries. Refresh clears itemList and requests from a null last id. Load-more sends
 * the last id the server returned, and "-1" stops paging. Choosing a knowledge entry moves the
 * highlight, stores knowledgeId and triggers an automatic refresh. Tapping an entry opens
 * ReleaseWeiKeChengActivity_ with absolute image and cover URLs, and an EventBus message with code
 * 100000 closes the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.WeiKeChengModel;
import cn.alvarel.alvarel2bv3.response.WeiKeChengTopModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_weikecheng)
public class WeiKeChengActivity extends BaseActivity {

    @ViewById(R.id.rl_all_knowledge)
    RelativeLayout rootLayout;

    @ViewById(R.id.wkc_itv)
    IconTextView indicatorIcon;

    @ViewById(R.id.wkc_rv_recyclerview)
    RecyclerView recyclerView;

    @ViewById(R.id.wkc_msv)
    MultiStateView stateView;

    @ViewById(R.id.wkc_mrl)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.wkc_rl_title)
    TextView titleView;

    /**
     * Stays null until the first page with a non-null list arrives; code that notifies it checks
     * for null first.
     */
    private BaseAdapter listAdapter;
    /**
     * Rebuilt on every popup opening; it reads topKnowledgeList directly, so flag changes show
     * after a notify.
     */
    private BaseAdapter popupAdapter;
    private PopupWindow popupWindow;
    private String classId;
    private String exerciseId;
    private String number;
    private String title;
    private String courseId;


    /**
     * Pages accumulate here: each successful load appends, and only a refresh clears it.
     */
    private List<WeiKeChengModel.ListEntity> itemList = new ArrayList<>();
    /**
     * Index 0 holds a local entry with id 0 placed before the server's entries; selectKnowledge's
     * fallback depends on index 0 existing.
     */
    private List<WeiKeChengTopModel.ListEntity> topKnowledgeList = new ArrayList<>();
    /**
     * Sent as knowledge_ids; empty until the knowledge list succeeds, after which "0" stands for
     * the prepended entry.
     */
    private String knowledgeId = "";

    /**
     * Paging cursor taken from the latest response; loadList's parameter shadows it, so the
     * response writes it through WeiKeChengActivity.this.
     */
    private String lastId = "0";

    private String imageBaseUrl;

    @AfterViews
    public void initViews() {
        // Registered here and unregistered in onDestroy, so messages arrive only while this
        // activity exists.
        EventBus.getDefault().register(this);
        imageBaseUrl = Utils.getFileBaseUrl(this);
        setupTitle();
        // Must come before loadTopKnowledge, because both requests send the classId and courseId
        // read here.
        readIntentExtras();
        setupRefresh();
        loadTopKnowledge();
        // Turns on pull-up loading so onRefreshLoadMore can fire.
        refreshLayout.setLoadMore(true);
    }

    private void setupTitle() {
        setCenterTitle("微课程");
        setRightIcon(null);
    }

    private void readIntentExtras() {
        classId = getIntent().getStringExtra("class_id");
        exerciseId = getIntent().getStringExtra("exercise_id");
        number = getIntent().getStringExtra("number");

        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("course_id");
    }

    private void setupRefresh() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Clearing first matters because onSuccess appends; without it a refresh would
                // repeat rows.
                itemList.clear();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                // A null last id asks the server for the first page.
                loadList(null, knowledgeId);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // "-1" as last id means the server has no further pages
                if (lastId.equals("-1")) {
                    showMessage(rootLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    loadList(lastId, knowledgeId);
                }
            }

        });
    }

    private void selectKnowledge(String knowledge_id) {
        if (TextUtils.isEmpty(knowledge_id)) {
            // Falls back to entry 0, so an empty argument with an empty topKnowledgeList would
            // throw on get(0).
            knowledgeId = String.valueOf(topKnowledgeList.get(0).getKnowledge_id());
        } else knowledgeId = knowledge_id;

        // autoRefresh fires the onRefresh listener, which clears the list and reloads with the new
        // knowledgeId; it runs 500 ms later, after the click handler has dismissed the popup.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
    }

    public void toggle_top(View view) {
        // The popup's dismiss listener sets the indicator back down.
        indicatorIcon.setText(R.string.icon_indicator_up);
        showTopPopup();
    }


    private void showTopPopup() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popwindow_wkc, null);
        // The true argument makes the popup focusable; together with the background drawable set
        // below, a touch outside dismisses it.
        popupWindow = new PopupWindow(
                contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alpha_bg));
        // A fresh PopupWindow is built on every call and anchored below rootLayout.
        popupWindow.showAsDropDown(rootLayout);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                indicatorIcon.setText(R.string.icon_indicator_down);
            }
        });

        setupPopupList(contentView);


    }

    public void loadTopKnowledge() {
        RequestFactory.createRoutedRequestNoConvert(WeiKeChengActivity.this, "31/", "weike/knowledge")
                .with(WeiKeChengActivity.this)
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<WeiKeChengTopModel>>() {

                    @Override
                    public void onSuccess(BaseModel<WeiKeChengTopModel> data) {
                        // Placed before the server's entries, so the popup always starts with it
                        // and its id 0 becomes the default filter "0".
                        WeiKeChengTopModel.ListEntity defaultEntity = new WeiKeChengTopModel.ListEntity();
                        defaultEntity.setKnowledge_name("全部知识点");
                        defaultEntity.setKnowledge_id(0);

                        topKnowledgeList.add(defaultEntity);
                        topKnowledgeList.addAll(data.getData().getList());
                        // Highlights entry 0: every flag is set true, then index 0 is set false.
                        updateSelection(true);

                        knowledgeId = String.valueOf(topKnowledgeList.get(0).getKnowledge_id());
                        titleView.setText(topKnowledgeList.get(0).getKnowledge_name());
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // topKnowledgeList stays empty here, so a later selectKnowledge call with
                        // an empty id would fail on get(0).
                        showMessage(rootLayout, "头列表为空");
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // With no server entries the popup holds only this entry, flagged false so
                        // it shows as selected; knowledgeId is left as it was.
                        WeiKeChengTopModel.ListEntity defaultEntity = new WeiKeChengTopModel.ListEntity();
                        defaultEntity.setKnowledge_name("全部知识点");
                        defaultEntity.setKnowledge_id(0);
                        defaultEntity.setIs_Selected(false);

                        topKnowledgeList.add(defaultEntity);
                        titleView.setText(topKnowledgeList.get(0).getKnowledge_name());
                    }

                    @Override
                    public void onAfter() {
                        // Requests the first page with knowledgeId as it stands when this runs:
                        // "0" once onSuccess has set it, otherwise its earlier value.
                        loadList(null, knowledgeId);
                    }
                });
    }

    // is_Selected == false marks the highlighted entry; true hides its check mark
    private void updateSelection(boolean selected) {
        // true resets every flag and highlights entry 0; false resets every flag and highlights
        // none, leaving the caller to pick one. Example: entries with ids [0, 5, 7] and true give
        // flags [false, true, true].
        if (selected) {
            for (int i = 0; i < topKnowledgeList.size(); i++) {
                topKnowledgeList.get(i).setIs_Selected(true);
            }
            topKnowledgeList.get(0).setIs_Selected(false);
        } else {
            for (int i = 0; i < topKnowledgeList.size(); i++) {
                topKnowledgeList.get(i).setIs_Selected(true);
            }
        }
    }

    private void setupPopupList(View contentView) {
        RecyclerView popRv = (RecyclerView) contentView.findViewById(R.id.wkc_pop_rv);
        popupAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView pop_tv = (TextView) holder.getView(R.id.wkc_pop_rv_title);
                IconTextView wkc_selected = (IconTextView) holder.getView(R.id.wkc_pop_rv_selected);

                pop_tv.setText(topKnowledgeList.get(position).getKnowledge_name());
                // Inverted flag: true means not chosen, so the check mark hides and the normal
                // font colour applies.
                if (topKnowledgeList.get(position).is_Selected()) {
                    wkc_selected.setVisibility(View.GONE);
                    pop_tv.setTextColor(getResources().getColor(R.color.font_color));
                } else {
                    wkc_selected.setVisibility(View.VISIBLE);
                    pop_tv.setTextColor(getResources().getColor(R.color._f04040));
                }
            }

            @Override
            public int getItemCount() {
                return topKnowledgeList.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_wkc_poprv;
            }
        };

        popupAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Example: entries with ids [0, 5, 7] and a tap on index 2 leave flags [true,
                // true, false] and knowledgeId "7".
                updateSelection(false);
                topKnowledgeList.get(i).setIs_Selected(false);
                popupAdapter.notifyDataSetChanged();
                knowledgeId = String.valueOf(topKnowledgeList.get(i).getKnowledge_id());
                // The id is non-empty here, so selectKnowledge skips its fallback and only
                // schedules the refresh.
                selectKnowledge(knowledgeId);
                popupWindow.dismiss();
                titleView.setText(topKnowledgeList.get(i).getKnowledge_name());
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list size itself to its rows inside the WRAP_CONTENT popup.
        layoutManager.setAutoMeasureEnabled(true);

        popRv.setLayoutManager(layoutManager);
        popRv.setAdapter(popupAdapter);

    }

    /**
     * Passing null as lastId requests the first page; per_page is fixed at 10.
     */
    public void loadList(String lastId, String knowledge_id) {
        RequestFactory.createRoutedRequestNoConvert(WeiKeChengActivity.this, "31/", "weike/list")
                .with(WeiKeChengActivity.this)
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("last_id", lastId)
                .addParams("per_page", "10")
                .addParams("knowledge_ids", knowledge_id)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<WeiKeChengModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeChengModel> data) {
                        // Both indicators stop because this handler serves refresh and load-more
                        // alike.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();

                        // A null list leaves itemList untouched and only shows a toast; lastId is
                        // still updated below.
                        if (data.getData().getList() != null) {
                            itemList.addAll(data.getData().getList());
                            if (listAdapter == null) {
                                // The adapter and its layout manager are created on the first page
                                // with a non-null list; later pages only notify.
                                setupList();
                            } else {
                                listAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(WeiKeChengActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                        // Stored as text: a server last_id of 42 becomes "42" and is sent on the
                        // next load-more, while -1 becomes "-1" and stops paging without a
                        // request.
                        WeiKeChengActivity.this.lastId = String.valueOf(data.getData().getLast_id());

                        // Content state is set even when this page's list was null.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onAfter() {
                        // Stops both indicators on the paths that reach onAfter, including fail
                        // and no-data, which do not stop them themselves.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                });
    }

    private void setupList() {
        listAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.item_wkc_iv);
                LinearLayout meLayout = (LinearLayout) holder.getView(R.id.item_me_ll);
                TextView titleView = (TextView) holder.getView(R.id.item_wkc_title);
                TextView knowledgeView = (TextView) holder.getView(R.id.item_wkc_knowledge);
                TextView teacherView = (TextView) holder.getView(R.id.item_wkc_teacher_name);
                TextView timeView = (TextView) holder.getView(R.id.item_wkc_time);

                // Relative image paths are served from the file server
                if (itemList.get(position).getImage().startsWith("http")) {
                    imageView.setImageURI(Utils.parseUri(itemList.get(position).getImage()));
                } else {
                    // Example: an image value "a/b.png" loads from imageBaseUrl followed by
                    // "a/b.png".
                    imageView.setImageURI(Utils.parseUri(imageBaseUrl + itemList.get(position).getImage()));
                }

                // Only is_myself equal to 1 shows the item_me_ll block; both branches set
                // visibility, so recycled rows never keep a stale state.
                if (itemList.get(position).getIs_myself() == 1) {
                    meLayout.setVisibility(View.VISIBLE);
                } else meLayout.setVisibility(View.GONE);


                titleView.setText(itemList.get(position).getRemark());

                // Hidden for an empty knowledge value so a recycled row does not keep an earlier
                // entry's label.
                if (TextUtils.isEmpty(itemList.get(position).getKnowledge())) {
                    knowledgeView.setVisibility(View.GONE);
                } else {
                    knowledgeView.setVisibility(View.VISIBLE);
                    knowledgeView.setText("知识点：" + itemList.get(position).getKnowledge());
                }
                teacherView.setText(itemList.get(position).getTeacher_name());
                timeView.setText(Utils.formatDateTime(itemList.get(position).getCreated()));
            }

            @Override
            public int getItemCount() {
                return itemList.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_weikecheng_rv;
            }
        };

        listAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Image and cover follow the same rule as bindItem: values starting with "http"
                // pass unchanged, others get imageBaseUrl in front.
                String full_image = "";
                String full_cover = "";

                if (itemList.get(i).getImage().startsWith("http")) {
                    full_image = itemList.get(i).getImage();
                } else full_image = imageBaseUrl + itemList.get(i).getImage();

                if (itemList.get(i).getCover().startsWith("http")) {
                    full_cover = itemList.get(i).getCover();
                } else full_cover = imageBaseUrl + itemList.get(i).getCover();


                // Sends the entry's ids and texts, the extras read in readIntentExtras, from_type
                // 1, and the uuid forwarded from this activity's own intent.
                ReleaseWeiKeChengActivity_.intent(WeiKeChengActivity.this)
                        .extra("weike_id", itemList.get(i).getWeike_id())
                        .extra("weike_uuid", itemList.get(i).getWeike_uuid())
                        .extra("exercise_id", exerciseId)
                        .extra("number", number)
                        .extra("class_id", classId)
                        .extra("image", full_image)
                        .extra("cover", full_cover)
                        .extra("remark", itemList.get(i).getRemark())
                        .extra("title", title)
                        .extra("from_type", 1)
                        .extra("uuid", getIntent().getStringExtra("uuid"))
                        .start();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(listAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Only code 100000 closes the screen; every other code is ignored, and the MAIN thread
        // mode means finish runs on the UI thread.
        switch (message.getCode()) {
            case 100000:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
