/*
 * Shows a management menu as a vertical list, first from a copy cached in preferences and then
 * from the server. onActivityCreated loads the cache, sets the title, builds the adapter and
 * schedules an automatic refresh 500 ms later, whose listener calls loadMenu. A successful
 * response replaces menuList, writes it back under the same cache key and refreshes the adapter. A
 * failure shows the error state and a toast with the response message. Tapping a row opens a
 * screen chosen by that row's function id.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ElectronBoardActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.QingJiaTongJiActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.IndexMenuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_feature)
public class TeachManageFragment extends BaseFragment {
    public static final String TAG = "TeachManageFragment";

    /**
     * Returns the subclass, because only it binds the view fields. The arguments Bundle is empty.
     */
    public static TeachManageFragment_ newInstance() {
        TeachManageFragment_ fragment = new TeachManageFragment_();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.mNavigationRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.rlvXueYeMenu)
    RecyclerView menuRecycler;
    @ViewById(R.id.index_top_add)
    IconTextView addIcon;
    @ViewById(R.id.index_top_title)
    TextView titleText;

    private BaseAdapter menuAdapter;// 功能菜单的Adapter
    /**
     * Null until onActivityCreated and never null after it, because a missing cache gives an empty
     * list. Each load replaces the reference instead of changing the old list.
     */
    private List<IndexMenuModel.MenuBean> menuList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);

        // Read under "manage_list_v5", the same key onMenuLoaded writes, so the list shown at
        // start is the last one loaded successfully.
        menuList = (List<IndexMenuModel.MenuBean>) PrefsUtils.getObject(getActivity(), "manage_list_v5");
        if(menuList == null){
            menuList = new ArrayList<>();
        }
        titleText.setText(getResources().getString(R.string.index_manage));
        // INVISIBLE rather than GONE, so the icon still takes its space in the header.
        addIcon.setVisibility(View.INVISIBLE);
        initAdapter();
        initRefresh();
    }

    private void initRefresh() {

        // The listener is set later in this same call, so it is in place when autoRefresh fires
        // after 500 ms and calls loadMenu.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadMenu();
            }
        });
    }

    private void loadMenu() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "/mockjsdata/", "school_public/2b_app_manage_menu_v5_1")
                .with(this)
                .addHeader("k12av", "1.1").build()
                .execute(new NormalCallBack<BaseModel<IndexMenuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<IndexMenuModel> o) {
                        onMenuLoaded(o);
                    }

                    @Override
                    public void onAfter() {
                        // Stops the spinner and keeps load-more off after the request ends.
                        super.onAfter();
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadMore(false);
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        refreshLayout.finishRefresh();
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        ToastUtils.show(menuRecycler, error.getMsg());
                    }
                });
    }

    private void onMenuLoaded(BaseModel<IndexMenuModel> response) {
        // The state is changed only when it is not already content.
        if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        // The new list is saved as the cache for the next start before the adapter is refreshed.
        menuList = response.getData().getMenu();
        PrefsUtils.putObject(getActivity(), "manage_list_v5", menuList);
        //拿到数据刷新菜单
        initAdapter();
    }


    private void initAdapter() {
        if (menuAdapter == null) {
            menuAdapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder baseViewHolder, int i) {
                    IconTextView iconTextView = (IconTextView) baseViewHolder.getView(R.id.menu_icon);
                    TextView textView = (TextView) baseViewHolder.getView(R.id.menu_name);
                    View divider = baseViewHolder.getView(R.id.divider);
                    // Both the icon glyph and its colour come from Utils by function id. Only id
                    // 32 makes the divider visible; every other row hides it with GONE.
                    int functionID = menuList.get(i).getFunction_id();
                    iconTextView.setText(Utils.getIconLabel(getActivity(), functionID));
                    iconTextView.setTextColor(getActivity().getResources().getColor(Utils.getIconColor(functionID)));

                    switch (String.valueOf(functionID)) {
                        case "32":
                            divider.setVisibility(View.VISIBLE);
                            break;
                        default:
                            divider.setVisibility(View.GONE);
                            break;
                    }

                    textView.setText(menuList.get(i).getName());

                }

                @Override
                public int getViewType(int i) {
                    return R.layout.item_feature_index;
                }

                @Override
                public int getItemCount() {
                    return menuList.size();
                }
            };

            menuAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    onMenuClick(i);
                }
            });
            menuRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            menuRecycler.setHasFixedSize(true);
            menuRecycler.setAdapter(menuAdapter);
        } else {
            // The adapter reads the menuList field on every bind and count, so after the field is
            // replaced a notify is enough to show the new list.
            menuAdapter.notifyDataSetChanged();
        }

    }

    private void onMenuClick(int position) {
        // Dispatches on the id as a string. 20 opens the evaluation screen with type "4", 28
        // builds its intent from the fragment itself, 43 opens the board screen, and any other id
        // does nothing.
        switch (String.valueOf(menuList.get(position).getFunction_id())) {
            case "20"://评价管理
                PingJiaIndexActivity_.intent(getActivity()).extra("type", "4").start();
                break;
            case "28"://请假统计
                QingJiaTongJiActivity_.intentBuilder(TeachManageFragment.this).start();
                break;
            case "43"://电子班牌
                ElectronBoardActivity_.intentBuilder(getActivity()).start();
                break;
            default:
                break;
        }
    }

}
