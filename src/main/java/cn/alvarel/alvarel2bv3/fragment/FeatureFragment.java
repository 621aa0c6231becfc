/*
 * Builds the teaching-function menu screen: a pull-to-refresh list of menu entries, each of which
 * opens a feature screen when tapped. On activity creation it wires the error and empty states,
 * hides the add button and attaches an adapter over an empty list. It then schedules an automatic
 * refresh. Each refresh fires two independent requests. The menu request's groups are flattened
 * into menuItems, with the first entry of each group flagged as a header. The grade-class request
 * stores its payload in gradeClassModel. openFunction reads both: it maps an entry's function id
 * to an activity, and id 21 depends on the grade-class data loaded earlier.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.AnnouncementListActivity_;
import cn.alvarel.alvarel2bv3.activity.CeYanActivity_;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoXueCenterActivity_;
import cn.alvarel.alvarel2bv3.activity.GradeClassActivity_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoShiActivity_;
import cn.alvarel.alvarel2bv3.activity.KeChengBiaoActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangLianXiActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangRecordActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangFenxiActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiEnterActivity_;
import cn.alvarel.alvarel2bv3.activity.LianXiEntranceActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.StuQingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanXiTongActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.FeatureMenuModel;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshListener;
import com.cjj.MaterialRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_feature)
public class FeatureFragment extends BaseFragment {

    public static final String TAG = "FeatureFragment";

    @ViewById(R.id.mNavigationRefresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;

    @ViewById(R.id.rlvXueYeMenu)
    RecyclerView menuRecyclerView;

    @ViewById(R.id.index_top_add)
    IconTextView addButton;

    @ViewById(R.id.index_top_title)
    TextView titleView;

    private BaseAdapter adapter;
    /**
     * Flat list shared by the adapter and openFunction; adapter positions index straight into it,
     * so it must only be replaced or refilled before notifying the adapter.
     */
    private List<FeatureMenuModel.MenuBean.ListBean> menuItems;

    /**
     * Replaced by each successful grade-class response; a failed or empty response keeps whatever
     * model was there before.
     */
    private GradeClassModel gradeClassModel;

    /**
     * Returns the generated FeatureFragment_ subclass with an empty argument Bundle, so callers
     * never instantiate this class directly.
     */
    public static FeatureFragment_ newInstance() {
        FeatureFragment_ featureFragment = new FeatureFragment_();
        Bundle args = new Bundle();
        featureFragment.setArguments(args);
        return featureFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the refresh layout and state view to the base class for its error and empty retry
        // handling.
        setErrorRetryWithRefresh(refreshLayout, multiStateView);
        setEmptyRetryWithRefresh(refreshLayout, multiStateView);
        // Only creates the list when absent, so a second onActivityCreated on the same instance
        // keeps the loaded entries.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        }
        // Starts from an empty model so case 21 in openFunction can call getList before the
        // grade-class request has answered.
        gradeClassModel = new GradeClassModel();
        titleView.setText(getResources().getString(R.string.index_feature));
        addButton.setVisibility(View.INVISIBLE);
        // The adapter is attached while the list is still empty; later calls to setupAdapter only
        // notify it.
        setupAdapter();
        setupRefresh();
    }

    private void setupRefresh() {
        // autoRefresh fires 500 ms later, after the listener below has been registered
        // synchronously, so the automatic refresh does reach loadFeatureMenu and loadGradeClasses.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        },500);
        // Load-more is off; the list is only reloaded by pulling to refresh.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Both requests run in parallel and their responses may arrive in either order;
                // only the menu request controls the refresh animation and view state.
                loadFeatureMenu();
                loadGradeClasses();
            }
        });
    }

    private void loadGradeClasses() {
        // Unlike the menu request, this one passes an empty second argument; both send the same
        // k12av header.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "", "school_public/grade_class_power_merge")
                .with(FeatureFragment.this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<GradeClassModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeClassModel> data) {
                        // Only stores the model; nothing is redrawn, because the data is read only
                        // when item 21 is tapped.
                        gradeClassModel = data.getData();
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        
                    }
                });
    }

    private void loadFeatureMenu() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "/mockjsdata/", "school_public/2b_app_teach_menu_v5_1")
                .with(FeatureFragment.this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<FeatureMenuModel>>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops the refresh animation and re-disables load-more in the completion
                        // callback.
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadMore(false);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        refreshLayout.finishRefresh();
                        // Shows the error view and a toast with the server message, anchored to
                        // the menu list.
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        ToastUtils.show(menuRecyclerView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {

                    }

                    @Override
                    public void onSuccess(BaseModel<FeatureMenuModel> data) {
                        // Switches to the content view only when another state is showing, for
                        // example after an earlier error.
                        if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        List<FeatureMenuModel.MenuBean> menuList = data.getData().getMenu();
                        // An empty menu returns early, leaving the previous entries and adapter
                        // untouched.
                        if (menuList.isEmpty()) {
                            return;
                        }
                        menuItems.clear();
                        // Flattens groups in order. For example, groups of 3 and 2 entries give 5
                        // items, and positions 0 and 3 are flagged as headers.
                        for (int i = 0; i < menuList.size(); i++) {
                            int listSize = menuList.get(i).getList().size();
                            for (int j = 0; j < listSize; j++) {
                                if (j == 0) {
                                    //位置为头的时候，
                                    menuList.get(i).getList().get(j).setHeader(true);
                                }
                                menuItems.add(menuList.get(i).getList().get(j));
                            }
                        }
                        // Caches the flattened list in preferences under "feature_list_v5".
                        PrefsUtils.putObject(getActivity(), "feature_list_v5", menuItems);
                        // The adapter already exists by now, so this only calls
                        // notifyDataSetChanged.
                        setupAdapter();
                    }
                });
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    IconTextView menuIcon = (IconTextView) holder.getView(R.id.menu_icon);
                    TextView menuName = (TextView) holder.getView(R.id.menu_name);
                    View divider = holder.getView(R.id.divider);
                    // The function id picks both the icon glyph and its colour through Utils.
                    int menuId = menuItems.get(position).getFunction_id();
                    menuIcon.setText(Utils.getIconLabel(getActivity(), menuId));
                    menuIcon.setTextColor(getActivity().getResources().getColor(Utils.getIconColor(menuId)));
                    // The divider is shown only on the first entry of each group, so it separates
                    // groups.
                    if (menuItems.get(position).isHeader()) {
                        //如果是头的时候，boolean值已经设置了
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                    }
                    menuName.setText(menuItems.get(position).getName());
                }

                @Override
                public int getItemCount() {
                    return menuItems.size();
                }

                @Override
                public int getViewType(int position) {
                    // Every row uses the same layout.
                    return R.layout.item_feature_index;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openFunction(position);
                }
            });
            // Vertical list of fixed size, set only once, when the adapter is first created.
            menuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            menuRecyclerView.setHasFixedSize(true);
            menuRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void openFunction(int position) {
        // Switches on the id as a string. For example, id 27 becomes "27". Ids with no case do
        // nothing.
        switch (String.valueOf(menuItems.get(position)
                .getFunction_id())) {
            case "1":// 通知公告
                AnnouncementListActivity_.intentBuilder(getActivity()).extra("function", "1").start();
                break;
            case "19"://学生辅助请假
                StuQingJiaIndexActivity_.intent(getActivity()).start();
                break;
            case "22":
                //成长记录
                ChengZhangJiLuActivity_.intentBuilder(getActivity()).extra("from_type","1").start();
                break;
            case "21":
                // A missing list shows a snackbar instead of opening the screen; otherwise the
                // whole model is passed under the "data" extra.
                if (gradeClassModel.getList()==null){
                    showSnackbar(menuRecyclerView, "暂无数据");
                }
                else {
                    GradeClassActivity_.intent(getActivity()).extra("data", gradeClassModel).start();
                }
                break;
            case "6":
                // Ids 6 and 7 open the same activity and differ only in the "type" extra: 1 versus
                // 2.
                HuodongIndexActivity_.intent(getActivity()).extra("type",1).start();
                break;
            case "7":
                HuodongIndexActivity_.intent(getActivity()).extra("type",2).start();
                break;
            case "20":
                PingJiaIndexActivity_.intent(getActivity()).extra("type","3").start();
                break;
            case "34"://我的课程
                KeChengBiaoActivity_.intentBuilder(getActivity())
                        .extra("url", "app/schedule/app_schedule/index")
                        .start();
                break;
            case "27":
                // Relative URLs are prefixed with a fixed base address, while any URL starting
                // with "http", including "https", is used unchanged.
                String URL = !(menuItems.get(position).getUrl().startsWith("http")) ? "http://b.school.example/" + menuItems.get(position).getUrl() : menuItems.get(position).getUrl();
                WebViewActivity_.intent(getActivity()).extra("url", URL).start();
                break;
            case "10"://练习
                LianXiEnterActivity_.intent(getActivity()).start();
                break;
            case "60"://在线练习：按任课、备课组长、班主任角色进入，可发布练习
                // Started with a plain Intent rather than the generated builder, and with no
                // extras.
                startActivity(new Intent(getActivity(), LianXiEntranceActivity_.class));
                break;
            case "13"://导学中心
                DaoXueCenterActivity_.intent(getActivity()).start();
                break;
            case "46"://课堂练习
                KeTangLianXiActivity_.intent(getActivity()).start();
                break;
            case "24"://课堂记录
                KeTangRecordActivity_.intent(getActivity()).start();
                break;

            case "18"://阅卷系统
                YueJuanXiTongActivity_.intent(getActivity()).start();
                break;
            case "30"://测验
                // Passes the entry's own URL under the "URL" key; case 11 does the same for the
                // exam screen.
                CeYanActivity_.intentBuilder(getActivity()).extra("URL",menuItems.get(position).getUrl()).start();
                break;
            case "11"://考试
                KaoShiActivity_.intentBuilder(getActivity()).extra("URL",menuItems.get(position).getUrl()).start();
                break;

            case "62"://课堂分析
                KetangFenxiActivity_.intent(getActivity()).start();
                break;

        }
    }
}
