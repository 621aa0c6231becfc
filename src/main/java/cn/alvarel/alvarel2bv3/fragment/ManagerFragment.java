/*
 * Shows a list of management menu entries, grouped under section headers, in a RecyclerView. When
 * the activity is created it first shows the menu cached in preferences under "guanli_list_v5",
 * builds the adapter, and schedules an automatic refresh 500 ms later. Pull-to-refresh goes
 * through onRetry, which asks the server for the menu groups. A good response replaces groupList,
 * and buildMenuList flattens it into header rows, each followed by its item rows; the result is
 * cached and shown. onViewCreated runs before onActivityCreated and must, because it creates
 * recyclerWrapper and reads headerMode and marginsFixed, all of which setupRecycler uses.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ManagerMenuAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ManagerGroupModel;
import cn.alvarel.alvarel2bv3.response.ManagerMenuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ManagerFragment extends BaseFragment {
    /**
     * The keyword for the header display mode
     */
    private static final String KEY_HEADER_DISPLAY = "key_header_mode";
    /**
     * The keyword for the margin type
     */
    private static final String KEY_MARGINS_FIXED = "key_margins_fixed";

    /**
     * The subclass sets this to null in onDestroyView, which is why the network callbacks check it
     * before use.
     */
    @ViewById(R.id.manager_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.manager_index_mv)
    MultiStateView multiStateView;

    /**
     * Created in onViewCreated; setupRecycler dereferences it, so it has to exist before
     * onActivityCreated.
     */
    private RecyclerViewWrapper recyclerWrapper;

    /**
     * Stays null until the first setupRecycler; setHeaderMode and setMarginsFixed call into it, so
     * they may only run after the adapter is built.
     */
    private ManagerMenuAdapter menuAdapter;

    /**
     * The current header mode.
     */
    private int headerMode;

    /**
     * Should a margin be placed around header views?
     */
    private boolean marginsFixed;

    /**
     * This list is cleared and refilled in place and never reassigned, so the object passed to the
     * adapter in setupRecycler stays the same one.
     */
    private List<ManagerMenuModel> menuList; // 用于展示的菜单列表

    /**
     * onGroupsLoaded replaces this with the server's group list, and buildMenuList then reads from
     * it.
     */
    private List<ManagerGroupModel.GroupEntity> groupList = new ArrayList<>(); // 用于保存菜单的列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        // Starts in CONTENT so the cached menu is visible at once while the refresh runs.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The cast is unchecked; buildMenuList stores a List<ManagerMenuModel> under this same
        // key. On a first run nothing is stored, and the null becomes an empty list so the adapter
        // always receives a list.
        menuList = (List<ManagerMenuModel>) PrefsUtils.getObject(getActivity(), "guanli_list_v5");
        if (menuList == null) {
            menuList = new ArrayList<>();
        }
        // Builds the adapter from the cached entries before any network data arrives.
        setupRecycler();
        setupRefresh();
    }

    private void setupRefresh() {
        // The refresh is posted 500 ms later, so the listener set below is already in place when
        // autoRefresh runs.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        // Load-more is turned off, so onRefreshLoadMore is left empty.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Every pull-to-refresh reloads the whole menu through onRetry.
                onRetry();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    @Override
    public void onRetry() {
        // Asks the menu endpoint under the "15/" route, sending the header k12av=1.1, and parses
        // the body into BaseModel<ManagerGroupModel>.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "school_public/2b_app_manage_menu")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<ManagerGroupModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ManagerGroupModel> o) {
                        onGroupsLoaded(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // If the view was destroyed before the response came back, refreshLayout
                        // is null and the callback returns early.
                        if (refreshLayout == null) return;
                        refreshLayout.finishRefresh();
                    }


                    @Override
                    public void onFail(ws_ret error) {
                        // Same guard as in onAfter; on failure the cached list stays on screen,
                        // behind the ERROR state.
                        if (multiStateView == null) return;
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void onGroupsLoaded(BaseModel<ManagerGroupModel> data) {
                        if (multiStateView == null) return;
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                        // clear() empties the old group list before the field is pointed at the
                        // new one; menuList is emptied in place so buildMenuList can append from
                        // position 0.
                        groupList.clear();
                        menuList.clear();
                        groupList = data.getData().getGroup();

                        buildMenuList();
                    }
                });
    }

    /**
     * Turns groupList into one flat list. Each detail of each group adds one header row (id 1,
     * header flag true), followed by one row per item (flag false), and every row carries the
     * position of its header as offset. For example, a group with two details holding 3 and 2
     * items gives a header at 0, items 1–3 with offset 0, a header at 4, and items 5–6 with offset
     * 4. With no groups, an empty list is cached and shown.
     */
    private void buildMenuList() {
        if (!groupList.isEmpty()) {
            for (int index0 = 0; index0 < groupList.size(); index0++) {
                for (int index1 = 0; index1 < groupList.get(index0).getDetail().size(); index1++) {
                    // Taken before the header is added, so it is the header's own position; every
                    // row of this section records it.
                    int offset = menuList.size();

                    ManagerGroupModel.GroupEntity.DetailEntity detail = groupList.get(index0).getDetail().get(index1);
                    String groupName;
                    // Builds the header title from the group id. 103 and 104 give grade name +
                    // group name; 105 gives grade + course + group name; 106 gives grade + class
                    // name + the fixed suffix "班主任"; any other id gives just the group name. The
                    // parts are joined with no separator, so grade "G3" and group "Math" give
                    // "G3Math".
                    switch (groupList.get(index0).getGroup_id()){
                        case 103:
                        case 104:
                            groupName = detail.getGrade_name() + groupList.get(index0).getGroup_name();
                            break;
                        case 105:
                            groupName = detail.getGrade_name() + detail.getCourse_name() + groupList.get(index0).getGroup_name();
                            break;
                        case 106:
                            groupName = detail.getGrade_name() + detail.getClass_name() + "班主任";
                            break;
                        case 999:
                            groupName = groupList.get(index0).getGroup_name();
                            break;
                        case 107:
                            groupName = groupList.get(index0).getGroup_name();
                            break;
                        default:
                            groupName = groupList.get(index0).getGroup_name();
                            break;
                    }
                    String grade_name = detail.getGrade_name();
                    String course_name = detail.getCourse_name();
                    String class_name = detail.getClass_name();
                    int course_id = detail.getCourse_id();
                    int class_id = detail.getClass_id();
                    // A header row has item id 1 and empty parameter and url, and uses groupName
                    // both as its title and as its group name.
                    menuList.add(new ManagerMenuModel(1, groupName, true, offset, "",
                            groupList.get(index0).getGroup_id(),
                            detail.getGrade_id(),
                            grade_name,
                            course_name,
                            "",
                            groupName,
                            class_name,
                            course_id,class_id));
                    // A detail with no item list still gets its header; only its item rows are
                    // skipped.
                    if (detail.getItem_list() == null) {
                        continue;
                    }
                    for (int itemIndex = 0; itemIndex < detail.getItem_list().size(); itemIndex++) {
                        // Each item row copies the item's id, name, parameter and url, and shares
                        // the header's offset, groupName and ids.
                        menuList.add(new ManagerMenuModel(
                                detail.getItem_list().get(itemIndex).getItem_id(),
                                detail.getItem_list().get(itemIndex).getItem_name(),
                                false,
                                offset,
                                detail.getItem_list().get(itemIndex).getParameter(),
                                groupList.get(index0).getGroup_id(),
                                detail.getGrade_id(),
                                detail.getGrade_name(),
                                detail.getCourse_name(),
                                detail.getItem_list().get(itemIndex).getUrl(),
                                groupName,
                                class_name,
                                course_id,class_id));
                    }
                }
            }
        }
        // Cached even when empty, so the next launch starts from the latest server result.
        PrefsUtils.putObject(getActivity(), "guanli_list_v5", menuList);
        // After the first build the adapter already exists, so this normally just calls
        // notifyDataSetChanged.
        setupRecycler();
    }

    private void setupRecycler() {
        // The adapter is (re)built if none has been made yet, or if the RecyclerView has lost its
        // adapter; otherwise only a change notification is sent.
        if (menuAdapter == null || recyclerWrapper.recyclerView.getAdapter() == null) {
            recyclerWrapper.setLayoutManager(new LayoutManager(getActivity()));
            recyclerWrapper.recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
            // The adapter is made with headerMode and marginsFixed as read in onViewCreated, and
            // the two calls below then override both values. setMarginsFixed and setHeaderMode
            // call into menuAdapter, so they must come after this line.
            menuAdapter = new ManagerMenuAdapter(getActivity(), headerMode, menuList);
            menuAdapter.setFullSpanHeaders(marginsFixed);
            menuAdapter.setSpanCount(headerMode);
            setMarginsFixed(false);
            // Sets the low mode bits to 1 but keeps the 0x08 and 0x10 bits, so a previous mode of
            // 0x1A becomes 0x19.
            setHeaderMode(1);
            recyclerWrapper.setAdapter(menuAdapter);
        } else
            menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores header mode and margin setting from saved state, and falls back to resource
        // defaults for keys that are missing.
        if (savedInstanceState != null) {
            headerMode = savedInstanceState.getInt(KEY_HEADER_DISPLAY,
                    getResources().getInteger(R.integer.default_header_display));
            marginsFixed = savedInstanceState.getBoolean(KEY_MARGINS_FIXED,
                    getResources().getBoolean(R.bool.default_margins_fixed));
        } else {
            headerMode = getResources().getInteger(R.integer.default_header_display);
            marginsFixed = getResources().getBoolean(R.bool.default_margins_fixed);
        }
        // Initialise the RecyclerView
        this.recyclerWrapper = new RecyclerViewWrapper(view);
    }

    public void setHeaderMode(int mode) {
        // keep the 0x08 and 0x10 flags of the current mode
        headerMode = mode | (headerMode & 8) |
                (headerMode & 0x10);
        menuAdapter.setSpanCount(headerMode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and read back in onViewCreated.
        outState.putInt(KEY_HEADER_DISPLAY, headerMode);
        outState.putBoolean(KEY_MARGINS_FIXED, marginsFixed);
    }

    public void setMarginsFixed(boolean fixed) {
        marginsFixed = fixed;
        // Needs menuAdapter to be non-null.
        menuAdapter.setFullSpanHeaders(fixed);
    }

    /**
     * Holds the view with id recycler_view from the fragment's root; setupRecycler also reads
     * recyclerView directly, both to check its adapter and to add the divider decoration.
     */
    private static class RecyclerViewWrapper {

        private final RecyclerView recyclerView;

        public RecyclerViewWrapper(View v) {
            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        }

        public void setLayoutManager(LayoutManager layoutManager) {
            this.recyclerView.setLayoutManager(layoutManager);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            this.recyclerView.setAdapter(adapter);
        }
    }
}
