/*
 * Shows a teacher's home screen. About 500 ms after the activity is created, a pull-to-refresh
 * layout fetches a menu model from the server and fills two views from it. On success the state
 * view switches to content, the whole model is kept in teaMenu, the expandable list gets the main
 * menu entries and a one-row grid gets the top menu entries. On failure the state view shows its
 * error state. Tapping a grid cell opens a publishing screen picked by the cell's name, and one
 * cell first shows a popup whose variant depends on the user's group ids.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.SportPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkNewAcitivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.TeachMenuAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.SelectPopup;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.widget.AnimLayout;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_teach_index)
public class TeaIndexFragment extends BaseFragment {

    @ViewById(R.id.teach_refreshlayout)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.index_teach_mv)
    MultiStateView multiStateView;

    @ViewById(R.id.expand_listview)
    ExpandableListView expandListView;

    @ViewById(R.id.new_grid)
    RecyclerView newGrid;

    private TeachMenuAdapter menuAdapter;//所有功能菜单的Adapter

    private SelectPopup selectPopup;

    /**
     * Each successful load replaces this list with the model's menu list rather than appending to
     * it.
     */
    private List<TeaMenuModel.MenuEntity> menuList = new ArrayList<>();//菜单列表

    /**
     * Its size also sets the grid's column count, so all top entries sit in one row.
     */
    private List<TeaMenuModel.TopMenuEntity> topMenuList = new ArrayList<>();

    /**
     * Keeps the last loaded model whole, because the new-work screen receives all of it as its
     * "model" extra.
     */
    private TeaMenuModel teaMenu = new TeaMenuModel();//返回的整体数据

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The base class gets the refresh layout and state view for both the error and the empty
        // state before any request starts.
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);

        initRefresh();
    }

    private void initRefresh() {
        // The first load is not called directly: after 500 ms autoRefresh starts the spinner and
        // fires the listener set below, which calls onRetry. The listener is set in this same
        // call, so it is already in place when the delayed run happens.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more is off, which is why onRefreshLoadMore is left empty.
        refreshLayout.setLoadMore(false);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onRetry();
            }
        });
    }

    /**
     * 强制刷新
     */
    @Override
    public void onRetry() {

        // Builds the request from a route prefix and a path, adds a version header and parses the
        // body as BaseModel<TeaMenuModel>.
        RequestFactory.createRoutedRequestNoConvert(getActivity(),
                "15/",
                "school_public/2b_app_teach_menu")
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<TeaMenuModel>>() {
            @Override
            public void onSuccess(BaseModel<TeaMenuModel> baseRsp) {
                onMenuLoaded(baseRsp);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // TeaIndexFragment_ sets the view fields to null when the view is destroyed, so a
                // response that arrives later must stop here.
                if (refreshLayout == null) return;
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail(ws_ret wsRet) {
                if (multiStateView == null) return;
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void onMenuLoaded(BaseModel<TeaMenuModel> response) {
                if (multiStateView == null) return;
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                // teaMenu keeps the whole model, while the two fields below hold only its menu and
                // top menu parts.
                teaMenu = response.getData();

                menuList.clear();
                menuList = response.getData()
                        .getMenu();

                topMenuList = response.getData()
                        .getTop_menu();

                // Each part is bound only when it has entries.
                if (!menuList.isEmpty()) {
                    refreshMenuList();
                }

                if (!topMenuList.isEmpty()) {
                    initTopMenu();
                }
            }
        });
    }

    private void initTopMenu() {
        int menuCount = topMenuList.size();
        // One column per top entry: with three entries the grid has three columns and a single
        // row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), menuCount);
        newGrid.setLayoutManager(layoutManager);
        newGrid.setHasFixedSize(true);

        final BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder viewHolder, int position) {
                TextView textView = (TextView) viewHolder.getView(R.id.topmenu_name);
                IconTextView iconTextView = (IconTextView) viewHolder.getView(R.id.topmenu_icon);

                String str = topMenuList.get(position).getName();
                textView.setText(str);
                // The icon is chosen by an exact match on the name; for any other name this method
                // sets no icon text.
                if (str.equals("新活动")) {

                    iconTextView.setText(getResources().getString(R.string.icon_menu_new_act));
                } else if (str.equals("新练习")) {
                    iconTextView.setText(getResources().getString(R.string.icon_menu_new_exercise));
                } else if (str.equals("新作业")) {
                    iconTextView.setText(getResources().getString(R.string.icon_menu_new_work));
                }
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_teach_topmenu;
            }

            @Override
            public int getItemCount() {
                return topMenuList.size();
            }
        };

        baseAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicks dispatch on the same name labels as the icons. "新练习" opens the exercise
                // screen with group_id "102" and type 0, and "新作业" passes the whole teaMenu model.
                if ("新活动".equals(topMenuList.get(position).getName())) {
                    showPublishPopup();
                } else if ("新练习".equals(topMenuList.get(position).getName())) {
                    LianxiPublishActivity_.intentBuilder(getActivity())
                            .extra("group_id", "102")
                            .extra("type", 0).start();
                } else if ("新作业".equals(topMenuList.get(position).getName())) {
                    WorkNewAcitivity_.intentBuilder(getActivity()).extra("model", teaMenu).start();
                }
            }
        });

        newGrid.setAdapter(baseAdapter);
    }

    /**
     * The popup is built once on first use and then reused. It stays null when the user has
     * neither matching group id, and in that case the tap does nothing.
     */
    private void showPublishPopup() {
        if (selectPopup == null) {
            initSelectPopup();
        }

        if (selectPopup == null) return;

        selectPopup.setCallback(new SelectPopup.PopupListener() {
            @Override
            public void onCallbackStart() {
                // Taps are ignored while the popup is already exiting. The publish screen opens
                // only when the exit animation ends: type 2 from the start callback, type 1 from
                // the end callback.
                if (selectPopup.isExiting()) return;

                selectPopup.dismiss(new SelectPopup.PopupActionListener() {
                    @Override
                    public void onExitStart() {
                    }

                    @Override
                    public void onExitEnd() {
                        SportPublishActivity_.intent(getActivity()).extra("type", 2).start();
                    }
                });
            }

            @Override
            public void onCallbackEnd() {
                if (selectPopup.isExiting()) return;

                selectPopup.dismiss(new SelectPopup.PopupActionListener() {
                    @Override
                    public void onExitStart() {
                    }

                    @Override
                    public void onExitEnd() {
                        SportPublishActivity_.intent(getActivity()).extra("type", 1).start();
                    }
                });
            }
        })
                .animateIn(true);

        selectPopup.show();
    }

    private void initSelectPopup() {
        UserInfo userInfo = Utils.getUserInfo(getActivity());
        // Picks the popup variant from the user's group ids. Ids 106 and 102 together give ALL,
        // 106 alone gives DEIYU and 102 alone gives XUEKE. With neither id, or with an empty or
        // null group list, selectPopup stays null. Example: ids [102, 5] give XUEKE.
        List<UserInfo.DetailsEntity.GroupEntity> groups = userInfo.getDetails().getGroup();
        if (groups != null && groups.size() > 0) {

            Boolean isDEYU = false;
            Boolean isXUEKE = false;

            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroup_id() == 106) {
                    isDEYU = true;
                } else if (groups.get(i).getGroup_id() == 102) {
                    isXUEKE = true;
                }
            }

            if (isDEYU && isXUEKE) {
                selectPopup = SelectPopup.create(getActivity(), AnimLayout.TYPE.ALL);
            } else if (isDEYU) {
                selectPopup = SelectPopup.create(getActivity(), AnimLayout.TYPE.DEIYU);
            } else if (isXUEKE) {
                selectPopup = SelectPopup.create(getActivity(), AnimLayout.TYPE.XUEKE);
            }

        }
    }

    /**
     * 刷新菜单
     */
    private void refreshMenuList() {
        // The first successful load creates the adapter and attaches it to the list. Later loads
        // pass the new list to the same adapter through setMenus.
        if (menuAdapter == null) {
            menuAdapter = new TeachMenuAdapter(getActivity(), menuList);
            expandListView.setAdapter(menuAdapter);
        } else {
            AppLogger.logDebug("mAdapter mTeaMenuList = " + menuList.size());
            menuAdapter.setMenus(menuList);
        }
    }


}
