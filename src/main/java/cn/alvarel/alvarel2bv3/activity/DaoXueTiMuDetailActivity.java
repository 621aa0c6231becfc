/*
 * Shows the analysis screen for one guided-study course in one class. It has two tabs, by question
 * number and by student name, plus two summary rows that are fed by separate network calls.
 * initViews reads the intent extras first, because the course id, class id and is_toa value feed
 * both the statistics requests and the tab fragments. The two requests run independently. Each
 * success fills its own list and shows its row with a count, while a failure or an empty answer
 * hides that row. Tapping a row hands the filled list to the next screen, and the right-hand menu
 * opens the course detail screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.DaoXueXinmingFragment_;
import cn.alvarel.alvarel2bv3.fragment.DaoxueFinishFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueTimuFankuiModel;
import cn.alvarel.alvarel2bv3.response.DaoxueTimuWeiwanchengModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 导学课程统计分析（题号统计、姓名统计）
 */
@EActivity(R.layout.activity_lianxi_grade_detail)
public class DaoXueTiMuDetailActivity extends BaseActivity {

    @ViewById(R.id.indicator)
    TabPageIndicator indicator;

    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    @ViewById(R.id.daoxue_stu_layout)
    RelativeLayout stuLayout;

    @ViewById(R.id.daoxue_stu_view)
    View stuView;

    @ViewById(R.id.daoxue_wenti_layout)
    RelativeLayout wentiLayout;

    @ViewById(R.id.daoxue_wenti_view)
    View wentiView;

    @ViewById(R.id.item_weitiao_tv)
    TextView weitiaoText;

    @ViewById(R.id.item_wentiao_tv)
    TextView wentiaoText;

    private PageFragmentAdapter pagerAdapter;
    private String courseId;
    private String classId;
    private String itemName;
    private String isToa;
    private String listStatus;
    /**
     * fragments and pageModels are parallel lists: the fragment at index i is the page titled by
     * pageModels at index i, so both must be added in the same order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();
    /**
     * students and feedbackList are filled by the two statistics responses and passed on whole
     * when the matching row is tapped. They are ArrayLists, which lets the cast to Serializable in
     * onLayoutClick succeed.
     */
    private List<String> students = new ArrayList<>();
    private List<DaoxueTimuFankuiModel.ListEntity> feedbackList = new ArrayList<>();

    @AfterViews
    void initViews() {
        setRightIcon("课程详情");
        getRightIcon().setTextSize(12);
        // Extras must be loaded before the requests and pages below are built, or the ids sent to
        // the server and to the fragments would be null.
        loadIntentExtras();
        requestStatistics();
        setCenterTitle(itemName + " 分析");

        initPages();
        createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive. This must follow initPages, because before it the list is empty
        // and the limit would be 0.
        viewPager.setOffscreenPageLimit(pageModels.size());

        indicator.setVisibility(View.VISIBLE);
        // Binds the tabs to the pager and selects the first tab, 题号统计.
        indicator.setViewPager(viewPager, 0);
    }

    public void loadIntentExtras() {
        courseId = getIntent().getStringExtra("course_id");
        classId = getIntent().getStringExtra("class_id");
        itemName = getIntent().getStringExtra("item_name");
        isToa = getIntent().getStringExtra("is_toa");
        listStatus = getIntent().getStringExtra("listStatus");
    }

    /**
     * Fires two asynchronous requests with the same class, course and is_toa parameters. Their
     * callbacks can arrive in either order, and each touches only its own list, row and count
     * text.
     */
    private void requestStatistics() {
        RequestFactory
                .createRoutedRequestNoConvert(this, "/mockjsdata/", "guiding_new/guiding/statistics/in_the_rough")
                .with(this).addHeader("k12av", "1.1").addParams("class_id", classId).addParams("curricula_id", courseId)
                .addParams("is_toa", isToa).build().execute(new NormalCallBack<BaseModel<DaoxueTimuWeiwanchengModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueTimuWeiwanchengModel> result) {
                handleStudents(result);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                hideLayout(stuLayout, stuView);
            }

            public void handleStudents(BaseModel<DaoxueTimuWeiwanchengModel> result) {
                // A null or empty student list is handled like a failure and the row is hidden.
                // Otherwise the count is shown with the 人 suffix, so three names give "3人".
                if (result.getData().getStudents() != null && result.getData().getStudents().size() != 0) {
                    students.addAll(result.getData().getStudents());
                    stuLayout.setVisibility(View.VISIBLE);
                    stuView.setVisibility(View.VISIBLE);
                    weitiaoText.setText(result.getData().getStudents().size() + "人");
                } else {
                    hideLayout(stuLayout, stuView);
                }
            }

            @Override
            public void onNoData(ws_ret ret) {
                hideLayout(stuLayout, stuView);
            }
        });


        RequestFactory
                .createRoutedRequestNoConvert(this, "/mockjsdata/", "guiding_new/guiding/statistics/feedback").with(this)
                .addHeader("k12av", "1.1").addParams("class_id", classId).addParams("curricula_id", courseId)
                .addParams("is_toa", isToa).build().execute(new NormalCallBack<BaseModel<DaoxueTimuFankuiModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueTimuFankuiModel> result) {
                handleFeedback(result);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                hideLayout(wentiLayout, wentiView);
            }

            public void handleFeedback(BaseModel<DaoxueTimuFankuiModel> result) {
                // Same rule for feedback entries, counted with the 条 suffix, so five entries give
                // "5条".
                if (result.getData().getList() != null && result.getData().getList().size() != 0) {
                    feedbackList.addAll(result.getData().getList());
                    wentiLayout.setVisibility(View.VISIBLE);
                    wentiView.setVisibility(View.VISIBLE);
                    wentiaoText.setText(result.getData().getList().size() + "条");
                } else {
                    hideLayout(wentiLayout, wentiView);
                }
            }

            @Override
            public void onNoData(ws_ret ret) {
                hideLayout(wentiLayout, wentiView);
            }
        });

    }

    /**
     * Hides the row and its companion view together so the two stay in step.
     */
    private void hideLayout(RelativeLayout layout, View view) {
        layout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
    }

    @Override
    public void menuClick(View view) {
        // The detail screen receives the ids under the keys courseId and classId, which differ
        // from the snake_case keys this screen reads.
        DaoxueDetailActivity_.intentBuilder(this).extra("listStatus", listStatus).extra("is_toa", isToa)
                .extra("courseId", courseId).extra("classId", classId).start();
    }

    /**
     * The adapter reads titles, models and fragments by position from the shared lists. Its count
     * is pageModels.size(), so fragments must hold at least as many entries.
     */
    private void createPagerAdapter() {
        pagerAdapter = new PageFragmentAdapter(getFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return pageModels.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
    }

    /**
     * Builds two pages, and both fragments receive the same course, class and is_toa values read
     * from the intent.
     */
    private void initPages() {
        PageModel pageModel = new PageModel(0, "题号统计");
        pageModels.add(pageModel);
        PageModel pageModel1 = new PageModel(0, "姓名统计");
        pageModels.add(pageModel1);

        fragments.add(DaoxueFinishFragment_
                .newInstance(courseId, classId, isToa));
        fragments.add(DaoXueXinmingFragment_
                .newInstance(courseId, classId, isToa));
    }

    /**
     * Routes a tap on either summary row to its list screen, passing the student names or the
     * feedback entries gathered so far.
     */
    @Click({R.id.daoxue_stu_layout, R.id.daoxue_wenti_layout})
    void onLayoutClick(View view) {
        switch (view.getId()) {
            case R.id.daoxue_stu_layout:
                DaoxueStuWeiActivity_
                        .intentBuilder(this)
                        .extra("weiwanList", (Serializable) students).start();
                break;
            case R.id.daoxue_wenti_layout:
                DaoxueWentiActivity_
                        .intentBuilder(this)
                        .extra("fankuiList", (Serializable) feedbackList).start();
                break;
            default:
                break;
        }

    }
}
