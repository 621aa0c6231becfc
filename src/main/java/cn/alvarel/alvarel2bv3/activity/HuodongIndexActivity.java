/*
 * Shows school activity pages in a web view for the activity kind passed as the "type" intent
 * extra (1 or 2), with one tab per grade and per class, a popup grid for picking a subclass, and a
 * publish button. For type 1, initData calls loadSchoolInfo first, and its onAfter then calls
 * loadCourseList; type 2 calls loadCourseList directly. loadCourseList builds the tabs, fills the
 * target and course lists, and loads the first page. From then on the tab listener and the popup
 * item listener rebuild requestUrl from the shared fields (selectedTabIndex,
 * selectedSubclassIndex, localType, gradeId and classId) and reload the web view.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCourse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SchoolInfoModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTypeModel;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Grade tabs come first in tabLayout and class tabs follow, so a tab position maps straight to a
 * grade index, or to a class index after subtracting the number of grades.
 */
@EActivity(R.layout.huodong_list_activity)
public class HuodongIndexActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.huodong_index_ref)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.huodong_index_webview)
    ProgressWebView webView;
    @ViewById(R.id.topbar_center_title)
    TextView titleView;
    @ViewById(R.id.huodong_drawer_lt)
    DrawerLayout drawerLayout;
    @ViewById(R.id.tizhi_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.tablayout)
    TabLayout tabLayout;
    @ViewById(R.id.all_topbar)
    LinearLayout topBar;
    @ViewById(R.id.topbar_right_list)
    IconTextView listButton;
    @ViewById(R.id.topbar_right_fabu)
    IconTextView publishButton;
    /**
     * Bound to the same view id as titleView; every title change in this activity goes through
     * this field.
     */
    @ViewById(R.id.topbar_center_title)
    TextView topBarTitle;
    private PopupWindow popupWindow;
    private BaseAdapter popupAdapter;
    /**
     * Built by appending grade_id or class_id, type and subclass_id to the base address, and reset
     * to the base before each rebuild.
     */
    private String requestUrl;
    /**
     * Comes from the intent and is -1 when the extra is missing, in which case neither request
     * starts and no tabs appear.
     */
    private int type;
    /**
     * Ends up as 107 only when the user's lead groups contain group id 107, and otherwise stays 0;
     * it decides whether grade tabs show the publish button.
     */
    private int leadGroupFlag;
    /**
     * Server response kept for the tab listener, the popup adapter and the item listener, which
     * all read it after loadCourseList succeeds.
     */
    private ClassCourse classCourse;
    /**
     * Filled with k12code and k12token on the first successful course load, then passed with every
     * loadUrl call.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Type 1 popup entries: index 0 is the "all" entry with id 0, followed by the school's
     * activity categories in server order.
     */
    private List<SportPublishTypeModel> subclassTypes = new ArrayList<>();
    /**
     * Type 2 popup labels for the current grade's courses, or for the class list's courses when
     * there are no grades.
     */
    private List<String> courseNames = new ArrayList<>();
    /**
     * One unselected entry per grade, handed to the publish screen when a grade tab is active.
     */
    private List<SportPublishTargetInnerModel> gradeTargets = new ArrayList<>();
    /**
     * One unselected entry per class, handed to the publish screen when a class tab is active.
     */
    private List<SportPublishTargetInnerModel> classTargets = new ArrayList<>();
    private String gradeId = "";
    private String classId = "";
    //    1:年级id，2：班级id
    private int localType = 0;
    /**
     * Position in tabLayout, covering grade tabs and class tabs together.
     */
    private int selectedTabIndex = 0;
    /**
     * Popup grid position. When the grade's is_leader is "1", position 0 means "all" and course i
     * sits at position i + 1.
     */
    private int selectedSubclassIndex = 0;

    /**
     * Runs after the views are injected, so the title and buttons exist here.
     */
    @AfterViews
    void initData() {

        requestUrl = "https://b.school.example/app/activity/app_activity?";
        type = getIntent().getIntExtra("type", -1);
//        判断是否是年级组长
        for (int i = 0; i < Utils.getUserInfo(this).getDetails().getLead_group().size(); i++) {
            if (Utils.getUserInfo(this).getDetails().getLead_group().get(i).getGroup_id() == 107) {
                leadGroupFlag = 107;
                break;
            } else {
                leadGroupFlag = 0;
            }
        }

        // Type 1 must load the subclass categories first, because building the first URL calls
        // subclassTypes.get(selectedSubclassIndex).
        if (1 == type) {
            topBarTitle.setText("德育活动");
            loadSchoolInfo();
        } else if (2 == type) {
            topBarTitle.setText("学科活动");
            loadCourseList();
        }


        listButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        setupRefresh();
    }

    /**
     * Pull-to-refresh reloads the current page and closes the spinner after a fixed 1000 ms,
     * without waiting for the page to finish. Load-more is turned off.
     */
    private void setupRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    /**
     * 获取TAB列表
     */
    private void loadCourseList() {

        // The "type" parameter is "2" when type is 1 and "1" otherwise, which is the reverse of
        // the type value later placed in the page URL.
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "activity/class_course_list")
                .addHeader("k12av", "1.1")
                .addParams("type", 1 == type ? "2" : "1")
                .with(this).build().execute(new NormalCallBack<BaseModel<ClassCourse>>() {
            @Override
            public void onSuccess(BaseModel<ClassCourse> classCourseBaseModel) {

                // The tabs are built from this response, so loadCourseList adds tabs on each
                // success without clearing earlier ones.
                classCourse = classCourseBaseModel.getData();

                tabLayout.setTabTextColors(Color.BLACK, Color.RED);
                tabLayout.setSelectedTabIndicatorColor(Color.RED);
                if (null != classCourse.getGrade_list() && 0 != classCourse.getGrade_list().size()) {
                    for (int i = 0; i < classCourse.getGrade_list().size(); i++) {
                        // Tag 1 marks a grade tab. The tab listener and the first-tab check read
                        // it back with Integer.parseInt(tag.toString()).
                        tabLayout.addTab(tabLayout.newTab().setText(classCourse.getGrade_list().get(i).getGrade_name()).setTag(1));

                        gradeTargets.add(new SportPublishTargetInnerModel(classCourse.getGrade_list().get(i).getGrade_name(), classCourse.getGrade_list().get(i).getGrade_id(), false));

                        // setType(1) here and setType(2) on classes mark each entry as a grade or
                        // a class in the model.
                        classCourse.getGrade_list().get(i).setType(1);
                    }

                    // For type 2 the popup starts with the first grade's courses, because tab 0 is
                    // the one selected at first.
                    if (2 == type && null != classCourse.getGrade_list() && 0 != classCourse.getGrade_list().size() && null != classCourse.getGrade_list().get(0).getCourse_list() && 0 != classCourse.getGrade_list().get(0).getCourse_list().size()) {
                        for (int i = 0; i < classCourse.getGrade_list().get(0).getCourse_list().size(); i++) {
                            courseNames.add(classCourse.getGrade_list().get(0).getCourse_list().get(i).getCourse_name());
                        }
                    }
                }

                if (null != classCourse.getClass_list() && 0 != classCourse.getClass_list().size()) {

                    for (int i = 0; i < classCourse.getClass_list().size(); i++) {
                        // The class tab label is the class name followed directly by the course
                        // name, with no separator.
                        tabLayout.addTab(tabLayout.newTab().setText(classCourse.getClass_list().get(i).getClass_name().concat(classCourse.getClass_list().get(i).getCourse_name())).setTag(2));

                        classCourse.getClass_list().get(i).setType(2);

                        classTargets.add(new SportPublishTargetInnerModel(classCourse.getClass_list().get(i).getClass_name(), classCourse.getClass_list().get(i).getClass_id(), false));
                    }

                    // When there are no grades, the course names come from the class list instead,
                    // one per class.
                    if (2 == type && (null == classCourse.getGrade_list() || 0 == classCourse.getGrade_list().size())) {
                        for (int i = 0; i < classCourse.getClass_list().size(); i++) {
                            courseNames.add(classCourse.getClass_list().get(i).getCourse_name());
                        }
                    }

                }


                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                // The tag of the first tab sets the starting buttons. A grade tab shows the list
                // button and shows publish only when leadGroupFlag is 107; a class tab hides the
                // list button and shows publish.
                if (null != tabLayout.getTabAt(0) && 1 == Integer.parseInt(tabLayout.getTabAt(0).getTag().toString())) {
                    listButton.setVisibility(View.VISIBLE);
                    //判断是否为年级组长
                    if (leadGroupFlag == 107) {
                        publishButton.setVisibility(View.VISIBLE);
                    } else {
                        publishButton.setVisibility(View.GONE);
                    }
                } else {
                    listButton.setVisibility(View.GONE);
                    publishButton.setVisibility(View.VISIBLE);
                }


                // For type 1 the list button is shown regardless of the first tab.
                if (type == 1) {
                    listButton.setVisibility(View.VISIBLE);
                }

                // requestUrl still holds the base address here, so this block builds and loads the
                // page for tab 0 exactly once.
                if (!TextUtils.isEmpty(requestUrl)) {
                    selectedTabIndex = 0;
                    requestParams.put("k12code", Utils.getUserInfo(HuodongIndexActivity.this).getSchool_code());
                    requestParams.put("k12token", Utils.getRelation(HuodongIndexActivity.this).getSchool_token());

                    // Grades take priority: with any grades, tab 0 is grade 0 and localType
                    // becomes 1; otherwise tab 0 is class 0 and localType becomes 2.
                    if (null != classCourse.getGrade_list() && 0 != classCourse.getGrade_list().size()) {
                        localType = 1;
                        gradeId = classCourse.getGrade_list().get(selectedTabIndex).getGrade_id();
                        requestUrl = requestUrl + "grade_id=" + gradeId + "&type=" + (1 == type ? "1" : "2");
                        if (1 == type) {
                            requestUrl = requestUrl + "&subclass_id=" + subclassTypes.get(selectedSubclassIndex).getId();

                            topBarTitle.setText("德育活动".concat("(" + subclassTypes.get(selectedSubclassIndex).getName() + ")"));
                        } else {
                            // A leader grade starts on subclass 0, shown as "all". Otherwise the
                            // first course is used. Example: a grade with is_leader "1" and id G
                            // gives grade_id=G&type=2&subclass_id=0.
                            requestUrl = requestUrl + "&subclass_id=" + (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? 0 : classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex).getCourse_id());

                            topBarTitle.setText("学科活动".concat("(" + (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? "全部" : classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex).getCourse_name()) + ")"));
                        }
                    } else if (null != classCourse.getClass_list() && 0 != classCourse.getClass_list().size()) {
                        localType = 2;
                        classId = classCourse.getClass_list().get(selectedTabIndex).getClass_id();
                        requestUrl = requestUrl + "class_id=" + classId + "&type=" + (1 == type ? "1" : "2");
                        if (1 == type) {
                            requestUrl = requestUrl + "&subclass_id=" + subclassTypes.get(selectedSubclassIndex).getId();
                            topBarTitle.setText("德育活动".concat("(" + subclassTypes.get(selectedSubclassIndex).getName() + ")"));
                        } else {
                            requestUrl = requestUrl + "&subclass_id=" + classCourse.getClass_list().get(selectedTabIndex).getCourse_id();
                            topBarTitle.setText("学科活动".concat("(" + classCourse.getClass_list().get(selectedTabIndex).getCourse_name() + ")"));
                        }

                    }

                    webView.loadUrl(requestUrl, requestParams);
                    // Cleared after the first load. Every later rebuild sets the base address
                    // again before appending to it.
                    requestUrl = "";
                }
                webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                    @Override
                    public void onTitleReceived(String title) {
                    }
                });


                // Each tab selection rebuilds the whole URL from the tab tag and the current popup
                // position, then reloads the page.
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        selectedTabIndex = tab.getPosition();
                        requestUrl = "https://b.school.example/app/activity/app_activity?";
                        if (Integer.parseInt(tab.getTag().toString()) == 1) {
                            localType = 1;

                            listButton.setVisibility(View.VISIBLE);
                            //判断是否为年级组长
                            if (leadGroupFlag == 107) {
                                publishButton.setVisibility(View.VISIBLE);
                            } else {
                                publishButton.setVisibility(View.GONE);
                            }

                            // Grade tabs come first, so the tab position is the grade index with
                            // no offset.
                            gradeId = classCourse.getGrade_list().get(selectedTabIndex).getGrade_id();

                            requestUrl = requestUrl + "grade_id=" + gradeId + "&type=" + (1 == type ? "1" : "2");

                            if (1 == type) {
                                requestUrl = requestUrl + "&subclass_id=" + subclassTypes.get(selectedSubclassIndex).getId();
                                topBarTitle.setText("德育活动".concat("(" + subclassTypes.get(selectedSubclassIndex).getName() + ")"));
                            } else {
                                // Valid popup positions run from 0 to the course count plus the
                                // leader offset, minus one. Example: position 3 on a leader grade
                                // with 3 courses, then a switch to a non-leader grade with 2
                                // courses: 3 >= 2, so the position resets to 0.
                                int leaderOffset = classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? 1 : 0;
                                if (selectedSubclassIndex >= classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().size() + leaderOffset) {
                                    selectedSubclassIndex = 0;
                                }
                                // Position 0 on a leader grade is the "all" choice, sent as
                                // subclass_id 0.
                                if (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") && selectedSubclassIndex == 0) {
                                    requestUrl = requestUrl + "&subclass_id=0";
                                    topBarTitle.setText("学科活动(全部)");
                                } else {
                                    // Subtracting the leader offset turns the popup position into
                                    // a course index, so position 2 on a leader grade picks course
                                    // 1.
                                    requestUrl = requestUrl + "&subclass_id=" + classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex - (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? 1 : 0)).getCourse_id();
                                    topBarTitle.setText("学科活动(".concat(classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex - (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? 1 : 0)).getCourse_name()).concat(")"));
                                }
                            }

                            // Rebuilt for the new grade and followed by a notify, so an already
                            // created popup shows the new courses and count.
                            courseNames.clear();
                            if (null != classCourse.getGrade_list() && 0 != classCourse.getGrade_list().size() && null != classCourse.getGrade_list().get(selectedTabIndex).getCourse_list() && 0 != classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().size()) {
                                for (int i = 0; i < classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().size(); i++) {
                                    courseNames.add(classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(i).getCourse_name());
                                }
                            }
                            if (null != popupAdapter) {
                                popupAdapter.notifyDataSetChanged();
                            }

                        } else {
                            localType = 2;
                            listButton.setVisibility(View.GONE);
                            publishButton.setVisibility(View.VISIBLE);
                            // Class tabs come after the grade tabs, so the class index is the
                            // position minus the grade count. Example: 3 grades and tab position 4
                            // give class 1.
                            int gradeCount = null == classCourse.getGrade_list() ? 0 : classCourse.getGrade_list().size();
                            classId = classCourse.getClass_list().get(selectedTabIndex - gradeCount).getClass_id();

                            requestUrl = requestUrl + "class_id=" + classId + "&type=" + (1 == type ? "1" : "2");
                            if (1 == type) {
                                requestUrl = requestUrl + "&subclass_id=" + subclassTypes.get(selectedSubclassIndex).getId();
                            } else {
                                // A class tab carries one course of its own, so the popup position
                                // is not used for type 2 here.
                                requestUrl = requestUrl + "&subclass_id=" + classCourse.getClass_list().get(selectedTabIndex - gradeCount).getCourse_id();
                            }
                        }

                        webView.loadUrl(requestUrl, requestParams);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

            }

            @Override
            public void onFail(ws_ret ret) {

            }
        });

    }

    /**
     * The popup is built lazily on the first call, which also shows it. Later calls only show it
     * again under the top bar, keeping the same adapter and listeners.
     */
    private void showPopup() {

        if (null == popupWindow) {
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_layout, null, false);

            // -1 and -2 are the MATCH_PARENT width and WRAP_CONTENT height constants; the final
            // true makes the popup focusable.
            popupWindow = new PopupWindow(popView, -1, -2, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            popupWindow.showAsDropDown(topBar, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });

            // Tapping the transparent area below the grid closes the popup.
            popView.findViewById(R.id.transView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            RecyclerView popRecycler = (RecyclerView) popView.findViewById(R.id.pop_recycler);
            // The choices are laid out four per row.
            GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            popupAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.pop_recycler_item;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView text = (TextView) holder.getView(R.id.text);

                    // Type 1 labels come straight from subclassTypes, whose index 0 is the "all"
                    // entry.
                    if (1 == type) {
                        text.setText(subclassTypes.get(position).getName());
                    } else {

                        // Type 2 labels are set only when grades exist. A leader grade puts "all"
                        // at position 0 and shifts each course name by one.
                        if (null != classCourse.getGrade_list() && 0 != classCourse.getGrade_list().size()) {
                            if (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1")) {
                                if (position == 0) {
                                    text.setText("全部");
                                } else {
                                    if (1 == type) {
                                        text.setText(subclassTypes.get(position).getName());
                                    } else if (2 == type) {
                                        text.setText(courseNames.get(position - 1));
                                    }
                                }
                            } else {
                                if (1 == type) {
                                    text.setText(subclassTypes.get(position).getName());
                                } else if (2 == type) {
                                    text.setText(courseNames.get(position));
                                }
                            }

                        }

                    }

                    // Highlights the currently chosen position in red with white text; the others
                    // get white with dark text.
                    if (selectedSubclassIndex == position) {
                        text.setBackgroundColor(getResources().getColor(R.color.red));
                        text.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        text.setBackgroundColor(getResources().getColor(R.color.white));
                        text.setTextColor(getResources().getColor(R.color._4a4a4a));
                    }
                }

                @Override
                public int getItemCount() {

                    // For type 2 the count is the course count plus one for a leader grade,
                    // matching the extra "all" cell.
                    if (1 == type) {

                        return subclassTypes.size();
                    } else {
                        return classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? courseNames.size() + 1 : courseNames.size();
                    }

                }
            };

            popRecycler.setLayoutManager(manager);
            popRecycler.setAdapter(popupAdapter);

            // A pick stores the position, closes the popup and rebuilds the URL for the current
            // grade or class tab using the gradeId or classId saved when that tab was selected.
            popupAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    selectedSubclassIndex = position;
                    popupWindow.dismiss();
                    requestUrl = "https://b.school.example/app/activity/app_activity?";

                    if (localType == 1) {
                        requestUrl = requestUrl + "grade_id=" + gradeId + "&type=" + (1 == type ? "1" : "2");
                        if (1 == type) {
                            requestUrl = requestUrl + "&subclass_id=" + subclassTypes.get(selectedSubclassIndex).getId();
                            topBarTitle.setText("德育活动(".concat(subclassTypes.get(selectedSubclassIndex).getName()).concat(")"));
                        } else {
                            String subclassId = "";
                            String subclassName = "学科活动";

                            // Same leader rule as the tab listener: position 0 means all, and
                            // other positions map to course index position - 1.
                            if (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1")) {
                                if (selectedSubclassIndex == 0) {
                                    subclassId = "0";
                                    subclassName = "学科活动(全部)";
                                } else {
                                    subclassId = classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex - 1).getCourse_id();
                                    subclassName = subclassName.concat("(").concat(classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex - 1).getCourse_name()).concat(")");
                                }
                            } else {
                                subclassId = classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex).getCourse_id();
                                subclassName = subclassName.concat("(").concat(classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubclassIndex).getCourse_name()).concat(")");
                            }

                            requestUrl = requestUrl + "&subclass_id=" + subclassId;
                            topBarTitle.setText(subclassName);
                        }
                    } else {
                        requestUrl = requestUrl + "class_id=" + classId + "&type=" + (1 == type ? "1" : "2");

                        if (1 == type) {
                            requestUrl = requestUrl + "&subclass_id=" + subclassTypes.get(selectedSubclassIndex).getId();
                            topBarTitle.setText("德育活动(".concat(subclassTypes.get(selectedSubclassIndex).getName()).concat(")"));
                        } else {
                            // For type 2 on a class tab, the subclass comes from the class entry
                            // unless the leader "all" case applies.
                            requestUrl = requestUrl + "&subclass_id=" + (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") && selectedSubclassIndex == 0 ? 0 : classCourse.getClass_list().get(selectedTabIndex).getCourse_id());

                            topBarTitle.setText("学科活动(".concat(classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") && selectedSubclassIndex == 0 ? "(全部)" : classCourse.getClass_list().get(selectedTabIndex).getCourse_name()).concat(")"));

                        }
                    }
                    webView.loadUrl(requestUrl, requestParams);

                    // Refreshes the grid so the highlight moves to the new position.
                    popupAdapter.notifyDataSetChanged();
                }
            });

        } else {
            popupWindow.showAsDropDown(topBar, 0, 0);
        }

    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Fills subclassTypes for type 1: first an "all" entry with id 0, then one entry per activity
     * category. Only then does loadCourseList start.
     */
    private void loadSchoolInfo() {
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "school_public/school_info")
                .addHeader("k12av", "1.1")
                .with(this).build().execute(new NormalCallBack<BaseModel<SchoolInfoModel>>() {
                    @Override
                    public void onSuccess(BaseModel<SchoolInfoModel> schoolInfoModel) {
                        SportPublishTypeModel sportPublishTypeModel = new SportPublishTypeModel();
                        sportPublishTypeModel.setId(0);
                        sportPublishTypeModel.setName("全部");
                        // Adding "all" at index 0 lets selectedSubclassIndex 0 mean every
                        // category, sent as subclass_id 0.
                        subclassTypes.add(sportPublishTypeModel);

                        for (int i = 0; i < schoolInfoModel.getData().getActivity_category().size(); i++) {
                            sportPublishTypeModel = new SportPublishTypeModel();
                            sportPublishTypeModel.setId(schoolInfoModel.getData().getActivity_category().get(i).getId());
                            sportPublishTypeModel.setName(schoolInfoModel.getData().getActivity_category().get(i).getName());
                            subclassTypes.add(sportPublishTypeModel);
                        }


                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure the server message is shown as a snackbar-style message
                        // anchored to the web view.
                        showMessage(webView, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {

                        // A successful response always adds at least the "all" entry, so the tabs
                        // load only after success. If the first request fails, the list stays
                        // empty and no tabs are built.
                        if (!subclassTypes.isEmpty()) {
                            loadCourseList();
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The left icon closes an open popup first, then steps back in web history, and only
        // finishes the activity when there is no page to go back to.
        switch (v.getId()) {
            case R.id.topbar_left_icon:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.topbar_right_list:
                // Opens, or reopens, the subclass popup.
                showPopup();
                break;
            case R.id.topbar_right_fabu:
                // The publish screen gets the activity type, localType and the grade or class
                // target list that matches the current tab kind, passed as a Serializable extra.
                if (localType == 1) {
                    SportPublishActivity_.intent(this).extra("type", type).extra("localType", localType).extra("list", (Serializable) gradeTargets).start();
                } else {
                    SportPublishActivity_.intent(this).extra("type", type).extra("localType", localType).extra("list", (Serializable) classTargets).start();
                }
                break;
        }
    }
}
