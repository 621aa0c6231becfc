/*
 * Shows a pull-to-refresh list of class notices for one class and publish type, pages through the
 * server with a last_id cursor, and lets the user open or delete each notice. setupRefresh wires
 * the refresh layout so a pull calls loadNotices(2) and a load-more calls loadNotices(3). The
 * request callback fills items, updates lastId and calls refreshList, which builds the adapter
 * once and afterwards only notifies it. lastId holds the paging state: 0 restarts, a server value
 * continues, and -1, set when the server reports no data, stops further load-more. A successful
 * delete, or a RESULT_OK return from the detail screen, triggers a full refresh.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.GongGaoDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCardListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DeletClassCardDialog;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_gonggao_list)
public class GongGaoListFragment extends Fragment {

    @ViewById(R.id.ketang_list_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.lianxi_index_mv)
    MultiStateView stateView;

    @ViewById(R.id.lianxi_index_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;
    private int publishType;
    /**
     * lastId is the cursor sent as last_id. It is 0 on every reload, then the server's pagination
     * value, and -1 once onNoData fires, which onRefreshLoadMore reads as the end of the list.
     * past is sent only when publishType is not 3.
     */
    private int lastId, past;
    private String classId;
    private int pageOffset = 0;
    private int pageSize = 0;
    /**
     * The adapter and the request callbacks share this list: reloads clear it and load-more
     * appends to it, and each change is followed by refreshList or notifyDataSetChanged.
     */
    private List<ClassCardListModel.ListBean> items = new ArrayList<>();

    /**
     * Returns the underscore subclass rather than this class, because only that subclass inflates
     * the layout and binds the views. onCreate reads the three arguments back under the same keys.
     */
    public static GongGaoListFragment newInstance(String classId, int type, int tag) {
        GongGaoListFragment_ gongGaoListFragment = new GongGaoListFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putInt("publish_type", type);
        bundle.putInt("past", tag);
        gongGaoListFragment.setArguments(bundle);
        return gongGaoListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance, so these reads
        // would throw. A missing class_id leaves classId null, and every request then sends no
        // class_id.
        classId = getArguments().getString("class_id");
        publishType = getArguments().getInt("publish_type");
        past = getArguments().getInt("past");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because the refresh layout and state view are assigned
        // only once the view exists, which happens before onActivityCreated.
        setupRefresh();
        bindEmptyView(refreshLayout, stateView);
        bindErrorView(refreshLayout, stateView);
    }

    /**
     * Turns the empty-state panel into a retry button: a tap returns to the content state and
     * starts a refresh, which calls loadNotices(2) through the listener set in setupRefresh.
     * bindErrorView does the same for the error panel.
     */
    public void bindEmptyView(final MaterialRefreshLayout refresh, final MultiStateView state) {
        LinearLayout emptyRootLayout = (LinearLayout) state.findViewById(R.id.empty_root_layout);
        emptyRootLayout.setClickable(true);
        emptyRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state.setViewState(MultiStateView.ViewState.CONTENT);
                refresh.autoRefresh();
            }
        });
    }

    public void bindErrorView(final MaterialRefreshLayout refresh, final MultiStateView state) {
        LinearLayout errorRootLayout = (LinearLayout) state.findViewById(R.id.error_root_layout);
        errorRootLayout.setClickable(true);
        errorRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state.setViewState(MultiStateView.ViewState.CONTENT);
                refresh.autoRefresh();
            }
        });
    }

    private void autoRefresh() {
        // Starts the first load 500 ms after setup through the refresh listener. It also
        // re-enables load-more, which onRefreshLoadMore and onNoData may have switched off.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
    }

    private void setupRefresh() {

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // The value 2 matters only because it is not 3: loadNotices resets lastId to 0 and
                // treats the response as a full reload. Load-more is switched back on because an
                // earlier end of list may have disabled it.
                loadNotices(2);
                refreshLayout.setLoadMore(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Only onNoData sets -1, so after the server reports no more data, load-more stops
                // here without a request until the next pull-to-refresh resets lastId.
                if (lastId == -1) {
                    ToastUtils.show(recyclerView, "暂无更多数据");
                    materialRefreshLayout.finishRefreshLoadMore();
                    refreshLayout.setLoadMore(false);
                } else {
                    loadNotices(3);
                }
            }
        });
        autoRefresh();
    }

    private void refreshList() {
        // The adapter is created and attached on the first load only. Later loads reuse it and
        // just notify, because it reads items directly.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    final ClassCardListModel.ListBean dataSource = items.get(position);
                    TextView tvUserItemName = (TextView) holder.getView(R.id.tv_user_item_name);
                    final TextView tvDeletBtn = (TextView) holder.getView(R.id.tv_delet_btn);
                    TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                    TextView tvTime = (TextView) holder.getView(R.id.tv_time);
                    TextView className = (TextView) holder.getView(R.id.tv_class_name);
                    SimpleDraweeView sdvHeadView = (SimpleDraweeView) holder.getView(R.id.sdv_head_view);
                    SimpleDraweeView sdvContentImg = (SimpleDraweeView) holder.getView(R.id.sdv_content_img);

                    tvUserItemName.setText(dataSource.getTeacher_name());
                    tvContent.setText(dataSource.getTitle());
                    // Joins the notice's target class names with a middle dot, so ["A", "B"]
                    // becomes "A·B".
                    className.setText(TextUtils.join("·", dataSource.getObject()));

                    Utils.loadAvatar(getActivity(), dataSource.getTeacher_name(), String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getSex()), sdvHeadView, dataSource.getAvatar());

                    String startTime = dataSource.getStart_time();
                    String endTime = dataSource.getEnd_time();
                    // When both times are "0" the notice gets the fixed label. Otherwise both are
                    // parsed as longs and shown as a formatted start-end range.
                    tvTime.setText(startTime.equals("0") && endTime.equals("0") ? "一直显示" : Utils.formatDateTime(Long.valueOf(dataSource.getStart_time())) + "-" + Utils.formatDateTime(Long.valueOf(dataSource.getEnd_time())));

                    // The image is hidden first because holders are recycled: a row without an
                    // image would otherwise keep the picture of the notice last bound to it.
                    sdvContentImg.setVisibility(View.GONE);
                    // The delete button is shown only when power is 1. For any other value it
                    // stays hidden.
                    if (dataSource.getPower() == 1) {
                        tvDeletBtn.setVisibility(View.VISIBLE);
                    } else {
                        tvDeletBtn.setVisibility(View.GONE);
                    }
                    // Only type-2 notices with a picture key show an image. The image is full
                    // screen width and half that height: a 1080 px wide screen gives a 1080×540
                    // view, and the URL requests the image at 1080×540.
                    if (publishType == 2 && !TextUtils.isEmpty(dataSource.getPic_key())) {
                        int W = Utils.getScreenWidth(getActivity());
                        ViewGroup.LayoutParams layoutParams = sdvContentImg.getLayoutParams();
                        layoutParams.width = W;
                        layoutParams.height = W / 2;
                        sdvContentImg.setLayoutParams(layoutParams);
                        String resultPic = Utils.buildImageUrl(getActivity(),
                                        dataSource.getPic_key(),
                                        W,
                                        W / 2,
                                        Utils.IMGTYPE.WH);
                        Utils.loadImage(sdvContentImg, Utils.parseUri(resultPic));
                        sdvContentImg.setVisibility(View.VISIBLE);
                    }

                    tvDeletBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DeletClassCardDialog dialog = new DeletClassCardDialog(getActivity()) {
                                @Override
                                public void onDeleteClassClick() {
                                    super.onDeleteClassClick();
                                    // Removes the notice from the current class only, since
                                    // classId is sent as class_id.
                                    deleteNotice(dataSource.getId() + "", classId);
                                }

                                @Override
                                public void onDeleteAllClick() {
                                    // With no current class, or a notice aimed at a single class,
                                    // delete-all goes straight to the request with an empty class
                                    // ID, which leaves out class_id. A notice aimed at several
                                    // classes, for example three, is confirmed again through
                                    // confirmDelete.
                                    if (TextUtils.isEmpty(classId) || dataSource.getObject().size() == 1){
                                        deleteNotice(dataSource.getId() + "", "");
                                    }else {
                                        confirmDelete(dataSource.getId() + "", "", dataSource.getObject().size());
                                    }

                                }
                            };
                            dialog.show();
                            dialog.setData(classId, publishType, dataSource.getObject().size());
                        }
                    });
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_gonggao_list;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Opens the detail screen with request code 102. onActivityResult matches that
                    // code and reloads the list when the screen returns RESULT_OK.
                    GongGaoDetailActivity_.intent(getActivity())
                            .extra("notice_id", items.get(position).getId())
                            .extra("publish_type", publishType)
                            .extra("class_id", classId)
                            .startForResult(102);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            // Reloads fully through the refresh listener, so changes made on the detail screen
            // appear with paging restarted from the first page.
            refreshLayout.autoRefresh();
        }
    }

    private void deleteNotice(String id, String classId) {
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequest(getActivity(), "28/", "classcard/notice/del");
        // An empty class ID leaves class_id out of the request. The delete-all paths pass an empty
        // ID for exactly this case.
        if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("notice_id", id)
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                onDeleted(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                ToastUtils.show(recyclerView, ws_ret.getMsg());
            }

            public void onDeleted(ws_ret response) {
                // After a successful delete the whole list reloads from the first page; the row is
                // not removed locally.
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Second confirmation for a notice shared by several classes. Both buttons call deleteNotice
     * with the classId argument, which the only caller passes as empty, so either choice sends no
     * class_id.
     */
    private void confirmDelete(String id, String classId, int objectSize) {

        DeletClassCardDialog dialog = new DeletClassCardDialog(getActivity()) {
            @Override
            public void onDeleteClassClick() {
                super.onDeleteClassClick();
                deleteNotice(id, classId);
            }

            @Override
            public void onDeleteAllClick() {
                deleteNotice(id, classId);
            }
        };
        dialog.show();
        dialog.setData(classId, publishType, objectSize);
    }

    /**
     * Loads notices; mode 3 appends the next page after lastId, any other mode reloads from the start.
     */
    public void loadNotices(final int i) {
        // Any mode other than 3 starts from cursor 0, so a pull-to-refresh fetches the first page
        // even after the list has reached its end.
        if (i != 3)
            lastId = 0;

        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "classcard/notice/list");
        if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }

        if (publishType != 3) {
            builder.addParams("past", past + "");
        }

        builder.
                addHeader("k12av", "1.1")
                .addParams("type", publishType + "")
                .addParams("last_id", String.valueOf(lastId))
                .build();
        Gson gson = new GsonBuilder().create();
        AppLogger.logDebug("builder=" + gson.toJson(builder));
        builder
                .execute(new NormalCallBack<BaseModel<ClassCardListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassCardListModel> response) {
                        bindList(response);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        // A failed reload empties the list and shows the error panel, whose tap
                        // handler retries. A failed load-more keeps the rows already shown and
                        // only shows the server message.
                        if (i != 3) {
                            if (items != null)
                                items.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            ToastUtils.show(recyclerView, ws_ret.getMsg());
                        }
                    }

                    public void bindList(BaseModel<ClassCardListModel> response) {
                        // On a reload the old rows are dropped only when the response arrives, so
                        // the previous list stays visible while the request runs.
                        if (i != 3) {
                            items.clear();
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT)
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        if (response.getData() != null && response.getData().getPagenation() != null)
                            lastId = response.getData().getPagenation().getLast_id();
                        // Only a non-empty list is appended; otherwise a toast appears.
                        // refreshList still runs in both cases, so a reload that returns nothing
                        // redraws an empty list.
                        if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() != 0) {
                            items.addAll(response.getData().getList());

                        } else {
                            ToastUtils.show(recyclerView, "暂无数据");
                        }

                        refreshList();

                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        // End of data: -1 blocks further load-more in onRefreshLoadMore, and
                        // load-more is switched off on the layout. On a reload the list is emptied
                        // and the empty panel is offered as a retry.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        if (i != 3) {
                            if (items != null)
                                items.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Stops the spinner that matches this request's mode: the load-more footer
                        // for mode 3, the pull-to-refresh header otherwise.
                        if (i == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }
}
