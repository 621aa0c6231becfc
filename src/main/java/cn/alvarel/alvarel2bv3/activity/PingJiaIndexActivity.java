/*
 * Fetches the course list for the intent's "type", turns its grades and classes into scrollable
 * tabs, and shows each tab's page in a web view. Control runs from initData to the network
 * request, then to setupTabs once the response arrives. Selecting a tab later rebuilds url from
 * the same classCourse. The params map is built once and sent with every page load, and url is the
 * shared state that loadWebPage reads.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassCourse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SuZhiPingJia;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pingjia_main)
public class PingJiaIndexActivity extends BaseActivity {
    @ViewById(R.id.pingjia_webview)
    ProgressWebView webView;

    @ViewById(R.id.myTabLayout)
    MyTabLayout tabLayout;

    private ClassCourse classCourse;

    private SuZhiPingJia suZhiPingJia;

    /**
     * The value "4" makes grade URLs the page source; any other value uses class URLs. It is also
     * sent as the "type" request parameter.
     */
    private String type;

    private List<SuZhiPingJia> suZhiPingJias = new ArrayList<>();

    /**
     * Extra headers given to loadUrl on every page load, so they must be filled before the first
     * load.
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * Starts empty because buildDefaultUrl appends to it rather than assigning it.
     */
    private String url = "";

    @AfterViews
    void initData() {
        type = getIntent().getStringExtra("type");

        // Filled before loadCourseList, since the first page load happens inside that request's
        // success callback.
        params.put("k12code", Utils.getUserInfo(this).getSchool_code());
        params.put("k12token", Utils.getRelation(this).getSchool_token());
        loadCourseList();
    }


    private void loadCourseList() {
        RequestFactory
                .createRoutedRequestNoConvert(this, "/mockjsdata/", "activity/class_course_list")
                .addHeader("k12av", "1.1")
                .addParams("type", type)
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<ClassCourse>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassCourse> response) {
                        classCourse = response.getData();
                        // Grade tabs are added first, in list order; a null or empty grade list
                        // adds none.
                        if(classCourse.getGrade_list() != null && classCourse.getGrade_list().size() != 0){
                            for (int i = 0; i < classCourse.getGrade_list().size(); i++) {
                                suZhiPingJia = new SuZhiPingJia(classCourse.getGrade_list().get(i).getGrade_id(), "1", classCourse.getGrade_list().get(i).getGrade_name());
                                suZhiPingJias.add(suZhiPingJia);
                            }
                        }
                        if(classCourse.getClass_list() != null && classCourse.getClass_list().size() != 0){
                            for (int i = 0; i < classCourse.getClass_list().size(); i++) {
                                // Class and course names are joined with no separator, so "Class
                                // 1" and "Math" become the tab text "Class 1Math".
                                suZhiPingJia = new SuZhiPingJia(classCourse.getClass_list().get(i).getClass_id(), "1", classCourse.getClass_list().get(i).getClass_name().concat(classCourse.getClass_list().get(i).getCourse_name()));
                                suZhiPingJias.add(suZhiPingJia);
                            }
                        }


                        // Runs only on success, so a failed request leaves no tabs and no page
                        // loaded.
                        setupTabs();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // The failure message is shown as a toast anchored to tabLayout, and
                        // suZhiPingJias stays empty.
                        ToastUtils.show(tabLayout, error.getMsg());
                    }

                });
    }

    /**
     * 初始化滑动tab
     */
    private void setupTabs() {
        setCenterTitle("素质评价");
        // The first page is loaded here directly because the listener is registered after the tabs
        // are added, so the first tab's automatic selection does not call onTabSelected.
        buildDefaultUrl();
        loadWebPage();
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(Color.BLACK, Color.RED);
        tabLayout.setSelectedTabIndicatorColor(Color.RED);
        for (int i = 0; i < suZhiPingJias.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(suZhiPingJias.get(i).getTab_name()));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as an index into the chosen list: grade_list
                // for type "4", otherwise class_list.
                if (type.equals("4")) {
                    url = "https://web.school.example/" + classCourse.getGrade_list().get(tab.getPosition()).getUrl();

                } else {
                    url = "https://web.school.example/" + classCourse.getClass_list().get(tab.getPosition()).getUrl();

                }
                loadWebPage();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadWebPage() {
        webView.loadUrl(url, params);


    }

    private void buildDefaultUrl() {
        // On the first call url is empty, so the result is the base address plus the first entry's
        // path. If the chosen list is null or empty, url stays as the base address alone.
        url = url + "https://web.school.example/";
        if (type.equals("4")) {
            if (classCourse.getGrade_list() != null && !classCourse.getGrade_list().isEmpty()) {
                url = url + classCourse.getGrade_list().get(0).getUrl();
            }

        } else {
            if (classCourse.getClass_list() != null && !classCourse.getClass_list().isEmpty()) {
                url = url + classCourse.getClass_list().get(0).getUrl();
            }

        }
    }

}
