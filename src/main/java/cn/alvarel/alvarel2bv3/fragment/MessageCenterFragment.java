/*
 * Drives a home screen with a scrolling feed of entries of several kinds, keyed by function id,
 * with the user's task entries placed before them, plus a side drawer showing the user's profile
 * and group roles. onActivityCreated restores the feed and task lists from the PrefsUtils cache,
 * fills the top bar and drawer from the stored UserInfo, and starts a first-page request. Each
 * response is parsed into typed detail models, appended to dongTaiList or swapped into taskList,
 * and the paging cursor lastId is updated before setupAdapter runs. The load-more adapter reads
 * the same two lists, and EventBus events registered in onCreate and released in onDestroy trigger
 * a refresh or an avatar reload.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.AccountSafeActivity_;
import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoShiDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.PersonInfoActivity_;
import cn.alvarel.alvarel2bv3.activity.SetSystemActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.GroupRoleModel;
import cn.alvarel.alvarel2bv3.response.HuodongIndexDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexCeYanDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexKaoShiDetailModel;
import cn.alvarel.alvarel2bv3.response.LianxiShouYeIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentQingJiaModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;
import cn.alvarel.alvarel2bv3.widget.refresh.BaseLoadMoreAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心Fragment
 *
 */
@EFragment(R.layout.fragment_message_center)
public class MessageCenterFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MessageCenterFragment";
    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewById(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @ViewById(R.id.user_icon) //首页左上角头像,点击头像打开或关闭左侧抽屉布局
    SimpleDraweeView userIconView;
    @ViewById(R.id.teacher_group)
    TextView teacherGroupView;
    @ViewById(R.id.school_name)
    TextView schoolNameView;
    @ViewById(R.id.user_name)
    TextView userNameView;
    @ViewById(R.id.nav_view)
    NavigationView navView;
    /**
     * The injected value is overwritten in bindHeaderViews with the view of the same id found
     * inside the NavigationView header, so after that call this field points at the header copy,
     * which is the one that gets the click listener.
     */
    @ViewById(R.id.drawer_zhaq_layout)
    RelativeLayout drawerZhaqLayout;
    //抽屉布局中各个控件对象
    private RecyclerView drawerTeacherGroupRecycler;
    /**
     * The drawer header fields below stay null until bindHeaderViews runs from onActivityCreated;
     * refreshAvatars writes to drawerIconView, so an avatar event can only be handled after that
     * setup.
     */
    private RelativeLayout drawerGrxxLayout;
    private RelativeLayout drawerXtszLayout;
    private RelativeLayout drawerUserLayout;
    private SimpleDraweeView drawerIconView;

    private TextView drawerUsernameView;
    private TextView drawerSchoolNameView;

    //主页动态列表(接口请求)
    private List<DongTaiIndexModel.DongTaiListEntity> dongTaiList;

    //阅卷任务列表
    private List<DongTaiIndexModel.DongTaiListEntity> taskList;
    //加载更多适配器
    private BaseLoadMoreAdapter loadMoreAdapter;

    //主页动态请求最后一条数据的id
    private int lastId = 0;


    public static MessageCenterFragment_ newInstance() {
        return new MessageCenterFragment_();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration here is paired with the unregister call in onDestroy; receiverEventBus only
        // receives events while the fragment sits between these two lifecycle calls.
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化抽屉布局头部中的控件:
     * 1) 我的组班(RecyclerView, 没有分组时不显示)
     * 2) 个人信息(RelativeLayout)
     * 3) 账户安全(RelativeLayout)
     * 4) 系统设置(RelativeLayout)
     *
     * 点击个人信息/账户安全/系统设置进入相应界面
     */
    private void bindHeaderViews(UserInfo mUserInfo) {
        //获取抽屉布局中NavigationView的头部
        View headerView = navView.getHeaderView(0);
        //个人用户信息布局
        drawerUserLayout = (RelativeLayout) headerView.findViewById(R.id.drawer_user_layout);
        //获取抽屉布局内"个人信息"控件
        drawerGrxxLayout = (RelativeLayout) headerView.findViewById(R.id.drawer_grxx_layout);
        //获取抽屉布局内"帐号安全"控件
        drawerZhaqLayout = (RelativeLayout) headerView.findViewById(R.id.drawer_zhaq_layout);
        //获取抽屉布局内"系统设置"控件
        drawerXtszLayout = (RelativeLayout) headerView.findViewById(R.id.drawer_xtsz_layout);
        //用户头像
        drawerIconView = (SimpleDraweeView) headerView.findViewById(R.id.drawer_icon);
        //老师姓名
        drawerUsernameView = (TextView) headerView.findViewById(R.id.drawer_username);
        //学校名称
        drawerSchoolNameView = (TextView) headerView.findViewById(R.id.drawer_school_name);

        // The group recycler is looked up here but populated by loadGroupRoles, which is called at
        // the end of this method, so the lookup must come first.
        drawerTeacherGroupRecycler = (RecyclerView) headerView.findViewById(R.id.teacher_group_rv);
        // The drawer's name, avatar and school name come from the same UserInfo passed to
        // bindUserInfo, so the top bar and the drawer show identical identity data after
        // onActivityCreated.
        drawerUsernameView.setText(mUserInfo.getDetails().getName());
        //设置用户头像
        Utils.loadAvatarWithSize(getActivity(), mUserInfo.getDetails().getName(), String.valueOf(mUserInfo.getDetails().getSex()), drawerIconView, mUserInfo.getDetails().getAvatar(), 35);
        //设置学校名称
        drawerSchoolNameView.setText(mUserInfo.getSchool_name());
        //监听点击事件
        userIconView.setOnClickListener(this);
        // All four views share this fragment as their listener; onClick tells them apart only by
        // view id, so a new clickable drawer row needs both a setOnClickListener call here and a
        // matching case there.
        drawerGrxxLayout.setOnClickListener(this);
        drawerZhaqLayout.setOnClickListener(this);
        drawerXtszLayout.setOnClickListener(this);
        //加载用户的分组身份
        loadGroupRoles();
    }

    /**
     * 加载用户的分组身份,将用户信息中的分组封装到GroupRoleModel中,
     * 再通过drawerTeacherGroupRecycler的Adapter显示
     */
    private void loadGroupRoles() {//"我的组班"
        // Both lists are read from the stored UserInfo, not from the argument given to
        // bindHeaderViews; the loop below assumes lead_group is non-null even when it is empty.
        final List<UserInfo.DetailsEntity.GroupEntity> group = Utils.getUserInfo(getActivity()).getDetails().getGroup();
        final List<UserInfo.DetailsEntity.LeadGroupBean> lead_group = Utils.getUserInfo(getActivity()).getDetails().getLead_group();
        final List<GroupRoleModel> roles = new ArrayList<>();
        StringBuilder roleBuilder = new StringBuilder();
        // Every lead group name is followed by a space and a tab, so lead groups A and B give "A
        // \tB \t"; with no lead groups the text is empty but the row is still added.
        for (UserInfo.DetailsEntity.LeadGroupBean leadGroupBean : lead_group) {
            roleBuilder.append(leadGroupBean.getGroup_name()).append(" \t");
        }
        //保存lead_group名称集合的GroupRoleModel
        GroupRoleModel leadGroup = new GroupRoleModel(-1, roleBuilder.toString());
        roleBuilder.delete(0, roleBuilder.length());
        // The combined lead-group row is always inserted first and carries the id -1, which
        // bindItem uses to hide the group title and show only this joined text.
        roles.add(leadGroup);
        //定义按照课程id排序集合中元素的比较器
        Comparator comparator = new Comparator() {
            // Orders class models by ascending course id so that classes of the same course sit
            // next to each other, which the showCourse pass after the sort depends on.
            @Override
            public int compare(Object o1, Object o2) {
                return compareModels((GroupRoleModel.GroupClassModel) o1, (GroupRoleModel.GroupClassModel) o2);
            }
            public int compareModels(GroupRoleModel.GroupClassModel user1, GroupRoleModel.GroupClassModel user2) {
                //对于升序排序,o1和o2相等返回0;o1大于o2返回正整数;反之,返回负整数
                return user1.getCourse_id() - user2.getCourse_id();
            }
        };
        // A JSONException in any group stops processing of the remaining groups, but roles
        // collected before it, including the lead-group row, are still handed to the adapter
        // below.
        try {
            //遍历UserInfo对象中用户的分组
            for (int i = 0; i < group.size(); i++) {
                // The detail list is wrapped into a JSONArray; when its elements are maps,
                // org.json wraps them as JSONObjects, which the casts inside each case rely on.
                List detail = (List) group.get(i).getDetail();
                JSONArray jsonArray = new JSONArray(detail);
                // Only groups whose type is 0 become rows; groups of any other type are skipped
                // entirely, as are type 0 groups whose id has no case in the switch.
                if (group.get(i).getType()==0) {
                    GroupRoleModel groupRoleModel = new GroupRoleModel(group.get(i).getGroup_id(), group.get(i).getGroup_name());
                    // Each known group id builds its class list differently; an empty detail array
                    // hits break before roles.add, so that group gets no row at all.
                    switch (group.get(i).getGroup_id()) {
                        case 102:
                            List<GroupRoleModel.GroupClassModel> classes = new ArrayList<GroupRoleModel.GroupClassModel>();
                            if (jsonArray.length()==0)
                                break;
                            for (int j = 0; j < jsonArray.length(); j++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                // Grade and class names are joined with no separator, so grade
                                // "G1" and class "C2" give the class name "G1C2"; course name and
                                // id are kept separately for sorting and labelling.
                                classModel.setClass_name(jsonObject.optString("grade_name") + jsonObject.optString("class_name"));
                                classModel.setCourse_name(jsonObject.optString("course_name"));
                                classModel.setCourse_id(jsonObject.optInt("course_id"));
                                classes.add(classModel);
                            }
                            // Sorting then marking gives each course label once: course ids 3,1,3
                            // sort to 1,3,3, curId goes -1 to 1 to 3, so the first and second
                            // entries get showCourse true and the third stays false.
                            Collections.sort(classes, comparator);
                            int curId = -1;
                            //同一课程只在第一个班级前显示课程名
                            for (GroupRoleModel.GroupClassModel classModel : classes) {
                                if (classModel.getCourse_id()!=curId) {
                                    classModel.setShowCourse(true);
                                    curId = classModel.getCourse_id();
                                }
                            }
                            groupRoleModel.setGroupClassModels(classes);
                            roles.add(groupRoleModel);
                            break;
                        // Rows of this group carry only the grade name; course fields stay unset
                        // because the binder for this id never reads them.
                        case 104:
                            List<GroupRoleModel.GroupClassModel> gradeClasses = new ArrayList<GroupRoleModel.GroupClassModel>();
                            if (jsonArray.length()==0)
                                break;
                            for (int k = 0; k < jsonArray.length(); k++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(k);
                                classModel.setClass_name(jsonObject.optString("grade_name"));
                                gradeClasses.add(classModel);
                            }
                            groupRoleModel.setGroupClassModels(gradeClasses);
                            roles.add(groupRoleModel);
                            break;
                        // Grade and course names are stored separately here; the binder later
                        // prints them back to back with no space between them.
                        case 105:
                            List<GroupRoleModel.GroupClassModel> schoolClasses = new ArrayList<GroupRoleModel.GroupClassModel>();
                            if (jsonArray.length()==0)
                                break;
                            for (int l = 0; l < jsonArray.length(); l++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(l);
                                classModel.setClass_name(jsonObject.optString("grade_name"));
                                classModel.setCourse_name(jsonObject.optString("course_name"));
                                schoolClasses.add(classModel);
                            }
                            groupRoleModel.setGroupClassModels(schoolClasses);
                            roles.add(groupRoleModel);
                            break;
                        // Same grade-plus-class naming as the first case, but without course data
                        // or sorting, so entries keep the order of the detail array.
                        case 106:
                            List<GroupRoleModel.GroupClassModel> list6 = new ArrayList<GroupRoleModel.GroupClassModel>();
                            if (jsonArray.length()==0)
                                break;
                            for (int m = 0; m < jsonArray.length(); m++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(m);
                                classModel.setClass_name(jsonObject.optString("grade_name")+jsonObject.optString("class_name"));
                                list6.add(classModel);
                            }
                            groupRoleModel.setGroupClassModels(list6);
                            roles.add(groupRoleModel);
                            break;
                        default:
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Visibility depends on the raw group list, not on how many rows were built, so a user
        // with no groups sees no recycler even though the lead-group row exists.
        if (group.isEmpty()){
            drawerTeacherGroupRecycler.setVisibility(View.GONE);
        }else {
            //设置RecyclerView的样式以及数据Adapter
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the recycler size itself to its content inside the drawer header
            // instead of needing a fixed height.
            linearLayoutManager.setAutoMeasureEnabled(true);
            drawerTeacherGroupRecycler.setLayoutManager(linearLayoutManager);
            drawerTeacherGroupRecycler.setAdapter(new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView group_name_tv = ((TextView) holder.getView(R.id.group_name));
                    TextView group_class_name_tv = ((TextView) holder.getView(R.id.group_class_name));
                    // The -1 row has its title hidden and its joined lead-group names placed in
                    // the class-name view; every other row shows its group name as the title.
                    if (roles.get(position).getGroup_id() == -1) {
                        group_name_tv.setVisibility(View.GONE);
                        group_class_name_tv.setText(roles.get(position).getGroup_name());
                    } else {
                        group_name_tv.setVisibility(View.VISIBLE);
                        group_name_tv.setText(roles.get(position).getGroup_name());
                    }
                    StringBuilder builder = new StringBuilder();
                    // Class text is built only when a row has class models; for 102, course A with
                    // classes X and Y followed by course B with class Z gives "A\tX\tY\tB\tZ\t".
                    if (roles.get(position).getGroupClassModels() != null && !roles.get(position).getGroupClassModels().isEmpty()) {
                        List<GroupRoleModel.GroupClassModel> gmodels = roles.get(position).getGroupClassModels();
                        //设置分组对应的班级名称
                        switch (roles.get(position).getGroup_id()) {
                            case 102:
                                for (GroupRoleModel.GroupClassModel classModel : gmodels) {
                                    if (classModel.isShowCourse()) {
                                        builder.append(classModel.getCourse_name());
                                        builder.append("\t");
                                    }
                                    builder.append(classModel.getClass_name());
                                    builder.append("\t");
                                }
                                group_class_name_tv.setText(builder.toString());
                                builder.delete(0, builder.length());
                                break;
                            case 104:
                                for (GroupRoleModel.GroupClassModel classModel
                                        : gmodels) {
                                    builder.append(classModel.getClass_name());
                                    builder.append("\t");
                                }
                                group_class_name_tv.setText(builder.toString());
                                builder.delete(0, builder.length());
                                break;
                            // Each entry prints grade then course with no separator and a tab
                            // after each pair, for example "G1Math\tG2Art\t".
                            case 105:
                                for (GroupRoleModel.GroupClassModel classModel
                                        : gmodels) {
                                    builder.append(classModel.getClass_name());
                                    builder.append(classModel.getCourse_name());
                                    builder.append("\t");
                                }
                                group_class_name_tv.setText(builder.toString());
                                builder.delete(0, builder.length());
                                break;
                            case 106:
                                for (GroupRoleModel.GroupClassModel classModel
                                        : gmodels) {
                                    builder.append(classModel.getClass_name());
                                    builder.append("\t");
                                }
                                group_class_name_tv.setText(builder.toString());
                                builder.delete(0, builder.length());
                                break;
                            default:
                        }

                    }
                }
                // The roles list is captured at build time, so later changes to the user's groups
                // only appear after loadGroupRoles runs again and sets a fresh adapter.
                @Override
                public int getItemCount() {
                    return roles.size();
                }

                @Override
                protected int getViewType(int position) {
                    // One layout serves every row; the lead row differs only by the visibility and
                    // text set in bindItem.
                    return R.layout.item_role_view;
                }
            });
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the locally stored user info is used here; nothing on this path fetches it from the
        // network.
        UserInfo info = Utils.getUserInfo(getActivity());
        //读取缓存的动态列表和阅卷任务列表
        try {
            // The cached feed and task lists are restored under fixed keys that requestDongTai
            // writes after each first-page load, so the previous first page is ready before the
            // network answers.
            dongTaiList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsUtils.getObject(getActivity(), "dongtai_list_v5");
            taskList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsUtils.getObject(getActivity(), "dongtai_task_v5");
        } finally {
            // The finally block turns a null result from either read into an empty list, so the
            // adapter code that calls size() and get() on these lists never sees null after this
            // point.
            if (dongTaiList == null)
                dongTaiList = new ArrayList<>();

            if (taskList == null)
                taskList = new ArrayList<>();
        }
        // Order matters: the top bar and drawer are bound before setupRefresh, which starts the
        // first request; the list adapter itself is only built later from the response handler via
        // setupAdapter.
        bindUserInfo(info);
        bindHeaderViews(info);
        setupRefresh();
    }

    /**
     * 初始化界面顶部显示的用户信息
     * @param mUserInfo
     */
    private void bindUserInfo(UserInfo mUserInfo) {
        //加载用户头像
        Utils.loadAvatarWithSize(getActivity(), mUserInfo.getDetails().getName(), String.valueOf(mUserInfo.getDetails().getSex()), userIconView, mUserInfo.getDetails().getAvatar(), 35);
        //设置学校名称
        schoolNameView.setText(mUserInfo.getSchool_name());
        //设置用户名称
        userNameView.setText(mUserInfo.getDetails().getName());

        // Group names are read again from the stored UserInfo and joined with a tab after each,
        // for example "A\tB\t"; the builder is handed to setText directly.
        final List<UserInfo.DetailsEntity.GroupEntity> group = Utils.getUserInfo(getActivity()).getDetails().getGroup();
        StringBuilder builder = new StringBuilder();
        for (UserInfo.DetailsEntity.GroupEntity groupEntity : group) {
            builder.append(groupEntity.getGroup_name());
            builder.append("\t");
        }
        //显示用户的分组名称
        teacherGroupView.setText(builder);
    }

    /**
     * 请求动态列表
     * @param type 2:刷新第一页; 3:加载更多
     */
    private void requestDongTai(final int type) {
        //"last_id"为0时拉取第一页
        RequestFactory.createRoutedRequest(getActivity(), "/mockjsdata/", "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
                    // Callbacks split by outcome: success parses the payload, failure and no-data
                    // only stop the spinner, and onAfter stops it again and writes the cache.
                    @Override
                    public void onSuccess(BaseModel<DongTaiIndexModel> model) {
                        handleDongTai(model);
                    }


                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // The type decides which loading indicator to stop: 3 ends the load-more
                        // footer, while 2 ends the pull-to-refresh spinner.
                        if (type == 3) {
                            loadMoreAdapter.onLoadComplete();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                        // Only refresh calls cache their lists, so the stored copy always reflects
                        // a first-page request; an empty feed is not cached, keeping the previous
                        // non-empty copy.
                        if (type != 3 && taskList != null)
                            PrefsUtils.putObject(getActivity(), "dongtai_task_v5", taskList);

                        if (type != 3 && dongTaiList != null && dongTaiList.size() > 0)
                            PrefsUtils.putObject(getActivity(), "dongtai_list_v5", dongTaiList);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // On failure the lists and lastId are left as they were, so a later
                        // refresh or load more asks for the same page again.
                        if (type == 3) {
                            loadMoreAdapter.onLoadComplete();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }

                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        if (type == 3) {
                            loadMoreAdapter.onLoadComplete();
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    // Runs only on success; it normalises every entry into a typed detail model,
                    // merges it into the shared lists, advances lastId and rebuilds or refreshes
                    // the adapter.
                    public void handleDongTai(BaseModel<DongTaiIndexModel> model) {
                        // A refresh drops both old lists before appending, and clears the
                        // adapter's no-more-data state so load more works again after the end was
                        // reached earlier.
                        if (type == 2) {
                            dongTaiList.clear();
                            taskList.clear();
                            if (loadMoreAdapter != null)
                                loadMoreAdapter.setNoMoreData(false);
                        }
                        // Task entries are replaced on every page, not appended, so after a load
                        // more taskList holds only the tasks returned with that page.
                        if (type == 3)
                            taskList.clear();
                        if (!model.getData().getTask().isEmpty()) {
                            taskList.addAll(model.getData().getTask());
                        }
                        for (int i = 0; i < model.getData().getList().size(); i++) {
                            //不显示detail字段为空的动态
                            if (TextUtils.isEmpty(model.getData().getList().get(i).getDetail())) {
                                // Removing at i and stepping i back keeps the next entry from
                                // being skipped: for [empty, B] entry 0 is removed, i becomes -1,
                                // the loop increments to 0 and checks B.
                                model.getData().getList().remove(i);
                                i--;
                                continue;
                            }


                            // An empty parameter becomes "{}" so handleItemClick and
                            // bindKaoShiItem can always build a JSONObject from it without a parse
                            // error.
                            if (TextUtils.isEmpty(model.getData().getList().get(i).getParameter())) {
                                model.getData().getList().get(i).setParameter("{}");
                            }
                            // The function id picks the Gson model for the detail JSON; ids with
                            // no case keep whatever detailModels value the entity already had.
                            switch (String.valueOf(model.getData().getList().get(i).getFunction_id())) {
                                case "1":
                                    model.getData().getList().get(i).setDetailModels(
                                            OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                    break;
                                case "2":
                                    model.getData().getList().get(i).setDetailModels(
                                            OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                    break;
                                case "6":
                                case "7":

                                    model.getData().getList().get(i).setDetailModels(
                                            OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), HuodongIndexDetailModel.class));
                                    break;
                                case "10"://练习
                                    model.getData().getList().get(i).setDetailModels(
                                            OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), LianxiShouYeIndexModel.LianxiDetailsModel.class));
                                    break;
                                case "11"://考试
                                    // Both mode branches parse the same model class; the mode
                                    // value only changes how bindKaoShiItem lays the entry out
                                    // later, and a malformed parameter leaves the detail model
                                    // unset.
                                    String body = model.getData().getList().get(i).getParameter();
                                    try {
                                        JSONObject jsonObject = new JSONObject(body);
                                        if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                                            model.getData().getList().get(i).setDetailModels(
                                                    OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                        } else {
                                            model.getData().getList().get(i).setDetailModels(
                                                    OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                    break;
                                // No model is built for this id; bindXinLiItem reads the raw
                                // detail string directly.
                                case "27":
                                    break;
                                case "30"://测验
                                    model.getData().getList().get(i).setDetailModels(
                                            OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), IndexCeYanDetailModel.class));
                                    break;
                                // For this id the raw detail string itself is stored as the detail
                                // model instead of a parsed object.
                                case "18":
                                    model.getData().getList().get(i).setDetailModels(
                                            model.getData().getList().get(i).getDetail());
                                    break;

                                case "19"://学生请假
                                    model.getData().getList().get(i).setDetailModels(
                                            OkHttpTask.getInstance().getmGson().fromJson(model.getData().getList().get(i).getDetail(), StudentQingJiaModel.ListEntity.class));
                                    break;

                            }

                        }

                        // Entries are appended after filtering, so a load-more page extends the
                        // existing list while a refresh fills the list emptied above.
                        dongTaiList.addAll(model.getData().getList());

                        // lastId is the cursor sent as last_id on the next call; the load-more
                        // listener treats -1 as the end of the feed.
                        lastId = model.getData().getLast_id();
                        // Any non-negative cursor re-enables load more; at this point the adapter
                        // is null only on the very first response, before setupAdapter has created
                        // it.
                        if (loadMoreAdapter != null && lastId >= 0)
                            loadMoreAdapter.setHasMore(true);


                        // setupAdapter builds the adapter on the first response and only notifies
                        // it on later ones.
                        setupAdapter();


                    }
                }

                );
    }
    //"下拉刷新"
    private void setupRefresh() {
        // The spinner is shown before the first request so the screen indicates loading;
        // requestDongTai stops it in onAfter, onFail or onNoData.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        requestDongTai(2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes the next request fetch the first page again, which
                // together with type 2 clearing the lists restarts paging.
                lastId = 0;
                requestDongTai(2);
            }
        });

    }
    /**
     * 主页动态列表的适配器
     */
    private void setupAdapter() {

        // The adapter is created once and reads dongTaiList and taskList live, so later changes to
        // those lists only need a notify, not a new adapter.
        if (loadMoreAdapter == null) {
            loadMoreAdapter = new BaseLoadMoreAdapter() {
                @Override
                public void bindContentItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, final int position) {
                    //阅卷任务排在动态前面
                    final int taskCount = getTaskCount();
                    // Tasks occupy the first taskCount positions; with 2 tasks, adapter position 4
                    // maps to feed index 2, and with no tasks position equals the feed index.
                    if (taskCount == 0 || position >= taskCount) {
                        int postion1 = position - taskCount;
                        // Function ids without a case here, such as 18, get their layout from
                        // getLayoutForFunction but no data bound.
                        switch (String.valueOf(dongTaiList.get(postion1).getFunction_id())) {
                            case "1":
                                bindXiaoNeiItem(holder, postion1);
                                break;
                            case "2":
                                bindXiaoNeiReadItem(holder, postion1);
                                break;
                            case "6":
                            case "7":
                                bindHuodongItem(holder, postion1);
                                break;
                            case "10"://练习
                                bindLianxiItem(holder, postion1);
                                break;
                            case "11": //考试
                                bindKaoShiItem(holder, postion1);
                                break;
                            case "30": //测验
                                bindCeYanItem(holder, postion1);
                                break;
                            case "19":
                                bindQingJiaItem(holder, postion1);
                                break;
                            case "27":
                                bindXinLiItem(holder, postion1);
                                break;
                        }

                    }else {
                        // Here position is below taskCount, so it indexes taskList directly.
                        bindYueJuanItem(holder, position);
                    }
                }

                @Override
                public int getContentItemType(int position) {
                    int taskCount = getTaskCount();

                    // View types are layout ids: task rows use one layout, feed rows use the
                    // layout chosen by their function id.
                    if (position < taskCount) {
                        return R.layout.item_index_yuejuan;
                    } else {
                        position = position - taskCount;

                        return getLayoutForFunction(dongTaiList.get(position).getFunction_id());
                    }
                }

                @Override
                public int getContentCount() {
                    // The total is feed entries plus tasks, matching the split used in
                    // bindContentItem and getContentItemType.
                    return dongTaiList.size() + getTaskCount();
                }

                @Override
                public void onItemClick(View v, int position) {
                    // Clicks on task rows are ignored here; those rows handle taps through the
                    // listener set in bindYueJuanItem, and feed clicks are shifted to a
                    // dongTaiList index.
                    if(getTaskCount()>0&&position<getTaskCount())
                        return;
                    MessageCenterFragment.this.handleItemClick(position - getTaskCount());
                }

                @Override
                public boolean isItemClickable() {
                    return true;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // Fixed size tells the RecyclerView that adapter content changes do not alter its own
            // dimensions, so it skips relayout of itself on updates.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(loadMoreAdapter);
            loadMoreAdapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {
                    // With the cursor at -1 no request is sent; marking no more data and
                    // completing is posted to the view's message queue so it runs after this
                    // listener call returns.
                    if (lastId == -1) { //last_id为-1说明动态完全加载完了
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreAdapter.markNoMoreData();
                                loadMoreAdapter.onLoadComplete();
                            }
                        });
                        return;
                    }
                    // Type 3 appends the next page and replaces the task list, using the lastId
                    // stored by the previous response.
                    requestDongTai(3);
                }
            });
        } else {
            // On later responses only a full notify is needed, since the adapter reads the shared
            // lists directly.
            loadMoreAdapter.notifyDataSetChanged();
        }

    }
    /**
     * 打开或关闭左侧抽屉布局
     */
    private void toggleDrawer() {
        // Opens the drawer anchored at the start edge, or closes it when already open.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the top-bar avatar and the three drawer rows; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.user_icon: //点击主页左上角用户头像
                toggleDrawer();
                break;
            case R.id.drawer_grxx_layout: //个人信息
                PersonInfoActivity_.intent(this).start();
                break;
            case R.id.drawer_zhaq_layout: //账号安全
                AccountSafeActivity_.intent(this).start();
                break;
            case R.id.drawer_xtsz_layout: //系统设置
                SetSystemActivity_.intent(this).start();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate; without it EventBus would keep
        // a reference to this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private int getTaskCount() {
        // Null-tolerant count of task rows; it returns 0 for a null or empty list, and every
        // position split in the adapter relies on it.
        return taskList != null && taskList.size() > 0 ? taskList.size() : 0;
    }

    private int getLayoutForFunction(int functionId) {
        // Maps a function id to its row layout; 11 and 30 share one layout, and any id without a
        // case, such as 18, falls back to the layout used for id 2.
        switch (String.valueOf(functionId)) {
            case "1":
                return R.layout.item_jiaxiao_index;
            case "2":
                return R.layout.item_xiaonei_index;
            case "6":
            case "7":
                return R.layout.item_huodong_list;
            case "27":
                return R.layout.item_xinli_layout;
            case "10"://练习
                return R.layout.item_lianxi_index_shouye;
            case "11": //考试
            case "30": //测验
                return R.layout.item_ceyan_index;
            case "19":
                return R.layout.item_index_studentqingjia;
        }
        return R.layout.item_xiaonei_index;
    }

    /**
     * 监听EventBus事件,刷新主页动态列表或用户头像
     * @param mEventMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage mEventMessage) {
        // The listed codes reset the cursor and reload the first page with the spinner shown;
        // 100001 only reloads both avatars, and any other code is ignored.
        int eventCode = mEventMessage.getCode();
        switch (eventCode) {
            case 101:
            case 106:
            case 105:
            case 100:
            case 112:
            case 111:
            case 110:
            case 555555:
                lastId = 0;
                refreshLayout.setRefreshing(true);
                requestDongTai(2);
                break;
            case 100001://用户头像刷新
                refreshAvatars();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新用户头像
     */
    private void refreshAvatars() {
        // Both avatar views are reloaded from freshly read stored user info, so the new avatar is
        // picked up after the stored info changes.
        Utils.loadAvatarWithSize(getActivity(), Utils.getUserInfo(getActivity()).getDetails().getName(), String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getSex()), drawerIconView, Utils.getUserInfo(getActivity()).getDetails().getAvatar(), 35);
        Utils.loadAvatarWithSize(getActivity(), Utils.getUserInfo(getActivity()).getDetails().getName(), String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getSex()), userIconView, Utils.getUserInfo(getActivity()).getDetails().getAvatar(), 35);
    }


    private void handleItemClick(int position) {
        try {
            // position must be a dongTaiList index, not an adapter position; the parameter is
            // never empty because handleDongTai replaces empty values with "{}", but a detail
            // string that is not a JSON object throws here.
            JSONObject json = new JSONObject(dongTaiList.get(position).getParameter());
            JSONObject mDetail = new JSONObject(dongTaiList.get(position).getDetail());
            switch (String.valueOf(dongTaiList.get(position).getFunction_id())) {
                case "1":
                    XiaoNeiIndexDetailsModel itemJiaxiao = (XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels();

                    // An unread entry is marked read in its detail model and its row is redrawn
                    // before the detail screen opens, so the unread dot disappears on return.
                    if (itemJiaxiao.getIs_read() == 0) {
                        itemJiaxiao.setIs_read(1);
                        loadMoreAdapter.notifyItemChanged(position);
                    }
                    // The target id comes from the parameter JSON; optInt yields 0 when the key is
                    // absent.
                    JiaXiaoDetailsActivity_.intent(getActivity()).extra("id", json.optInt("noticep")).start();
                    break;
                case "2":
                    XiaoNeiIndexDetailsModel tongzhiItem = (XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels();
                    if (tongzhiItem.getIs_read() == 0) {
                        tongzhiItem.setIs_read(1);
                        loadMoreAdapter.notifyItemChanged(position);
                    }
                    XiaoNeiDetailsActivity_.intent(getActivity()).extra("id", json.optInt("noticet")).start();
                    break;
                case "6":
                case "7":
                    HuodongIndexDetailModel itemHuodong = (HuodongIndexDetailModel) dongTaiList.get(position).getDetailModels();
                    if (itemHuodong.getIs_read() == 0) {
                        itemHuodong.setIs_read(1);
                        loadMoreAdapter.notifyItemChanged(position);
                    }

                    HudongDetailActivity_.intent(getActivity()).extra("url", dongTaiList.get(position).getUrl()).start();
                    break;
                case "10"://练习
                    // The group and grade come from the detail JSON; optString returns an empty
                    // string for absent keys, so the comparisons below never see null.
                    String true_group_id = String.valueOf(mDetail.optString("group_id"));//动态中练习所属分组
                    String grade_id_str = String.valueOf(mDetail.optString("grade_id"));//动态中练习所属年级
                    boolean hasGrade = false;
                    //分组为105时,判断用户该分组下是否有练习所属的年级
                    if (true_group_id.equals("105")) {
                        // The user info here is read from PrefsUtils under its own key rather than
                        // through Utils.getUserInfo as elsewhere; each matching group's detail
                        // grades are scanned for the exercise's grade.
                        UserInfo userInfo = (UserInfo) PrefsUtils.getObject(getActivity(), "User_Info");
                        for (int i = 0; i < userInfo.getDetails().getGroup().size(); i++) {
                            String groupId = "" + userInfo.getDetails().getGroup().get(i).getGroup_id();
                            if (true_group_id.equals(groupId)) {
                                List detail = (List) userInfo.getDetails().getGroup().get(i).getDetail();
                                JSONArray jsonArray = new JSONArray(detail);
                                if (jsonArray == null || jsonArray.length() <= 0) {
                                    continue;
                                } else {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        int mClassGradeID = ((JSONObject) jsonArray.get(j)).optInt("grade_id");
                                        if (grade_id_str.equals("" + mClassGradeID)) {
                                            hasGrade = true;
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // Example: group "105" with grade "7" stays 105 only if one of the user's 105
                    // groups lists grade 7; group "104" or an unmatched 105 becomes "102", while
                    // "106" is kept as it is.
                    if (!hasGrade && !true_group_id.equals("106"))
                        true_group_id = "102";//没有对应年级且不是106时,按102处理
                    //班级练习详情
                    String class_group_id = mDetail.optString("class_group_id");
                    // For group 105 the class id extra is null, and a class_group_id of "0" is
                    // also sent as null, so the detail screen receives null in those cases.
                    LianxiClassDetailActivity_.intentBuilder(this)
                            .extra("exercise_id", String.valueOf(json.optString("exercise")))
                            .extra("class_id", true_group_id.equals("105") ? null : String.valueOf(mDetail.optString("class_id")))
                            .extra("state", mDetail.optInt("status"))
                            .extra("title", String.valueOf(mDetail.optString("title")))
                            .extra("course_id", String.valueOf(mDetail.optString("course_id")))
                            .extra("grade_id", grade_id_str)
                            .extra("type", mDetail.optInt("type"))
                            .extra("need_correct", mDetail.optInt("need_correct"))
                            .extra("class_group_id", class_group_id.equals("0") ? null : class_group_id)
                            .extra("group_id", true_group_id).start();
                    break;
                case "30"://测验
                case "11"://考试
                    // Exams and quizzes both open the same screen from the entry's url.
                    KaoShiDetailActivity_.intent(getActivity()).extra("url", dongTaiList.get(position).getUrl()).start();

                    break;
                case "19"://学生请假
                    StudentQingJiaModel.ListEntity mStudentQingJiaModel = (StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels();
                    // An entry with leave id 0 is not opened; bindQingJiaItem also hides its time
                    // rows and confirm button.
                    if (mStudentQingJiaModel.getStudent_leave_id() == 0) {
                        return;
                    }
                    // The list screen receives the class id and permission from the leave model
                    // plus fixed type and permission values.
                    StudentQingJiaListActivity_.intentBuilder(getActivity()).extra("type", 1).extra("title", mStudentQingJiaModel.getClass_name() + "请假学生").extra("enable", mStudentQingJiaModel.getPermission()).extra("permission", 4).extra("id", mStudentQingJiaModel.getClass_id()).start();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // JSON errors are shown to the user as a snackbar with the exception text instead of
            // opening any screen.
            e.printStackTrace();
            showSnackbar(recyclerView, e.toString());
        }
    }

    /**
     * Binds a function 1 entry; the detail model must be a XiaoNeiIndexDetailsModel, which
     * handleDongTai guarantees for this id.
     */
    private void bindXiaoNeiItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, int position) {
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);
        TextView nameView = (TextView) holder.findView(R.id.item_xiaonei_index_name);
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_xiaonei_index_icon);
        TextView timeView = (TextView) holder.findView(R.id.item_xiaonei_index_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_xiaonei_index_type);

        TextView contentView = (TextView) holder.findView(R.id.item_xiaonei_index_body_text);
        SimpleDraweeView pictureView = (SimpleDraweeView) holder.findView(R.id.item_xiaonei_index_body_img);
        LinearLayout audioView = (LinearLayout) holder.findView(R.id.item_xiaonei_index_body_audio);
        LinearLayout voteBodyView = (LinearLayout) holder.findView(R.id.item_xiaonei_index_body_vote);

        TextView gradesView = (TextView) holder.findView(R.id.item_jiaxiao_index_buttom_grades);
        TextView zanCountView = (TextView) holder.findView(R.id.item_jiaxiao_index_buttom_zan_count);
        LinearLayout commentView = (LinearLayout) holder.findView(R.id.item_jiaxiao_index_buttom_comment);
        TextView commentCountView = (TextView) holder.findView(R.id.item_jiaxiao_index_buttom_comment_count);
        // vRead is the unread marker; it is shown unless is_read equals 1, and handleItemClick
        // flips that flag on tap.
        View vRead = holder.findView(R.id.vRead);
        nameView.setText(itemData.getTeacher_name());
        Utils.loadAvatarWithSize(nameView.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        typeView.setData(itemData.getFunction_name(), R.color.circle_point);
        XiaoNeiIndexDetailsModel contentModel = (XiaoNeiIndexDetailsModel) itemData.getDetailModels();
        // HttpUtils.getAllContent prepares the stored content for display before it is set on the
        // text view.
        contentView.setText(HttpUtils.getAllContent(contentModel.getContent()));

        // The thumbnail view is hidden when there is no thumbnail; otherwise the image URL is
        // built with the view's current width and height.
        if (TextUtils.isEmpty(contentModel.getThum())) {
            pictureView.setVisibility(View.GONE);
        } else {
            pictureView.setVisibility(View.VISIBLE);
            pictureView.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(), contentModel.getThum(), pictureView.getWidth(), pictureView.getHeight(), Utils.IMGTYPE.WH)));
        }

        // The voice row shows only when exist_voice is exactly 1, while the vote row shows for any
        // exist_vote other than 0.
        if (contentModel.getExist_voice() == 1) {//语音
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
        if (contentModel.getExist_vote() == 0) {//投票
            voteBodyView.setVisibility(View.GONE);
        } else {
            voteBodyView.setVisibility(View.VISIBLE);
        }
        // The audience object is shown through toString, so its type decides the text; a null
        // object would throw here.
        gradesView.setText(contentModel.getObject().toString());
        zanCountView.setText("" + contentModel.getZan_num());
        // A negative comment count makes the comment area INVISIBLE, keeping its space in the row,
        // while zero or more shows the count.
        if (contentModel.getComment_num() < 0)
            commentView.setVisibility(View.INVISIBLE);
        else {
            commentView.setVisibility(View.VISIBLE);
            commentCountView.setText("" + contentModel.getComment_num());
        }
        if (contentModel.getIs_read() == 1) {
            vRead.setVisibility(View.GONE);
        } else vRead.setVisibility(View.VISIBLE);

    }

    /**
     * Same binding as bindXiaoNeiItem for function 2 entries, without the bottom row of audience,
     * like count and comment count.
     */
    private void bindXiaoNeiReadItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, int position) {
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);
        TextView nameView = (TextView) holder.findView(R.id.item_xiaonei_index_name);
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_xiaonei_index_icon);
        TextView timeView = (TextView) holder.findView(R.id.item_xiaonei_index_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_xiaonei_index_type);

        TextView contentView = (TextView) holder.findView(R.id.item_xiaonei_index_body_text);
        SimpleDraweeView pictureView = (SimpleDraweeView) holder.findView(R.id.item_xiaonei_index_body_img);
        LinearLayout audioView = (LinearLayout) holder.findView(R.id.item_xiaonei_index_body_audio);
        LinearLayout voteBodyView = (LinearLayout) holder.findView(R.id.item_xiaonei_index_body_vote);

        nameView.setText(itemData.getTeacher_name());
        View vRead = holder.findView(R.id.vRead);
        Utils.loadAvatarWithSize(nameView.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        typeView.setData(itemData.getFunction_name(), R.color.circle_point);
        XiaoNeiIndexDetailsModel contentModel = (XiaoNeiIndexDetailsModel) itemData.getDetailModels();
        contentView.setText(HttpUtils.getAllContent(contentModel.getContent()));

        if (TextUtils.isEmpty(contentModel.getThum())) {
            pictureView.setVisibility(View.GONE);
        } else {
            pictureView.setVisibility(View.VISIBLE);
            pictureView.setImageURI(Utils.parseUri(Utils.buildImageUrl(getActivity(), contentModel.getThum(), pictureView.getWidth(), pictureView.getHeight(), Utils.IMGTYPE.WH)));
        }

        if (contentModel.getExist_voice() == 1) {//语音
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
        if (contentModel.getExist_vote() == 0) {//投票
            voteBodyView.setVisibility(View.GONE);
        } else {
            voteBodyView.setVisibility(View.VISIBLE);
        }
        if (contentModel.getIs_read() == 1) {
            vRead.setVisibility(View.GONE);
        } else vRead.setVisibility(View.VISIBLE);

    }

    //活动
    private void bindHuodongItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, int position) {
        // Binds function 6 and 7 entries from a HuodongIndexDetailModel; the type label comes from
        // the detail model rather than from the feed entry.
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);
        TextView nameView = (TextView) holder.findView(R.id.item_huodong_name);
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_huodong_icon);
        TextView timeView = (TextView) holder.findView(R.id.item_xiaonei_index_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_huodong_type);
        TextView titleView = (TextView) holder.findView(R.id.item_huodong_title);
        RelativeLayout dateArea = (RelativeLayout) holder.findView(R.id.item_huodong_date_lt);
        TextView dateView = (TextView) holder.findView(R.id.item_huodong_date_tv);
        TextView contentView = (TextView) holder.findView(R.id.item_huodong_content_tv);
        TextView duixiangView = (TextView) holder.findView(R.id.item_huodong_duixiang_tv);
        TextView subclassView = (TextView) holder.findView(R.id.item_huodong_subclass_tv);

        nameView.setText(itemData.getTeacher_name());
        Utils.loadAvatarWithSize(nameView.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        HuodongIndexDetailModel contentModel = (HuodongIndexDetailModel) itemData.getDetailModels();
        typeView.setData(contentModel.getType_name(), R.color.dialog_pos_color);
        titleView.setText(HttpUtils.getAllContent(contentModel.getTitle()));
        // The date area is shown only when the start-end text is non-empty.
        if (!TextUtils.isEmpty(contentModel.getStart_end_time())) {
            dateArea.setVisibility(View.VISIBLE);
            dateView.setText(contentModel.getStart_end_time());
        } else {
            dateArea.setVisibility(View.GONE);
        }
        contentView.setText(HttpUtils.getAllContent(contentModel.getTarget()));
        // The target text is set but the view is always hidden in this row.
        contentView.setVisibility(View.GONE);
        duixiangView.setText(contentModel.getObject());
        subclassView.setText(contentModel.getSubclass_name());
    }

    //练习
    private void bindLianxiItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, int position) {
        // Binds a function 10 entry from its LianxiDetailsModel; status drives both the text and
        // colour of the state badge.
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);
        TextView nameView = (TextView) holder.findView(R.id.item_lianxi_index_name);
        TextView timeView = (TextView) holder.findView(R.id.item_lianxi_index_time);
        TextView bodyView = (TextView) holder.findView(R.id.item_lianxi_index_body_text);
        TextView timeRangeView = (TextView) holder.findView(R.id.item_lianxi_index_time_range);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_lianxi_index_type);
        RoundFillTextView stateView = (RoundFillTextView) holder.findView(R.id.item_lianxi_index_detail_state);
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_lianxi_index_icon);
        TextView gradesView = (TextView) holder.findView(R.id.item_lianxi_index_buttom_grades);
        LianxiShouYeIndexModel.LianxiDetailsModel model = (LianxiShouYeIndexModel.LianxiDetailsModel) dongTaiList.get(position).getDetailModels();
        Utils.loadAvatarWithSize(getActivity(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        stateView.setData(Utils.getProgressText(model.getStatus()), Utils.getColorByType(model.getStatus()));
        typeView.setData(itemData.getFunction_name(), R.color.circle_point);
        nameView.setText(itemData.getTeacher_name());
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        bodyView.setText(HttpUtils.getAllContent(model.getContent()));
        // Start and end are each formatted by Utils.formatDateTime and joined with " - ".
        timeRangeView.setText(Utils.formatDateTime(model.getStart_time()) + " - " + Utils.formatDateTime(model.getEnd_time()));
        gradesView.setText(model.getObject());
    }

    //根据Parameter中的mode选择不同的显示方式
    private void bindKaoShiItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, int position) {
        // The mode in the parameter JSON picks the layout: mode above 0 shows per-course grade
        // averages, anything else (including the "{}" default) shows paper rows; a parse error
        // leaves the row unbound.
        String body = dongTaiList.get(position).getParameter();
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("mode") && json.getInt("mode") > 0) {
                bindCeYanWithMode(holder, position);
            } else {
                bindKaoShiWithCourses(holder, position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 学生请假
     * @param holder
     * @param position
     */
    private void bindQingJiaItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, final int position) {
        // Binds a function 19 entry; a leave id of 0 marks an entry without leave times, shown
        // with only header, remark and class name.
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);
        TextView name = (TextView) holder.findView(R.id.item_name);// 姓名
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_icon); //头像
        TextView timeView = (TextView) holder.findView(R.id.item_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_student_qingjia_state);

        name.setText(itemData.getTeacher_name());
        Utils.loadAvatarWithSize(name.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        typeView.setData(itemData.getFunction_name(), R.color.circle_point);

        StudentQingJiaModel.ListEntity model = (StudentQingJiaModel.ListEntity) itemData.getDetailModels();
        RoundFillTextView qingjiaTitle = (RoundFillTextView) holder.findView(R.id.item_kaishi_icon); //开始 标题
        TextView timetitle = (TextView) holder.findView(R.id.item_kaishi); //时间
        RoundFillTextView qingjiajieshutitle = (RoundFillTextView) holder.findView(R.id.item_jieshu_icon); //结束 标题
        TextView qingjiajieshutime = (TextView) holder.findView(R.id.item_jieshu); //时间
        TextView qingjiaReason = (TextView) holder.findView(R.id.item_reason);
        TextView qingjiaClass = (TextView) holder.findView(R.id.item_student_qingjia_buttom_grades);
        RoundFillTextView accept_reason = (RoundFillTextView) holder.findView(R.id.item_qingjia_bottom_state);//确认按钮
        // Every optional part is explicitly shown or hidden on both branches because row views are
        // recycled and may carry the state of another entry.
        if (model.getStudent_leave_id() == 0) {
            qingjiaTitle.setVisibility(View.GONE);
            timetitle.setVisibility(View.GONE);
            qingjiajieshutitle.setVisibility(View.GONE);
            qingjiajieshutime.setVisibility(View.GONE);
            accept_reason.setVisibility(View.GONE);

        } else {
            qingjiaTitle.setVisibility(View.VISIBLE);
            timetitle.setVisibility(View.VISIBLE);
            qingjiajieshutitle.setVisibility(View.VISIBLE);
            qingjiajieshutime.setVisibility(View.VISIBLE);
            accept_reason.setVisibility(View.VISIBLE);
            qingjiaTitle.setData("开始", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
            timetitle.setText(formatTime(model.getBegin_time()));
            qingjiajieshutitle.setData("结束", R.color.text_color, Utils.dpToPx(getActivity(), 8.0F));
            qingjiajieshutime.setText(formatTime(model.getEnd_time()));
            // Status 0 shows a clickable confirm button, status 1 shows a non-clickable confirmed
            // badge, and any other status hides the button.
            if (model.getStatus() == 0) {//未确认
                accept_reason.setVisibility(View.VISIBLE);
                accept_reason.setQingJiaQueRenData("确认", R.color.qingjia_queren);
                accept_reason.setClickable(true);
                accept_reason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the dongTaiList index captured when the row was bound;
                        // confirmQingJia uses it to read and update that entry.
                        confirmQingJia(position);
                    }
                });
            } else if (model.getStatus() == 1) {//已确认
                accept_reason.setVisibility(View.VISIBLE);
                accept_reason.setData("已确认", R.color.qingjia_yiqueren);
                accept_reason.setClickable(false);
            }
            else {
                accept_reason.setVisibility(View.GONE);
            }

        }
        // The remark is shown in a darker colour without prefix when there is no leave id, and
        // with a prefix in a lighter colour otherwise.
        if (TextUtils.isEmpty(model.getRemark())) {
            qingjiaReason.setVisibility(View.GONE);
        } else {
            qingjiaReason.setVisibility(View.VISIBLE);
            if (model.getStudent_leave_id() == 0) {
                qingjiaReason.setText(model.getRemark());
                qingjiaReason.setTextColor(getResources().getColor(R.color._4a4a4a));
            } else {
                qingjiaReason.setText("请假事由：" + model.getRemark());
                qingjiaReason.setTextColor(getResources().getColor(R.color._9B9B9B));
            }

        }
        qingjiaClass.setText(model.getClass_name());
    }

    private void confirmQingJia(final int position) {
        // The waiting dialog opened here is closed in onAfter; the request sends the entry's leave
        // id.
        showWaiting();
        RequestFactory.createRoutedRequest(getActivity(), "/mockjsdata/", "student_leave/handle")
                .addHeader("k12av", "1.1")
                .addParams("student_leave_id", "" + ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).getStudent_leave_id())
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        handleConfirmSuccess(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // On failure the message is shown, the status is set back to 0 and the
                        // list redrawn, so the confirm button stays available for another try.
                        showSnackbar(recyclerView, error.getMsg());
                        ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).setStatus(0);
                        setupAdapter();
                    }

                    public void handleConfirmSuccess(ws_ret error) {
                        // On success the status becomes 1 and setupAdapter notifies the existing
                        // adapter, so the row redraws with the confirmed badge.
                        showSnackbar(recyclerView, "确认成功");
                        ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).setStatus(1);
                        setupAdapter();
                    }
                });
    }

    /**
     * Takes a time in seconds; multiplying by 1000 as a long gives the milliseconds Date expects,
     * formatted with the device's default time zone.
     */
    private static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(new Date(time * 1000));
    }

    //parameter中mode大于0时,按各科年级均分显示
    private void bindCeYanWithMode(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, final int position) {
        // Grid of two columns: position 0 is the title across both, and each later cell shows one
        // entry of all_course_grade_avg_score.
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);

        TextView nameView = (TextView) holder.findView(R.id.item_ceyan_index_name);
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_ceyan_index_icon);
        TextView timeView = (TextView) holder.findView(R.id.item_ceyan_index_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_ceyan_index_type);
        TextView gradesView = (TextView) holder.findView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel contentModel = (IndexKaoShiDetailModel) itemData.getDetailModels();
        nameView.setText(itemData.getTeacher_name());
        Utils.loadAvatarWithSize(nameView.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        typeView.setData(contentModel.getType_name(), R.color.circle_point);
        gradesView.setText(contentModel.getObject().toString());
        RecyclerView allCourseInfo = (RecyclerView) holder.findView(R.id.item_ceyan_index_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The header spans both columns, while every score cell takes one, giving two course
        // averages per line.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0)
                    return 2;
                else
                    return 1;
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        allCourseInfo.setLayoutManager(gridLayoutManager);
        allCourseInfo.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    ((TextView) holder.getView(R.id.item_ceyan_item_title)).setText(HttpUtils.getAllContent(contentModel.getName()));
                } else {
                    // Shifting by one skips the header, so grid position 1 reads average index 0.
                    position -= 1;
                    TextView nameView = (TextView) holder.getView(R.id.item_kaoshi_item_name);
                    TextView middleView = (TextView) holder.getView(R.id.item_kaoshi_item_middle);
                    TextView scoreView = (TextView) holder.getView(R.id.item_kaoshi_item_score);
                    String name = " ", aveScore = " ";
                    // Ids 1, 2 and 3 get fixed labels; any other id leaves the name as a single
                    // space.
                    int type_id = contentModel.getAll_course_grade_avg_score().get(position).getId();
                    String avg_score = contentModel.getAll_course_grade_avg_score().get(position).getScore();
                    switch (type_id) {
                        case 1:
                            name = "文科";
                            break;
                        case 2:
                            name = "理科";
                            break;

                        case 3:
                            name = "艺体";
                            break;
                    }
                   middleView.setText("年级均分");
                    // An empty score shows the text returned by
                    // KaoShiIndexFragment.onSelectChanged instead of a number.
                    aveScore = TextUtils.isEmpty(avg_score) ? " " + KaoShiIndexFragment.onSelectChanged() : " " + avg_score + "分";
                    nameView.setText(name);
                    scoreView.setText(aveScore);
                }

            }

            @Override
            protected int getViewType(int position) {
                if (position == 0)
                    return R.layout.item_ceyan_index_item_head;
                else
                    return R.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // One header cell plus one cell per course average.
                return contentModel.getAll_course_grade_avg_score().size() + 1;
            }
        });
        ((BaseAdapter) allCourseInfo.getAdapter()).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int clickPos) {
                // A tap on any grid cell opens the outer feed entry, using the dongTaiList index
                // captured in position, not the cell position.
                MessageCenterFragment.this.handleItemClick(position);
            }
        });
    }

    /**
     * Grid rows here are: title, then an overall average when there is exactly one course average,
     * then paper averages, then grade-distribution rows for papers after the split point.
     */
    private void bindKaoShiWithCourses(final cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, final int position) {
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);

        TextView nameView = (TextView) holder.findView(R.id.item_ceyan_index_name);
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_ceyan_index_icon);
        TextView timeView = (TextView) holder.findView(R.id.item_ceyan_index_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_ceyan_index_type);
        TextView gradesView = (TextView) holder.findView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel contentModel = (IndexKaoShiDetailModel) itemData.getDetailModels();
        nameView.setText(itemData.getTeacher_name());
        Utils.loadAvatarWithSize(nameView.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        typeView.setData(contentModel.getType_name(), R.color.circle_point);
        gradesView.setText(contentModel.getObject().toString());
        // The paper list is sorted in place on every bind; Collections.sort is stable, so
        // re-sorting an already sorted list keeps the same order.
        RecyclerView allCourseInfo = (RecyclerView) holder.findView(R.id.item_ceyan_index_recycler);

        //按照SortPaperMode升序排列
        Collections.sort(contentModel.getCourse_paper(), new Comparator<IndexKaoShiDetailModel.CoursePaperEntity>() {
            @Override
            public int compare(IndexKaoShiDetailModel.CoursePaperEntity item1, IndexKaoShiDetailModel.CoursePaperEntity item2) {
                if (item1.getSortPaperMode() < item2.getSortPaperMode())
                    return -1;
                else if (item1.getSortPaperMode() == item2.getSortPaperMode())
                    return 0;
                else
                    return 1;
            }
        });

        // Finds the first paper with mode 1 or 2: modes 0,0,1,2 give 2; modes 0,0 give -10,
        // replaced by the size 2; an empty list leaves 0.
        int index = 0;
        //找到第一个paper_mode为1或2的试卷位置,没有时取试卷总数
        for (int i = 0; i < contentModel.getCourse_paper().size(); i++) {
            int paper_mode = contentModel.getCourse_paper().get(i).getPaper_mode();
            if (paper_mode == 1 || paper_mode == 2) {
                index = i;
                break;
            }else {
                index = -10;
            }
        }
        if(index==-10){
            index=contentModel.getCourse_paper().size();
        }else {
            index=-1==index?0:index;
        }

        // splitPos is how many papers, counted from the start of the sorted list, are shown as
        // average rows before distribution rows begin.
        final int splitPos = index;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title and the single overall row span both columns, average rows take one column
                // unless their text is too long, and distribution rows always span both.
                if (position == 0 || (getCourseCount(contentModel) == 1 && position == 1))
                    return 2;
                else if (position < splitPos + 1 + getCourseCount(contentModel)) {
                    if (isLongKaoShiText(contentModel, position))//是否是长考试文字
                        return 2;
                    else
                        return 1;
                } else
                    return 2;
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        allCourseInfo.setLayoutManager(gridLayoutManager);
        allCourseInfo.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    ((TextView) holder.getView(R.id.item_ceyan_item_title)).setText(HttpUtils.getAllContent(contentModel.getName()));
                } else {
                    TextView nameView = (TextView) holder.getView(R.id.item_kaoshi_item_name);
                    TextView middleView = (TextView) holder.getView(R.id.item_kaoshi_item_middle);
                    TextView scoreView = (TextView) holder.getView(R.id.item_kaoshi_item_score);
                    // With one course average, position 1 shows it as an overall row using average
                    // index 0.
                    if (position == 1 && getCourseCount(contentModel) == 1) {
                        String name = " ", aveScore = " ";
                        name = "全科";
                        middleView.setText("年级均分");
                        String avg_score = contentModel.getAll_course_grade_avg_score().get(0).getScore();
                        aveScore = TextUtils.isEmpty(avg_score) ? " " + KaoShiIndexFragment.onSelectChanged() : avg_score + "分";
                        nameView.setText(name);
                        scoreView.setText(" " + aveScore);
                    } else if (position < splitPos + 1 + getCourseCount(contentModel)) {
                        //显示试卷的年级均分
                        String name = " ", aveScore = " ";
                        // Example with one course average and papers at split 2: positions 2 and 3
                        // map to papers 0 and 1 as averages, positions 4 and 5 to papers 2 and 3
                        // as distributions.
                        int cur_position = position - 1 - getCourseCount(contentModel);
                        name = contentModel.getCourse_paper().get(cur_position).getName();
                        aveScore = TextUtils.isEmpty(contentModel.getCourse_paper().get(cur_position).getAvg_score()) ? " " + KaoShiIndexFragment.onSelectChanged() : " " + contentModel.getCourse_paper().get(cur_position).getAvg_score()+ "分";
                        middleView.setText("年级均分");

                        nameView.setText(name);
                        scoreView.setText(aveScore);
                    } else {
                        //paper_mode为1时按合格/不合格展示,否则按A/B/C/D展示
                        int cur_position = position - 1 - getCourseCount(contentModel);

                        String name = " ", aveScore = " ", average = " ";

                        name = contentModel.getCourse_paper().get(cur_position).getName();
                        // Mode 1 papers are labelled with a pass/fail pair, others with A/B/C/D;
                        // this label is kept only when nobody took the paper.
                        aveScore = contentModel.getCourse_paper().get(cur_position).getPaper_mode() == 1 ? "合格/不合格" : "A/B/C/D";
                        average = " " + KaoShiIndexFragment.onSelectChanged();
                        if (contentModel.getCourse_paper().get(cur_position).getTotal_num()==0) {
                            //没人考试
                            nameView.setText(name);
                            middleView.setText(aveScore);
                            scoreView.setText(average);
                        }else {
                            StringBuilder abcdBuidler=new StringBuilder(" ");
                            StringBuilder nums=new StringBuilder(" ");
                            // Grade names are upper-cased and counts joined: describe entries a:3
                            // and b:5 build " A/B/" and " 3/5/".
                            for (int i = 0; i < contentModel.getCourse_paper().get(cur_position).getDescribe().size(); i++) {
                                abcdBuidler.append(contentModel.getCourse_paper().get(cur_position).getDescribe().get(i).getName().toUpperCase()).append("/");
                                nums.append(contentModel.getCourse_paper().get(cur_position).getDescribe().get(i).getNum()).append("/");
                            }

                            // Cutting the last character drops the trailing slash, giving " A/B"
                            // and then " 3/5(人)".
                            aveScore=abcdBuidler.toString().substring(0,abcdBuidler.length()-1);  // ABCD

                            average=nums.toString().substring(0,nums.length()-1)+"(人)";
                            nameView.setText(name);
                            middleView.setText(aveScore);
                            scoreView.setText(average);
                        }

                    }
                }

            }

            @Override
            protected int getViewType(int position) {
                if (position == 0)
                    return R.layout.item_ceyan_index_item_head;
                else
                    return R.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // One title cell, one cell per course average and one per paper.
                return contentModel.getAll_course_grade_avg_score().size() + contentModel.getCourse_paper().size() + 1;
            }
        });
        ((BaseAdapter) allCourseInfo.getAdapter()).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int clickPos) {
                // As in bindCeYanWithMode, any cell tap opens the outer entry via its captured
                // dongTaiList index.
                MessageCenterFragment.this.handleItemClick(position);
            }
        });
    }

    /**
     * 判断文字一行是否能显示完
     *
     * @param contentModel
     * @param position
     * @return
     */
    private boolean isLongKaoShiText(IndexKaoShiDetailModel contentModel, int position) {

        // Rebuilds the text an average cell would show and reports whether it is too wide for half
        // the screen, which makes the span lookup give the cell both columns.
        String name = " ", aveScore = " ", average = " ";
        int cur_position = position - 1 - getCourseCount(contentModel);
        name = contentModel.getCourse_paper().get(cur_position).getName();
        aveScore = TextUtils.isEmpty(contentModel.getCourse_paper().get(cur_position).getAvg_score()) ? " " + KaoShiIndexFragment.onSelectChanged() : " " + contentModel.getCourse_paper().get(cur_position).getAvg_score()+ "分";
        average = "年级均分";
        Paint paint = new Paint();
        paint.setTextSize(Utils.spToPx(getActivity(), 18.0F));
        // Measuring uses 18sp converted to pixels, so the result depends on the device's font
        // scale and density.
        float textLength = paint.measureText(name + aveScore + average);

        // The threshold is half the screen width, since a one-column cell in the two-column grid
        // gets roughly that space.
        if (textLength > Utils.getScreenWidth(getActivity()) / 2)
            return true;
        else
            return false;

    }

    /**
     * 判断文字一行是否能显示完
     *
     * @param contentModel model
     * @param type         type
     * @param position     position
     * @return true为长文字，false为短文字
     */
    private boolean isLongCeYanText(IndexCeYanDetailModel contentModel, final int type, int position) {
        // Rebuilds the text of a quiz class cell for the given paper mode and reports whether it
        // is wider than half the screen; the shown span lookup only calls it with mode 0.
        String name = " ", aveScore = " ", average = " ";
        boolean isLong = false;
        int cur_position = position - 1;
        // Mode 0 measures the class name with its average suffix and the score or fallback text;
        // other modes measure name plus grade labels and counts.
        if (type == 0) {
            average = TextUtils.isEmpty(contentModel.getClassX().get(cur_position).getClass_avg_score()) ? KaoShiIndexFragment.onSelectChanged() : contentModel.getClassX().get(cur_position).getClass_avg_score() + "分";
            name = contentModel.getClassX().get(cur_position).getName() + "均分";
        } else {
            name = contentModel.getClassX().get(cur_position).getName();
            aveScore = type == 1 ? "合格/不合格" : "A/B/C/D";

            average = " " + KaoShiIndexFragment.onSelectChanged();
            // A class with total_number 0 measures only the name, the mode label and the fallback
            // text.
            if (contentModel.getClassX().get(cur_position).getTotal_number() == 0) {
                name += aveScore;
            } else {
                StringBuilder abcdBuidler = new StringBuilder("");
                StringBuilder nums = new StringBuilder(" ");
                for (int i = 0; i < contentModel.getClassX().get(cur_position).getDescribe().size(); i++) {
                    abcdBuidler.append(contentModel.getClassX().get(cur_position).getDescribe().get(i).getName().toUpperCase()).append("/");
                    nums.append(contentModel.getClassX().get(cur_position).getDescribe().get(i).getNum()).append("/");
                }

                aveScore = abcdBuidler.toString().substring(0, abcdBuidler.length() - 1);  // ABCD

                average = nums.toString().substring(0, nums.length() - 1) + "(人)";
                name += aveScore;

            }
        }

        Paint pp = new Paint();
        pp.setTextSize(Utils.spToPx(getActivity(), 18.0F));
        // Width is measured on name plus average at 18sp and compared with half the screen width.
        float widthLength = pp.measureText(name + average);
        if (widthLength > Utils.getScreenWidth(getActivity()) / 2)
            isLong = true;
        else
            isLong = false;

        return isLong;

    }

    /**
     * 获取各科年级均分的数目
     *
     * @param contentModel
     * @return
     */
    private int getCourseCount(IndexKaoShiDetailModel contentModel) {
        // Counts the course averages; the row mapping in bindKaoShiWithCourses offsets paper rows
        // by this number.
        return contentModel.getAll_course_grade_avg_score().size();
    }

    //测验
    private void bindCeYanItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, final int position) {
        // Binds a quiz entry whose class rows depend on paper mode; an IndexCeYanDetailModel is
        // assumed, as handleDongTai builds for id 30.
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);

        TextView nameView = (TextView) holder.findView(R.id.item_ceyan_index_name);
        SimpleDraweeView iconView = (SimpleDraweeView) holder.findView(R.id.item_ceyan_index_icon);
        TextView timeView = (TextView) holder.findView(R.id.item_ceyan_index_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.findView(R.id.item_ceyan_index_type);
        TextView gradesView = (TextView) holder.findView(R.id.item_ceyan_index_buttom_grades);
        final IndexCeYanDetailModel contentModel = (IndexCeYanDetailModel) itemData.getDetailModels();

        nameView.setText(itemData.getTeacher_name());
        Utils.loadAvatarWithSize(nameView.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", iconView, itemData.getAvatar(), 14);
        timeView.setText(Utils.formatRelativeTime(itemData.getCreate()));
        typeView.setData(contentModel.getType_name(), R.color.circle_point);
        gradesView.setText(contentModel.getObject().toString());
        RecyclerView classInfo = (RecyclerView) holder.findView(R.id.item_ceyan_index_recycler);
        final int paperMode = contentModel.getPaper_mode();
        // Mode 0 uses two columns so short class averages sit side by side; any other mode uses
        // one column, so every cell fills the row.
        int span = paperMode == 0 ? 2 : 1;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), span);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In mode 0 the header spans both columns and a class cell does so only when its
                // text is long; with one column every span is 1.
                if (paperMode == 0) {
                    if (position == 0)
                        return 2;
                    else {
                        if (isLongCeYanText(contentModel, paperMode, position))//是否是长测验文字
                            return 2;
                        else
                            return 1;
                    }
                } else {
                    return 1;
                }
            }
        });
        gridLayoutManager.setAutoMeasureEnabled(true);
        classInfo.setLayoutManager(gridLayoutManager);
        classInfo.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    ((TextView) holder.getView(R.id.item_ceyan_item_title)).setText(HttpUtils.getAllContent(contentModel.getName()));
                } else {
                    // After skipping the header, position indexes the class list, so grid position
                    // 1 is class 0.
                    position -= 1;
                    if (paperMode == 0) {
                        TextView middleView = (TextView) holder.getView(R.id.item_ceyan_item_score);
                        TextView nameView = (TextView) holder.getView(R.id.item_ceyan_item_name);
                        // The class average shows with a space prefix and unit, or the fallback
                        // text when empty; the name gets a fixed average suffix.
                        middleView.setText(TextUtils.isEmpty(contentModel.getClassX().get(position).getClass_avg_score()) ? " " + KaoShiIndexFragment.onSelectChanged() : " " + contentModel.getClassX().get(position).getClass_avg_score() + "分");
                        nameView.setText(contentModel.getClassX().get(position).getName() + "均分");
                    } else {
                        TextView middleView = (TextView) holder.getView(R.id.item_ceyan_item_score);
                        TextView nameView = (TextView) holder.getView(R.id.item_ceyan_item_name);
                        String name = " ", aveScore = " ", average = " ";
                        name = contentModel.getClassX().get(position).getName();
                        aveScore = paperMode == 1 ? "合格/不合格" : "A/B/C/D";
                        average = " " + KaoShiIndexFragment.onSelectChanged();
                        // Nobody took the paper for this class, so the name is followed by the
                        // mode label and the fallback text, and the method returns early.
                        if (contentModel.getClassX().get(position).getTotal_number() == 0) {
                            nameView.setText(name);
                            nameView.append(aveScore);
                            middleView.setText(average);
                            return;
                        }
                        StringBuilder abcdBuidler = new StringBuilder("");
                        StringBuilder nums = new StringBuilder(" ");
                        for (int i = 0; i < contentModel.getClassX().get(position).getDescribe().size(); i++) {
                            abcdBuidler.append(contentModel.getClassX().get(position).getDescribe().get(i).getName().toUpperCase()).append("/");
                            nums.append(contentModel.getClassX().get(position).getDescribe().get(i).getNum()).append("/");
                        }

                        // Labels and counts are joined as in bindKaoShiWithCourses; describe
                        // entries a:2 and b:4 give "A/B" after the name and " 2/4(人)" on the
                        // right.
                        aveScore = abcdBuidler.toString().substring(0, abcdBuidler.length() - 1);  // ABCD

                        average = nums.toString().substring(0, nums.length() - 1) + "(人)";
                        nameView.setText(name);
                        nameView.append(aveScore);
                        middleView.setText(average);
                    }

                }

            }

            @Override
            protected int getViewType(int position) {
                if (position == 0)
                    return R.layout.item_ceyan_index_item_head;
                else
                    return R.layout.item_ceyan_item_content;
            }

            @Override
            public int getItemCount() {
                // One header cell plus one cell per class; getClassCount returns 0 for a null
                // model or class list, leaving only the header.
                return 1 + getClassCount(contentModel);
            }
        });

    }

    //阅卷任务
    @SuppressLint("SetTextI18n")
    private void bindYueJuanItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, int position) {
        // position is an index into taskList, because task rows come before feed rows in the
        // adapter.
        DongTaiIndexModel.DongTaiListEntity entity = taskList.get(position);

        TextView tipView = (TextView) holder.findView(R.id.item_yuejian_top);
        LinearLayout bodyLayout = (LinearLayout) holder.findView(R.id.item_yuejuan_index_layout);
        TextView courseView = (TextView) holder.findView(R.id.item_yuejuan_body);
        TextView timeView = (TextView) holder.findView(R.id.item_yuejuan_time);
        final TextView stateView = (TextView) holder.findView(R.id.item_yuejuan_state);
        // Only the first task row shows the summary line with the total number of tasks.
        if (position == 0) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("您有" + getTaskCount() + "条阅卷任务");
        } else {
            tipView.setVisibility(View.GONE);
        }
        timeView.setText(Utils.formatRelativeTime(entity.getCreate()));
        String detail = entity.getDetail();
        try {
            // The task detail must be JSON containing exam_paper_id, name and is_suspend; if any
            // key is missing the rest of the binding, including the click listener, is skipped.
            JSONObject json = new JSONObject(detail.toString());
            final int paperId = json.getInt("exam_paper_id");
            courseView.setText(json.getString("name"));
            // is_suspend 0 and 1 each show a coloured state label; any other value hides it.
            if (json.getInt("is_suspend") == 0) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("阅卷中");
                stateView.setTextColor(getResources().getColor(R.color._19A6FB));
            } else if (json.getInt("is_suspend") == 1) {
                stateView.setVisibility(View.VISIBLE);
                stateView.setText("暂停中");
                stateView.setTextColor(getResources().getColor(R.color._d8d8d8));
            } else {
                stateView.setVisibility(View.GONE);
            }

            bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the state label's text, so a task whose label shows the
                    // suspended text does not open the marking screen.
                    if (!stateView.getText().toString().trim().equals("暂停中"))//暂停中的任务不能打开
                        YueJuanActivity_.intent(getActivity())
                                .extra("id", paperId)
                                .start();
                }

            });

        } catch (Exception e) {
            // Parsing and key errors are only logged, leaving the row with whatever the recycled
            // view showed before.
            e.printStackTrace();
        }
    }

    private int getClassCount(IndexCeYanDetailModel contentModel) {
        // Null-tolerant count used by the quiz grid's item count.
        if (contentModel != null && contentModel.getClassX() != null)
            return contentModel.getClassX().size();
        else
            return 0;
    }

    /* 心理列表数据 */
    private void bindXinLiItem(cn.alvarel.alvarel2bv3.widget.refresh.BaseViewHolder holder, int position) {
        // Binds function 27 entries straight from the feed entity, since handleDongTai builds no
        // detail model for them.
        DongTaiIndexModel.DongTaiListEntity itemData = dongTaiList.get(position);

        SimpleDraweeView xinliIcon = (SimpleDraweeView) holder.findView(R.id.avatar);
        TextView xinliName = (TextView) holder.findView(R.id.tvXinliName);
        TextView xinliTime = (TextView) holder.findView(R.id.tvXinliDate);
        RoundBoundTextView xinliType = (RoundBoundTextView) holder.findView(R.id.item_xinli_type);
        TextView xinliContent = (TextView) holder.findView(R.id.tvContent);

        //如果detail为空,不绑定数据
        if (TextUtils.isEmpty(dongTaiList.get(position).getDetail())) {
            return;
        }
        // Returns early on an empty detail, leaving the recycled row unbound; entries from fresh
        // responses never have an empty detail because handleDongTai drops them.
        Utils.loadAvatarWithSize(xinliIcon.getContext(), itemData.getTeacher_name(), itemData.getSex() + "", xinliIcon, itemData.getAvatar(), 12);
        xinliName.setText(itemData.getTeacher_name());
        xinliTime.setText(Utils.formatRelativeTime(itemData.getCreate()));
        xinliType.setData(itemData.getFunction_name(), R.color.circle_point);
        // The raw detail string is shown as the content text without further parsing.
        xinliContent.setText(itemData.getDetail());
    }
}
