/*
 * Shows a growth-record feed with pull-to-refresh and paging. It covers either one child, taken
 * from intent extras, or, when from_type is "1", the classes listed as tabs. Users can like,
 * comment on, recommend, show or hide records, and filter them by label. loadTabs runs first; its
 * success handler loads the labels, builds the tabs and triggers the first refresh. Every list
 * load goes through refreshLayout's listener, which calls loadDetailList with the shared filter
 * fields; the response fills detailList and rebuilds picLists, which must stay index-aligned with
 * it. Most actions post to the server and then refresh, but toggleRecommend edits the list in
 * place.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ChengZhangJiLuTabModel;
import cn.alvarel.alvarel2bv3.response.CzjlBiaoQianModel;
import cn.alvarel.alvarel2bv3.response.CzjlDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PingLunModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.MyTabLayout;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成长记录
 */

@EActivity(R.layout.activity_chengzhang_jilu)
public class ChengZhangJiLuActivity extends BaseActivity {

    /**
     * Top bar container; hidden in tab mode and shown with the page title otherwise.
     */
    @ViewById(R.id.top_linear)
    LinearLayout topLinear;
    @ViewById(R.id.ed_post)
    EditText postEdit;
    @ViewById(R.id.tv_post)
    TextView postButton;
    @ViewById(R.id.topbar_title)
    TextView topbarTitle;
    /**
     * Inline comment bar; shown when a record with no comments is tapped, and hidden again by a
     * touch above the edit box.
     */
    @ViewById(R.id.linear_post)
    LinearLayout postLayout;
    /**
     * Switches between the content and error pages according to the outcome of the list and label
     * requests.
     */
    @ViewById(R.id.multiStateView)
    MultiStateView stateView;

    /**
     * Shows the totals built by updateCountText.
     */
    @ViewById(R.id.title)
    TextView summaryText;
    /**
     * Opens the publish popup; hidden whenever the current tab's head_teacher is an empty string.
     */
    @ViewById(R.id.topbar_right_left)
    IconTextView topbarRightLeft;
    @ViewById(R.id.topbar_left)
    IconTextView topbarLeft;
    @ViewById(R.id.topbar_right)
    IconTextView topbarRight;
    /**
     * Icon for the recommend-only toggle; it scales in or out when the toggle changes.
     */
    @ViewById(R.id.icon_tuijian)
    IconTextView recommendIcon;
    @ViewById(R.id.czjl_detail_recycler)
    RecyclerView detailRecycler;
    /**
     * Shown in place of detailRecycler whenever there are no records to display; the two views are
     * always switched together.
     */
    @ViewById(R.id.no_content)
    LinearLayout emptyLayout;
    /**
     * Drives every list reload: autoRefresh and pull-to-refresh run onRefresh, and scrolling to
     * the end runs onRefreshLoadMore.
     */
    @ViewById(R.id.czjl_materialLayout)
    MaterialRefreshLayout refreshLayout;
    /**
     * Class tabs, visible only when from_type is "1".
     */
    @ViewById(R.id.myTabLayout)
    MyTabLayout tabLayout;
    private RecyclerView filterRecycler;

    private TextView allKindView;
    private LinearLayout popLinear;
    /**
     * True while the recommend-only toggle is on; it also makes toggleRecommend remove an
     * un-recommended row instead of only updating its flag.
     */
    private boolean recommendMode; //变成推荐状态
    /**
     * True for a refresh and false for load more; the list response clears detailList only when it
     * is true, so load more appends.
     */
    private boolean isRefreshing = true; //判断刷新
    private BaseAdapter detailAdapter; //成长记录详情Adapter
    private PopupWindow filterPopup; //筛选Popup
    private View filterPopupView; //筛选Popup的view布局
    private boolean filterShowing; //筛选popup是否显示
    private BaseAdapter labelAdapter; //筛选popup的Adapter
    private boolean parentLabelSelected; //是否选中的是一级标签
    private boolean initialLoad = true;   //初次加载
    /**
     * Index in labelList of the last parent label tapped, or -1 before any; it is used to clear
     * that parent's selected flag when another is chosen.
     */
    private int selectedLabelIndex = -1;  //选中的标签索引
    /**
     * Together with selectedChildIndex this marks the highlighted child label; both are -1 when no
     * child label is selected.
     */
    private int selectedChildParent = -1;    //选中的标签孩子的父标签
    private int selectedChildIndex = -1;     //选中的标签的索引
    /**
     * Counts shown in summaryText; they are read from the pagination of each response, and
     * recommendTotal is also changed locally after a recommend toggle.
     */
    private int recommendTotal = 0;
    private int showTotal = 0;
    /**
     * Margin in dp taken off each grid thumbnail's third-of-screen width and height.
     */
    private int thumbnailMarginDp = 15;
    /**
     * commentIndexId and contentId are copied from a row when its inline comment box opens, and
     * commentContent follows the typed text; submitComment sends all three.
     */
    private String commentIndexId = "";
    private String contentId = "";
    private String commentContent = "";
    private String pageTitle = "";
    private int commentPosition;
    private String studentId = "";  //学生id(小孩的id)
    private String term = "";    //学年学期id
    private String labelId = "";      //标签id
    /**
     * Sent as the recommend parameter, as "0" or "1"; the recommend toggle and the selected tab's
     * head_teacher field both set it.
     */
    private String recommendFilter;    //是否推荐0,1(排除0)
    /**
     * Empty on a refresh to request the first page; on load more it comes from pagination, where
     * "-1" means there is no further page.
     */
    private String lastId = "";   //最后一条记录的id

    /**
     * Pagination of the last non-empty response; while it is null, load more behaves as if last_id
     * were -1.
     */
    private CzjlDetailModel.PagenationEntity pagination; //分页实体模型
    /**
     * classId and gradeId come from the selected tab and are cleared to empty in setupTabs when
     * not in tab mode.
     */
    private String gradeId;
    private String classId;
    /**
     * From the from_type extra; "1" selects tab mode, with the tabs shown and the top bar hidden.
     */
    private String fromType = "";
    private String sourceType = "";
    /**
     * One list of picture URLs per detailList entry, in the same order; rows look up their
     * pictures by adapter position, so both lists must grow and shrink together.
     */
    private ArrayList<ArrayList<String>> picLists = new ArrayList<>(); //创建图片二维集合
    /**
     * Scratch list for the entry whose pictures are being parsed; each one becomes an element of
     * picLists.
     */
    private ArrayList<String> currentPics; //创建当前图片list

    /**
     * Records currently listed; the row adapter reads entries by position when binding and again
     * when a click happens.
     */
    private ArrayList<CzjlDetailModel.ListEntity> detailList = new ArrayList<>(); //成长记录详情集合
    /**
     * Parent labels with their child labels; it feeds the filter popup and is handed to the
     * publish screen.
     */
    private ArrayList<CzjlBiaoQianModel.ListEntity> labelList = new ArrayList<>(); //标签的集合
    /**
     * Recreated on every showGrowthPopup call; the click handler dismisses it before opening the
     * publish screen.
     */
    private PopupWindow growthPopup;

    /**
     * Runs once the intent extras are available, before the views are bound. from_type must be
     * present, because equals is called on it directly. Outside tab mode it also reads the student
     * id, term and page title.
     */
    @AfterExtras
    void readExtras() {
        Log.i("aaa", "afterExtras: 123");
        fromType = getIntent().getStringExtra("from_type");
        if (!fromType.equals("1")) {
            studentId = getIntent().getStringExtra("student_id");
            term = getIntent().getStringExtra("term");
            pageTitle = getIntent().getStringExtra("title");
        }
        // Starts with no recommend restriction; setupTabs and the tab listener replace the value
        // before the first load.
        recommendFilter = "0";
    }

    /**
     * The tab request is only started here; its success handler later calls autoRefresh, so the
     * refresh listener registered below must be in place before that response is handled.
     */
    @AfterViews
    void initViews() {
        // Tabs are shown only in tab mode, but loadTabs still runs in both modes, because later
        // code reads the head_teacher field of tabList.
        if (fromType.equals("1")) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        loadTabs();
        setupCommentInput();
        setupTopBar();
        setupRefresh();
    }

    /**
     * Requests the tab list with an empty student_id. On success it appends the tabs, takes grade
     * and class from the first tab, starts the label request and then builds the tabs. At least
     * one tab is expected, since index 0 is read at once.
     */
    private void loadTabs() {
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/",
                "micro_blog_new/list_app_new")
                .with(this)
                .addParams("student_id", "")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<ChengZhangJiLuTabModel>>() {

                    @Override
                    public void onSuccess(BaseModel<ChengZhangJiLuTabModel> model) {
                        // Appends without clearing; this handler is reached once per activity, so
                        // the tabs are built a single time.
                        tabList.addAll(model.getData().getList());
                        gradeId = tabList.get(0).getGrade_id();
                        classId = tabList.get(0).getClass_id();
                        loadLabels();
                        setupTabs();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        ToastUtils.show(detailRecycler, ret.getMsg());
                    }
                });
    }

    /**
     * Tabs from the server; both loadDetailList and row binding read head_teacher at
     * selectedTabIndex, so they depend on this list being filled.
     */
    private List<ChengZhangJiLuTabModel.ListEntity> tabList = new ArrayList<>();

    /**
     * Position of the selected tab; it starts at 0, matching the first tab that gets added.
     */
    private int selectedTabIndex = 0;

    /**
     * Adds one tab per entry and picks the starting recommend filter. It then triggers the first
     * refresh and registers the listener that reloads on every later tab change.
     */
    private void setupTabs() {
        //带有绑定滚动的TabLayout位置控件设置
        tabLayout.setTabTextColors(
                Color.BLACK, Color.RED);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(Color.RED);

        //添加tab
        for (int i = 0; i < tabList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(
                    tabList.get(i).getName()));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (fromType.equals("1")) {
            // An empty head_teacher forces recommend "1"; any other value, for example "0" or "1",
            // gives "0". This is separate from is_teacher, which is "1" only when head_teacher
            // equals "1".
            if (tabList.get(selectedTabIndex).getHead_teacher().equals("")) {
                recommendFilter = "1";
            } else {
                recommendFilter = "0";
            }
        } else {
            // Outside tab mode the request relies on student_id and term, so class and grade are
            // sent empty.
            recommendFilter = "0";
            classId = "";
            gradeId = "";
        }
        refreshLayout.autoRefresh();

        // setupTopBar made the publish entry visible earlier; this hides it again when the first
        // tab's head_teacher is empty.
        if (tabList.get(0).getHead_teacher().equals("")) {
            topbarRightLeft.setVisibility(View.GONE);
        }

        // Registered after the tabs are added, so adding them does not run a reload; only later
        // user selections do.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The index is stored first because loadDetailList and row binding read tabList at
                // selectedTabIndex.
                selectedTabIndex = tab.getPosition();
                gradeId = tabList.get(tab.getPosition()).getGrade_id();
                classId = tabList.get(tab.getPosition()).getClass_id();
                if (tabList.get(selectedTabIndex).getHead_teacher().equals("")) {
                    topbarRightLeft.setVisibility(View.GONE);
                    recommendFilter = "1";
                } else {
                    topbarRightLeft.setVisibility(View.VISIBLE);
                    recommendFilter = "0";
                }
                // The tab change resets the class, grade and recommend filter; the refresh then
                // reloads from the first page.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Turns on load more and sets up both reload paths. A refresh clears lastId, while load more
     * continues from the pagination cursor of the last page.
     */
    private void setupRefresh() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                isRefreshing = true;
                lastId = "";
                // Passes the current field values, so any filter changed just before autoRefresh,
                // such as a label, tab or recommend flag, is applied here.
                loadDetailList(studentId, classId, gradeId, term, labelId, recommendFilter, lastId);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout layout) {
                isRefreshing = false;
                // If last_id is 57, for example, lastId becomes "57" and that page is requested;
                // -1, or no pagination yet, stops the load with a message and a finished
                // indicator.
                lastId = pagination == null ? "-1" : pagination.getLast_id() + "";
                if (!lastId.equals("-1")) {
                    loadDetailList(studentId, classId, gradeId, term, labelId, recommendFilter, lastId);
                } else {
                    refreshLayout.finishRefreshLoadMore();
                    showMessage(refreshLayout, "没有更多数据");
                }
            }
        });
    }

    /**
     * 成长记录详情列表网络请求
     */
    private void loadDetailList(String studentId, String classId, String gradeId, String term, String labelId, String recommend, String lastId) {
        // The parameters mirror the fields of the same names; the only caller is the refresh
        // listener, which passes those fields.
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/",
                "micro_blog_new/list_app")
                .with(this)
                .addParams("student_id", studentId)
                .addParams("class_id", classId)
                .addParams("grade_id", gradeId)
                .addParams("term", term)
                .addParams("label_id", labelId)
                .addParams("recommend", recommend)
                .addParams("last_id", lastId)
                .addParams("limit", "")
                .addParams("is_teacher", tabList.get(selectedTabIndex).getHead_teacher().equals("1") ? "1" : "2")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<CzjlDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CzjlDetailModel> model) {
                        // An empty page switches to the empty layout and updates only the totals;
                        // detailList, picLists and pagination are left as they were.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        if (model.getData().getList() == null || model.getData().getList().size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            detailRecycler.setVisibility(View.GONE);
                            showMessage(detailRecycler, "暂无数据");
                            recommendTotal = model.getData().getPagenation().getRecommend_total();
                            showTotal = model.getData().getPagenation().getShow_total();
                            updateCountText();
                            return;
                        }
                        emptyLayout.setVisibility(View.GONE);
                        detailRecycler.setVisibility(View.VISIBLE);
                        //清空数据
                        if (isRefreshing) {
                            detailList.clear();
                        }
                        detailList.addAll(model.getData().getList());
                        pagination = model.getData().getPagenation();
                        recommendTotal = pagination.getRecommend_total();
                        showTotal = pagination.getShow_total();
                        // Collapses every entry, including ones from earlier pages, so long texts
                        // show as truncated after each load.
                        for (int i = 0; i < detailList.size(); i++) {
                            detailList.get(i).setExpand(false);
                        }
                        // picLists is rebuilt over the whole detailList so its indices match
                        // again. For example, "a.jpg,fileB" becomes two URLs, and the entry
                        // starting with "file" goes through Utils.getFileUrl. An empty pics string
                        // still yields one empty element, but rows skip pictures when pics is
                        // empty.
                        picLists = new ArrayList<>();
                        for (int i = 0; i < detailList.size(); i++) {
                            String[] pics = detailList.get(i).getPics().split(",");
                            currentPics = new ArrayList<String>();
                            for (int j = 0; j < pics.length; j++) {
                                if (pics[j].startsWith("file")) {
                                    currentPics.add(Utils.getFileUrl(ChengZhangJiLuActivity.this,
                                            pics[j]));
                                } else {
                                    currentPics.add(pics[j]);
                                }
                            }
                            picLists.add(currentPics);
                        }

                        // Creates the row adapter on the first successful load and only notifies
                        // it afterwards.
                        setupDetailAdapter();

                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed load switches the whole page to the error view.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showMessage(detailRecycler, ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // A no-data reply shows the empty layout but leaves detailList as it was.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        emptyLayout.setVisibility(View.VISIBLE);
                        detailRecycler.setVisibility(View.GONE);
                        showMessage(detailRecycler, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Both indicators are stopped whichever path started the request, since
                        // either a refresh or a load more may be running.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                });
    }

    /**
     * 筛选标签的网络请求
     */
    private void loadLabels() {
        //获取成长记录的筛选标签网络请求
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/",
                "micro_blog_new/label_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<CzjlBiaoQianModel>>() {

                    @Override
                    public void onSuccess(BaseModel<CzjlBiaoQianModel> model) {
                        labelList.clear();
                        labelList.addAll(model.getData().getList());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showMessage(detailRecycler, ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // A no-data reply for labels switches the whole page to the empty view.
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        showMessage(detailRecycler, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }


    /***
     * 成长记录推荐请求
     *
     * @param id        记录详情id
     * @param recommend 是否推荐0,1(排除0)
     */
    private void toggleRecommend(final int position, String id, final String recommend) {
        RequestFactory.createRoutedRequest(this, "/mockjsdata/",
                "micro_blog_new/recommend")
                .addHeader("k12av", "1.1")
                .addParams("id", id)
                .addParams("recommend", recommend)
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {

                    @Override
                    public void onSuccess(BaseModel<ws_ret> response) {
                        if (!recommendMode) {
                            // Outside recommend-only mode the row stays and only its flag changes.
                            detailList.get(position).setRecommend(Integer.parseInt(recommend));
                        } else {
                            if (recommend.equals("1")) {
                                detailList.get(position).setRecommend(Integer.parseInt(recommend));
                            } else {
                                // In recommend-only mode an un-recommended record no longer
                                // belongs in the list, so it is removed from both lists together
                                // to keep picLists aligned.
                                detailList.remove(position);
                                picLists.remove(position);
                            }
                        }
                        detailAdapter.notifyDataSetChanged();
                        // Switches to the empty layout when the last visible row has just been
                        // removed.
                        if (detailList == null || detailList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            detailRecycler.setVisibility(View.GONE);
                        }
                        // For example, with recommendTotal at 3, recommending a record makes it 4
                        // and un-recommending makes it 2; the summary is then redrawn.
                        if (recommend.equals("1")) {
                            recommendTotal++;
                        } else {
                            recommendTotal--;
                        }
                        updateCountText();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(detailRecycler, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }


    /**
     * 获取当前手机屏幕的宽度(px)
     *
     * @return 手机屏幕的宽度px
     */
    private int getScreenWidth() {
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        return width;
    }

    /**
     * Puts the filter icon on the right button. In tab mode the whole top bar is hidden; otherwise
     * it is shown with the title from the extras.
     */
    private void setupTopBar() {
        topbarRightLeft.setVisibility(View.VISIBLE);
        topbarRight.setText(R.string.icon_chengzhangjilu_shaixuan);
        if (fromType.equals("1")) {
            topLinear.setVisibility(View.GONE);
        } else {
            topbarTitle.setText(pageTitle);
            topLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler covers the top bar buttons and the recommend toggle. The buttons open the popups
     * or leave the screen.
     */
    @Click({R.id.topbar_left, R.id.topbar_right, R.id.tuijian_linear, R.id.topbar_right_left})
    void onTopBarClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left:
                // Back closes the filter popup first when it is open; only a second press finishes
                // the activity.
                if (filterShowing) {
                    toggleFilterPopup();
                } else {
                    finish();
                }
                break;
            case R.id.topbar_right:
                toggleFilterPopup();
                break;
            case R.id.tuijian_linear:
                // Switching recommend mode sets the filter, animates the icon with a 300 ms scale
                // around its center and reloads. picLists is cleared first, and rows skip their
                // pictures until the response rebuilds it.
                if (recommendMode) { //如果是推荐模式，点击后变成非推荐
                    recommendFilter = "0";
                    recommendIcon.setText("");
                    recommendIcon.setBackgroundResource(R.drawable.czjl_tuijian_bg);
                    Animation animation = new ScaleAnimation(1.0f, 0.0f,
                            1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(300);
                    recommendIcon.startAnimation(animation);
                    recommendMode = false;
                    picLists.clear();
                    refreshLayout.autoRefresh();
                } else {
                    recommendFilter = "1";
                    recommendIcon.setText(R.string.icon_right_normal_copy);
                    recommendIcon.setBackgroundResource(R.drawable.czjl_tuijian_shixing);
                    recommendIcon.setTextColor(getResources().getColor(R.color.white));
                    Animation animation = new ScaleAnimation(0.0f, 1.0f,
                            0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(300);
                    recommendIcon.startAnimation(animation);
                    recommendMode = true;
                    picLists.clear();
                    refreshLayout.autoRefresh();
                }
                break;
            case R.id.topbar_right_left:
                showGrowthPopup();
                break;

        }
    }

    /**
     * Keeps commentContent in step with the edit box and colours the send button blue when there
     * is text and grey when it is empty.
     */
    private void setupCommentInput() {
        postEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                commentContent = s.toString();
                // Shows a toast once the text reaches 400 characters; the length is not limited by
                // this watcher.
                if (commentContent.length() >= 400) {
                    Toast.makeText(ChengZhangJiLuActivity.this, "评论内容不得超过400个字", Toast.LENGTH_SHORT).show();
                }
                if (s.length() != 0) {
                    postButton.setTextColor(getResources().getColor(R.color._007AFF));
                } else {
                    postButton.setTextColor(getResources().getColor(R.color._9B9B9B));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * 提交成长记录评论
     */
    private void submitComment() {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "comment/add")
                .addHeader("k12av", "1.1")
                .addParams("comment_index_id", commentIndexId)
                .addParams("content", commentContent)
                .addParams("function_id", "22")
                .addParams("content_id", contentId)
                .build()
                .execute(new NormalCallBack<BaseModel<PingLunModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PingLunModel> model) {
                        postEdit.setText("");
                        refreshLayout.autoRefresh();
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(detailRecycler, ret.getMsg());
                    }
                });
    }


    /**
     * 更新总条数与推荐条数之和文本
     */
    private void updateCountText() {
        summaryText.setText("共" + showTotal + "条，推荐" + recommendTotal + "条");
    }


    /**
     * 接收EventBus消息
     *
     * @param eventMessage EventBus消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventMessage eventMessage) {
        if (eventMessage.getCode() == 111) {
            refreshLayout.autoRefresh();
            detailAdapter.notifyDataSetChanged();
        } else if (eventMessage.getCode() == 222) {
            refreshLayout.autoRefresh();
            detailAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 添加赞
     */
    private void addPraise(String contentId) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "praise/add")
                .addHeader("k12av", "1.1")
                .addParams("function_id", "22")
                .addParams("content_id", contentId)
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {
                    @Override
                    public void onSuccess(BaseModel<ws_ret> model) {
                        refreshLayout.autoRefresh();
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(detailRecycler, ret.getMsg());
                    }
                });
    }


    /**
     * 取消赞
     */
    private void cancelPraise(String contentId) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "praise/cancel")
                .addHeader("k12av", "1.1")
                .addParams("function_id", "22")
                .addParams("content_id", contentId)
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {
                    @Override
                    public void onSuccess(BaseModel<ws_ret> model) {
                        refreshLayout.autoRefresh();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(detailRecycler, ret.getMsg());

                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }


    /**
     * 显示隐藏记录
     *
     * @param id     记录id
     * @param isShow 1显示 0隐藏
     */
    private void setRecordShow(String id, String isShow, final int position, int flag) {
        showLoading();
        RequestFactory.createRoutedRequest(this, "/mockjsdata/", "micro_blog_new/set_show")
                .addHeader("k12av", "1.1")
                .addParams("id", id)
                .addParams("is_show", isShow)
                .build()
                .execute(new NormalCallBack<BaseModel<ws_ret>>() {
                    @Override
                    public void onSuccess(BaseModel<ws_ret> model) {
                        refreshLayout.autoRefresh();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(detailRecycler, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

    /**
     * Set in setupDetailAdapter; the comment bar can only open from a row, which exists only after
     * that call, so it is set whenever dispatchTouchEvent or the row click uses it.
     */
    InputMethodManager inputManager;

    /**
     * 点击EditText以外的地方收起键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //点击EditText以外的地方收起键盘
        int[] l = {0, 0};
        // Fills l with the edit box's screen x and y; only the y value is used.
        postEdit.getLocationOnScreen(l);
        int top = l[1];
        if (postLayout.getVisibility() == View.VISIBLE) {
            if (event.getY() < top) {
                postLayout.setVisibility(View.GONE);
                inputManager.hideSoftInputFromWindow(postEdit.getWindowToken(), 0);

            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Replaced on every parent-label bind; it holds the child adapter of the row bound most
     * recently.
     */
    BaseAdapter tagChildAdapter;

    /**
     * 成长记录详情Adapter设置
     */
    private void setupDetailAdapter() {
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment is not sent; the button does nothing until text is typed.
                if (commentContent.length() != 0)
                    submitComment();
            }
        });
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        updateCountText();
        // Later loads reuse the same adapter and only notify it, because detailList is modified in
        // place.
        if (detailAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(linearLayoutManager);
            detailAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {

                    SimpleDraweeView avatar = holder.getView(R.id.detail_czjl_avatar); //头像
                    final TextView detailContent = holder.getView(R.id.detail_czjl_content);  //内容
                    RecyclerView imgRecycler = holder.getView(R.id.img_recycler);  //多张图片
                    RecyclerView fujianRecycler = holder.getView(R.id.fujian_recycler);  //多个附件
                    final TextView contentState = holder.getView(R.id.content_state);  //收起、全文
                    TextView contentTime = holder.getView(R.id.detail_czjl_time);  //时间
                    TextView contentname = holder.getView(R.id.detail_czjl_name);  //姓名
                    final TextView tvTuijian=holder.getView(R.id.tv_tuijian);  //推荐左上角
                    final TextView tvTuijianRight = holder.getView(R.id.tv_tuijian_two); //推荐
                    LinearLayout linearTuijian = holder.getView(R.id.linear_tuijian); //推荐
                    LinearLayout linearZan = holder.getView(R.id.linear_zan);//赞的人
                    LinearLayout linearzanImage = holder.getView(R.id.linear_2);//赞
                    LinearLayout layoutPinglun = holder.getView(R.id.linear_1); //评论
                    IconTextView zanIcon = holder.getView(R.id.icon_zan);  //赞图标
                    TextView zanTextView = holder.getView(R.id.tv_zan); //赞
                    final TextView showRecordRight = holder.getView(R.id.tv_jilu);
                    TextView tvLookZan = holder.getView(R.id.tv_zan_name); //xx等觉得很赞
                    final TextView plTextView = holder.getView(R.id.tv_pinglun); //评论

                    // A record with no comments opens the inline box, bound to its ids, and shows
                    // the keyboard. Otherwise PingLunActivity opens with the comment index id, the
                    // content id and function_id "22".
                    layoutPinglun.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (detailList.get(position).getComment_total() == 0) {
                                postEdit.setText("");
                                commentPosition = position;
                                commentIndexId = detailList.get(position).getComment_index_id() + "";
                                contentId = detailList.get(position).getId() + "";
                                postLayout.setVisibility(View.VISIBLE);
                                postEdit.setFocusable(true);
                                postEdit.setFocusableInTouchMode(true);
                                postEdit.requestFocus();
                                inputManager.showSoftInput(postEdit, 0);
                            } else {
                                startActivity(new Intent(ChengZhangJiLuActivity.this, PingLunActivity.class)
                                        .putExtra("id", detailList.get(position).getComment_index_id() + "")
                                        .putExtra("content_id", detailList.get(position).getId() + "")
                                        .putExtra("function_id", "22")
                                );
                            }
                        }
                    });

                    // Shows the comment count, or the label text when there are none.
                    if (detailList.get(position).getComment_total() == 0) {
                        plTextView.setText("评论");
                    } else {
                        plTextView.setText(detailList.get(position).getComment_total() + "");
                    }

                    //显示记录 隐藏记录
                    if (detailList.get(position).getIs_show() == 0) {
                        showRecordRight.setText("隐藏记录");
                        showRecordRight.setTextColor(getResources().getColor(R.color._9B9B9B));
                        showRecordRight.setBackground(getResources().getDrawable(R.drawable.tv_yincang_bg));
                    } else {
                        showRecordRight.setText("显示记录");
                        showRecordRight.setTextColor(getResources().getColor(R.color._007AFF));
                        showRecordRight.setBackground(getResources().getDrawable(R.drawable.tv_yincang_bg_two));
                    }

                    showRecordRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (detailList.get(position).getIs_show() == 0) {
                                setRecordShow(detailList.get(position).getId() + "", "1", position, 1);
                            } else {
                                setRecordShow(detailList.get(position).getId() + "", "0", position, 0);
                            }
                        }
                    });

                    // The likers' names are joined with "、", for example A, B and C give "A、B、C".
                    // The current user's name is then removed while status is 0, or added at the
                    // front when status is non-zero and the name is missing. For example, status
                    // 1, names "B" and user A give "A、B".
                    if (detailList.get(position).getPraise_total() == 0) {//赞的人
                        linearZan.setVisibility(View.GONE);
                        zanTextView.setText("赞");
                    } else {
                        linearZan.setVisibility(View.VISIBLE);
                        String tvZanName = "";
                        for (int i = 0; i < detailList.get(position).getPraise_names().size(); i++) {
                            if (i == detailList.get(position).getPraise_names().size() - 1) {
                                tvZanName += detailList.get(position).getPraise_names().get(i).getName();
                            } else {
                                tvZanName += detailList.get(position).getPraise_names().get(i).getName() + "、";
                            }
                        }
                        if (detailList.get(position).getStatus() == 0) {
                            if (tvZanName.contains(Utils.getUserInfo(ChengZhangJiLuActivity.this).getDetails().getName())) {
                                tvZanName = tvZanName.replace(Utils.getUserInfo(ChengZhangJiLuActivity.this).getDetails().getName() + "、", "");
                            }
                        } else {//已赞
                            if (!tvZanName.contains(Utils.getUserInfo(ChengZhangJiLuActivity.this).getDetails().getName())) {
                                tvZanName = Utils.getUserInfo(ChengZhangJiLuActivity.this).getDetails().getName() + "、" + tvZanName;
                            }
                        }
                        tvLookZan.setText(tvZanName + "觉得很赞");
                        zanTextView.setText(detailList.get(position).getPraise_total() + "");
                    }

                    //赞
                    if (detailList.get(position).getStatus() == 0) {  //未赞 //红心
                        zanIcon.setText(R.string.icon_zan);
                        zanIcon.setTextColor(getResources().getColor(R.color._9B9B9B));
                    } else {//已赞
                        zanIcon.setText(R.string.icon_zan_checked);
                        zanIcon.setTextColor(getResources().getColor(R.color._FF3B30));
                    }
                    linearzanImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Liking waits for the server. Unliking changes the status and count
                            // on the entry first; the refresh after cancelPraise then reloads it.
                            if (detailList.get(position).getStatus() == 0) {  //未赞 //增加赞
                                addPraise(detailList.get(position).getId() + "");
                            } else {//已赞
                                detailList.get(position).setStatus(0);
                                detailList.get(position).setPraise_total(detailList.get(position).getPraise_total() - 1);
                                cancelPraise(detailList.get(position).getId() + "");
                            }
                        }
                    });

                    // Sex 0 is passed as "女" and any other value as "男"; the avatar URL, the name
                    // and the sex all go to Utils.loadAvatar.
                    Utils.loadAvatar(ChengZhangJiLuActivity.this
                            , detailList.get(position).getStudent_name()
                            , detailList.get(position).getSex() == 0 ? "女" : "男"
                            , avatar
                            , detailList.get(position).getAvatar());

                    // Builds the bold label prefix. Label A with sub-label B gives "#A[B]#  ", and
                    // without a sub-label it gives "#A#  ". The colour span covers the whole text,
                    // while the bold span stops at the prefix length.
                    String labels = "";
                    if (!TextUtils.isEmpty(detailList.get(position).getSub_label_name())) {
                        labels = "#" + detailList.get(position).getLabel_name() + "[" + detailList.get(position).getSub_label_name() + "]#  ";
                    } else {
                        labels = "#" + detailList.get(position).getLabel_name() + "#  ";
                    }
                    String text = labels + detailList.get(position).getContent();
                    SpannableString spannableString = new SpannableString(text);
                    //标签部分加粗
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                            labels.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color._4a4a4a))
                            , 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    detailContent.setText(spannableString);
                    // Posted so the line count is read after the text has been laid out. Up to
                    // four lines hides the toggle. Longer text shows it, and the entry's expand
                    // flag decides whether it starts clipped at four lines, so the state survives
                    // rebinding.
                    detailContent.post(new Runnable() {
                        @Override
                        public void run() {
                            int line = detailContent.getLineCount();
                            if (detailContent.getLineCount() <= 4) {
                                contentState.setVisibility(View.GONE);
                            } else {
                                contentState.setVisibility(View.VISIBLE);
                                if (!detailList.get(position).isExpand()) {
                                    detailContent.setMaxLines(4);
                                    contentState.setText("全文");
                                } else {
                                    detailContent.setMaxLines(detailContent.getLineCount());
                                    contentState.setText("收起");
                                }

                                // The click flips the entry's expand flag along with the max lines
                                // and the toggle label, so a later rebind shows the same state.
                                contentState.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (detailList.get(position).isExpand()) {
                                            detailContent.setMaxLines(4);
                                            contentState.setText("全文");
                                            detailList.get(position).setExpand(false);

                                        } else {
                                            detailContent.setMaxLines(detailContent.getLineCount());
                                            contentState.setText("收起");
                                            detailList.get(position).setExpand(true);
                                        }

                                    }
                                });

                            }
                        }
                    });

                    contentname.setText(detailList.get(position).getStudent_name());  //姓名

                    // created is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy年MM月dd日 HH:mm";
                    // when sourceType is "1005", the record's source is added after "来自".
                    String source = detailList.get(position).getCreated();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = sdf.parse(source);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Long currenttime = date.getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                    String timestr = formatter.format(new Long(currenttime));
                    if (sourceType.equals("1005")) {
                        contentTime.setText(timestr + "  来自  " + detailList.get(position).getSource());
                    } else {
                        contentTime.setText(timestr);
                    }

                    // recommend 0 shows the blue 推荐 action with no corner badge; recommend 1 shows
                    // 取消推荐 in grey and the badge. Other values leave the views as they were.
                    tvTuijianRight.setVisibility(View.VISIBLE);
                    //推荐
                    if (detailList.get(position).getRecommend() == 0) {
                        tvTuijian.setVisibility(View.GONE);
                        tvTuijianRight.setText("推荐");
                        tvTuijianRight.setTextColor(getResources().getColor(R.color._007AFF));
                    } else if (detailList.get(position).getRecommend() == 1) {
                        tvTuijian.setVisibility(View.VISIBLE);
                        tvTuijianRight.setText("取消推荐");
                        tvTuijianRight.setTextColor(getResources().getColor(R.color._757575));
                    }

                    //班主任才能看到推荐和显示记录按钮,非班主任都不能进行这两项操作
                    if (tabList.get(selectedTabIndex).getHead_teacher().equals("1")) {
                        tvTuijianRight.setVisibility(View.VISIBLE);
                        showRecordRight.setVisibility(View.VISIBLE);
                    } else {
                        tvTuijianRight.setVisibility(View.GONE);
                        showRecordRight.setVisibility(View.GONE);
                    }


                    if (detailList.get(position).getRecommend() == 0) {
                        tvTuijian.setVisibility(View.GONE);
                    } else if (detailList.get(position).getRecommend() == 1) {
                        tvTuijian.setVisibility(View.VISIBLE);
                    }


                    // Sends the opposite of the current flag, "1" when it is 0 and "0" otherwise;
                    // the loading dialog shown here is hidden in toggleRecommend's onAfter.
                    linearTuijian.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            toggleRecommend(position, detailList.get(position).getId() + "", detailList.get(position).getRecommend() == 0 ? "1" : "0");
                        }
                    });

                    //成长记录的图片
                    if (!TextUtils.isEmpty(detailList.get(position).getPics()) && position < picLists.size()) {
                        imgRecycler.setVisibility(View.VISIBLE);
                        int spanCount = 3;
                        // The grid is sized from the screen width minus 90 px. On a 1080 px
                        // screen: three columns at 990 px wide; four pictures get two columns in a
                        // 660 px square, (990/3)*2; one picture gets a single column, 660 wide and
                        // (int)(330*1.5) = 495 high.
                        if (picLists.get(position).size() != 4 && picLists.get(position).size() != 1) {
                            LinearLayout.LayoutParams mRecycledParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            mRecycledParams.width = getScreenWidth() - 90;
                            mRecycledParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            imgRecycler.setLayoutParams(mRecycledParams);
                        } else {
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            params1.width = (getScreenWidth() - 90) / 3 * 2;
                            if (picLists.get(position).size() == 4) {
                                params1.height = (getScreenWidth() - 90) / 3 * 2;
                                spanCount = 2;
                            } else if (picLists.get(position).size() == 1)  {
                                params1.height = (int) ((getScreenWidth() - 90) / 3 * 1.5);
                                spanCount = 1;
                            } else {
                                spanCount = 0;
                            }
                            imgRecycler.setLayoutParams(params1);
                        }
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(ChengZhangJiLuActivity.this, spanCount, GridLayoutManager.VERTICAL, false);
                        gridLayoutManager.setAutoMeasureEnabled(true);
                        imgRecycler.setLayoutManager(gridLayoutManager);
                        // A new picture adapter is built on every row bind; the position it
                        // captures selects the row's list in picLists.
                        imageAdapter = new BaseAdapter() {
                            @Override
                            protected void bindItem(BaseViewHolder holder, final int position1) {
                                SimpleDraweeView simpleDraweeView = holder.getView(R.id.img);

                                LinearLayout.LayoutParams mRecycledParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                // A single picture is 2/3 of the screen wide and half as high as
                                // wide, for example 720 by 540 on a 1080 px screen. Every other
                                // count uses a square one third of the screen wide, minus the
                                // margin converted from dp.
                                if (picLists.get(position).size() == 1) {
                                    mRecycledParams.width = getScreenWidth() / 3 * 2;
                                    mRecycledParams.height = (int) (getScreenWidth() / 3 * 1.5);
                                } else {
                                    mRecycledParams.width = getScreenWidth() / 3 - Utils.dpToPx(ChengZhangJiLuActivity.this,
                                            (float) thumbnailMarginDp);
                                    mRecycledParams.height = getScreenWidth() / 3 - Utils.dpToPx(ChengZhangJiLuActivity.this,
                                            (float) thumbnailMarginDp);

                                }
                                simpleDraweeView.setLayoutParams(mRecycledParams);
                                // The URL is resized using the view's current width and height and
                                // then handed to the drawee as a controller.
                                simpleDraweeView.setController(Utils.createDraweeController(Utils.parseUri(Utils.buildResizedImageUrl(
                                        ChengZhangJiLuActivity.this
                                        , picLists.get(position).get(position1)
                                        , simpleDraweeView.getWidth()
                                        , simpleDraweeView.getHeight()
                                        , Utils.IMGTYPE.WH))));
                            }

                            @Override
                            public int getItemCount() {
                                return picLists.get(position).size();
                            }

                            @Override
                            protected int getViewType(int position) {
                                return R.layout.item_czjl_img;
                            }
                        };
                        imgRecycler.setAdapter(imageAdapter);
                        // Opens the photo pager with the row's whole picture list and the index of
                        // the tapped picture.
                        imageAdapter.setItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                PhotoPagerActivity_.intent(ChengZhangJiLuActivity.this)
                                        .extra("files", (Serializable) picLists.get(position)
                                        )
                                        .extra("position", index)
                                        .start();
                            }
                        });
                    } else {
                        imgRecycler.setVisibility(View.GONE);
                    }

                    // The attachment list is shown only when the record has at least one
                    // attachment; each item shows its name and its size divided by 1000 with "kb".
                    if (detailList.get(position).getAttachment() == null
                            || detailList.get(position).getAttachment().size() == 0) {
                        fujianRecycler.setVisibility(View.GONE);
                    } else {
                        fujianRecycler.setVisibility(View.VISIBLE);
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChengZhangJiLuActivity.this, LinearLayoutManager.VERTICAL, false);
                        linearLayoutManager.setAutoMeasureEnabled(true);
                        fujianRecycler.setLayoutManager(linearLayoutManager);
                        attachmentAdapter = new BaseAdapter() {
                            @Override
                            protected void bindItem(BaseViewHolder fjHolder, int position1) {
                                ImageView imgFujian = fjHolder.getView(R.id.img_fujian); //图片
                                TextView tvFujian = fjHolder.getView(R.id.tv_fujian); //标题
                                TextView sizeTextView = fjHolder.getView(R.id.tv_size); //大小
                                sizeTextView.setText(detailList.get(position).getAttachment().get(position1).getSize() / 1000 + "kb");
                                tvFujian.setText(detailList.get(position).getAttachment().get(position1).getName());
                                // word, ppt and pdf get their own icons; any other type leaves the
                                // image view as it was.
                                if ("word".equals(detailList.get(position).getAttachment().get(position1).getFile_type())) { //根据文件类型设置不同的图标
                                    imgFujian.setImageResource(R.mipmap.word);
                                } else if ("ppt".equals(detailList.get(position).getAttachment().get(position1).getFile_type())) {
                                    imgFujian.setImageResource(R.mipmap.ppt);
                                } else if ("pdf".equals(detailList.get(position).getAttachment().get(position1).getFile_type())) {
                                    imgFujian.setImageResource(R.mipmap.pdf);
                                }
                            }

                            @Override
                            public int getItemCount() {
                                return detailList.get(position).getAttachment().size();
                            }

                            @Override
                            protected int getViewType(int position) {
                                return R.layout.item_czjl_fujian;
                            }
                        };
                        fujianRecycler.setAdapter(attachmentAdapter);
                        attachmentAdapter.setItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                // Opens the tapped attachment through downloadAttachment, using
                                // the row and item indices.
                                downloadAttachment(position, index);
                            }
                        });
                    }

                }

                @Override
                public int getItemCount() {
                    return detailList.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_czjl_detail;
                }
            };
            detailRecycler.setAdapter(detailAdapter);
        } else {
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the attachment by row and item index and passes its key, name, uuid, type and size
     * as text to Utils.openFileViewer.
     */
    private void downloadAttachment(int position, int position1) {
        CzjlDetailModel.ListEntity.AttachmentEntity attachmentEntity = detailList.get(position).getAttachment().get(position1);
        Utils.openFileViewer(this
                , attachmentEntity.getKey()
                , attachmentEntity.getName()
                , attachmentEntity.getUuid()
                , attachmentEntity.getFile_type()
                , String.valueOf(attachmentEntity.getSize()));
    }

    /**
     * Both hold the adapters of the row bound most recently; each row binds its own new adapter to
     * its own recycler.
     */
    private BaseAdapter attachmentAdapter;
    private BaseAdapter imageAdapter;

    /**
     * 显示隐藏筛选Popup
     *
     */
    private void toggleFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new PopupWindow();

            // 加载popupwindow的布局文件
            filterPopupView = LayoutInflater.from(ChengZhangJiLuActivity.this)
                    .inflate(R.layout.find_pop, null);
            filterPopup.setContentView(filterPopupView);
            // popupwindow点击外部不再可点击
            filterPopup.setOutsideTouchable(false);

            filterPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            filterPopup.setHeight(-51);
        }
        if (!filterShowing) {
            filterPopup.showAsDropDown(topbarRight);
            filterShowing = true;
            initFilterPopup(filterPopupView);
        } else {
            filterPopup.dismiss();
            filterShowing = false;
        }

        // Reset on every call. A touch below the measured height of the popup's content area
        // closes it through this method; returning false lets the touch continue to its target.
        filterPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() > popLinear.getMeasuredHeight()) {
                    toggleFilterPopup();
                }
                return false;
            }
        });
    }

    /**
     * Looks up the popup's views and wires the "all" choice and the label list. It runs each time
     * the popup opens.
     */
    private void initFilterPopup(View view) {
        filterRecycler = (RecyclerView) view.findViewById(R.id.czjl_rcl);
        allKindView = (TextView) view.findViewById(R.id.all_kind);
        popLinear = (LinearLayout) view.findViewById(R.id.pop_linear);


        // "All" removes every label filter: all parent and child flags are cleared, both child
        // indices go to -1 and labelId becomes empty. selectedLabelIndex is kept, but with every
        // flag false no parent is highlighted.
        allKindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopup.dismiss();
                allKindView.setTextColor(getResources().getColor(R.color._FF3B30));
                //将所有Popup筛选的标签置为非选中
                for (int i = 0; i < labelList.size(); i++) {
                    labelList.get(i).setOutis_select(false);
                    for (int j = 0; j < labelList.get(i).getChild().size(); j++) {
                        labelList.get(i).getChild().get(j).setIs_select(false);
                    }
                }

                //点击筛选Popup的全部
                filterShowing = false;
                parentLabelSelected = false;
                selectedChildParent = -1;
                selectedChildIndex = -1;
                labelId = "";
                refreshLayout.autoRefresh();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        filterRecycler.setLayoutManager(layoutManager);
        // The parent adapter is built once and only notified later; it is set on the recycler
        // again on every opening.
        if (labelAdapter == null) {
            labelAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    //Popup的item布局设置item_czjl
                    LinearLayout linearLayout = holder.getView(R.id.linear);
                    TextView titleTextView = holder.getView(R.id.title);
                    TextView countTextView = holder.getView(R.id.num);
                    RecyclerView childRecyclerView = holder.getView(R.id.recycler);
                    titleTextView.setText(labelList.get(position).getName());
                    // Counts appear only when a student id is present, so tab mode shows bare
                    // label names.
                    if (TextUtils.isEmpty(studentId)) {
                        countTextView.setText("");
                    } else {
                        countTextView.setText("(共" + labelList.get(position).getCount() + "条)");
                    }
                    //筛选条件一级标签的高亮和背景颜色
                    if (!parentLabelSelected) { //是否选中一级标签
                        titleTextView.setTextColor(getResources().getColor(R.color._4a4a4a));
                        countTextView.setTextColor(getResources().getColor(R.color._757575));
                    } else {
                        if (selectedLabelIndex != position || labelList.get(position).isOutis_select() == false) {
                            titleTextView.setTextColor(getResources().getColor(R.color._4a4a4a));
                            countTextView.setTextColor(getResources().getColor(R.color._757575));
                        } else {
                            titleTextView.setTextColor(getResources().getColor(R.color._FF3B30));
                            countTextView.setTextColor(getResources().getColor(R.color._FF3B30));
                        }
                    }

                    // Each parent row binds a fresh three-column grid of its child labels; the
                    // child adapter captures the parent's position.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(ChengZhangJiLuActivity.this, 3);
                    layoutManager.setAutoMeasureEnabled(true);
                    childRecyclerView.setLayoutManager(gridLayoutManager);
                    tagChildAdapter = new BaseAdapter() {
                        @Override
                        protected void bindItem(BaseViewHolder holder, final int position1) {
                            //Popup子标签item的布局
                            TextView nameTxtView = holder.getView(R.id.name);
                            TextView numTextView = holder.getView(R.id.num);
                            nameTxtView.setText(labelList.get(position).getChild().get(position1).getName());
                            // A child is red only when both its parent index and its own index
                            // match the stored selection.
                            if (selectedChildParent == position && selectedChildIndex == position1) {
                                nameTxtView.setTextColor(getResources().getColor(R.color._FF3B30));
                            } else {
                                nameTxtView.setTextColor(getResources().getColor(R.color._4a4a4a));
                                numTextView.setTextColor(getResources().getColor(R.color._9B9B9B));
                            }

                            if (TextUtils.isEmpty(studentId)) {
                                numTextView.setText("");
                            } else {
                                numTextView.setText("(" + String.valueOf(labelList.get(position).getChild().get(position1).getCount()) + ")");
                            }
                        }

                        @Override
                        public int getItemCount() {
                            return labelList.get(position).getChild().size();
                        }

                        @Override
                        protected int getViewType(int position) {
                            return R.layout.item_biaoqian;
                        }
                    };
                    childRecyclerView.setAdapter(tagChildAdapter);
                    // Choosing a child clears parent mode, stores the parent and child indices,
                    // uses the child's id as labelId and reloads.
                    tagChildAdapter.setItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position1) {
                            filterPopup.dismiss();
                            filterShowing = false;
                            parentLabelSelected = false;
                            selectedChildParent = position;
                            selectedChildIndex = position1;

                            allKindView.setTextColor(getResources().getColor(R.color._4a4a4a));
                            labelId = labelList.get(selectedChildParent).getChild().get(position1).getId() + "";
                            refreshLayout.autoRefresh();
                        }
                    });

                    /**
                     * 一级标签的item的点击事件
                     */
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filterPopup.dismiss();
                            filterShowing = false;
                            parentLabelSelected = true;
                            selectedChildParent = -1;
                            selectedChildIndex = -1;
                            labelList.get(position).setOutis_select(true);

                            // The -1 check skips the clearing step on the first parent choice, and
                            // tapping the same parent again keeps its flag set.
                            if (selectedLabelIndex != -1 && selectedLabelIndex != position) {
                                labelList.get(selectedLabelIndex).setOutis_select(false);
                            }
                            selectedLabelIndex = position;
                            allKindView.setTextColor(getResources().getColor(R.color._4a4a4a));
                            labelId = labelList.get(selectedLabelIndex).getId() + "";
                            refreshLayout.autoRefresh();
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return labelList.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_czjl;
                }
            };
        } else {
            labelAdapter.notifyDataSetChanged();
        }
        filterRecycler.setAdapter(labelAdapter);
    }

    /**
     * Shows a 95 by 40 dp popup below the publish entry, moved 60 dp to the left. It is rebuilt on
     * every call. Tapping it closes it and opens the publish screen with the loaded labels as
     * "mList".
     */
    private void showGrowthPopup(){
        View contentView = getLayoutInflater().inflate(
                R.layout.pop_growth_layout, null);
        growthPopup = new PopupWindow(contentView,
                Utils.dpToPx(this,95.0F),
                Utils.dpToPx(this,40.0F), true);
        growthPopup.setFocusable(true);
        growthPopup.setTouchable(true);
        // Gives the popup a transparent background drawable.
        growthPopup.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(
                        android.R.color.transparent)));
        //默认偏移
        int xOffset = - Utils.dpToPx(this,60.0F);
        int yOffset = 0;
        growthPopup.showAsDropDown(topbarRightLeft, xOffset, yOffset);
        contentView.setOnClickListener(v -> {
            if (growthPopup != null && growthPopup.isShowing()) {
                growthPopup.dismiss();
            }
            ChengZhangJiLuFaBuActivity_.intent(this)
                    .extra("mList",(Serializable) labelList)
                    .start();
        });
    }
}
