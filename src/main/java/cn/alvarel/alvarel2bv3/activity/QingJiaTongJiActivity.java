/*
 * Shows one tab per grade, each holding a web page with that grade's leave list, and keeps the
 * centre title in step with the selected tab. loadGradePages builds the page models and matching
 * fragments from the cached user info, and setupViewPager then attaches an adapter that reads both
 * lists. The two must run in that order. Which grades appear depends on the user's group entries
 * with ids 103 and 104; 103 takes precedence when both exist.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.ViewPager;
import cn.alvarel.alvarel2bv3.adapter.fragmentadapter.BaseFragmentAdapter;
import cn.alvarel.alvarel2bv3.fragment.NestedScrollWebviewFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_qingjiatongji)
public class QingJiaTongJiActivity extends BaseActivity {

    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    private BaseFragmentAdapter pagerAdapter;
    private List<PageModel> pageModels = new ArrayList<>();
    /**
     * Filled by loadGradePages in step with pageModels, so index i of each list describes the same
     * tab.
     */
    private List<Fragment> fragments;
    @AfterViews
    void initViews(){
        tabIndicator.setVisibility(View.VISIBLE);
        // This screen has no right-side action, so the icon is hidden but still takes up its
        // space.
        getRightIcon().setVisibility(View.INVISIBLE);
        loadGradePages();
        setupViewPager();
        // The title is taken from the first tab only when there is one; with no pages the title is
        // left unchanged.
        if (pageModels.size() > 0 ){
            setCenterTitle(pageModels.get(0).getName()+"请假学生");
        }
    }

    private void setupViewPager() {
        createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageModels.size()); //预加载全部页面
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setNeedBottomLine(true);
        tabIndicator.setViewPager(viewPager, 0);
        // The listener is set on the indicator, and the indicator relays page changes from the
        // pager it was bound to just above.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching to tab i sets the title to that page's grade name followed by the same
                // suffix as in initViews.
                setCenterTitle(pageModels.get(position).getName()+"请假学生");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadGradePages() {
        fragments = new ArrayList<Fragment>();
        List<UserInfo.DetailsEntity.GroupEntity> group = Utils.getUserInfo(this).getDetails().getGroup();
        // Two candidate lists are filled in the same loop; only one of them is kept afterwards.
        // Several entries with the same group id all add to the same list.
        List<PageModel> pages104 = new ArrayList<PageModel>(),pages103 = new ArrayList<PageModel>();
        boolean isExist104 = false ,isExist103 = false;
        try {
            for (UserInfo.DetailsEntity.GroupEntity groupEntity : group) {
                if (groupEntity.getGroup_id()==104){
                    isExist104 = true ;
                    // The detail list is wrapped in a JSONArray and each element is read as a
                    // JSONObject. optInt and optString give 0 and "" when grade_id or grade_name
                    // is missing.
                    JSONArray gradArray = new JSONArray((List)groupEntity.getDetail());
                    if (gradArray == null || gradArray.length() == 0){
                        continue;
                    }
                    for (int i = 0; i <gradArray.length(); i++) {
                        JSONObject gradData = (JSONObject) gradArray.get(i);
                        PageModel pageModel = new PageModel() ;
                        pageModel.setModele_id(gradData.optInt("grade_id"));
                        pageModel.setName(gradData.optString("grade_name"));
                        pages104.add(pageModel);
                    }
                    // Skips the 103 check for an entry already handled as 104.
                    continue;
                }
                if (groupEntity.getGroup_id()==103){
                    isExist103 = true ;
                    // The 103 list always starts with a page of id 0, even when the entry's detail
                    // is empty, so a 103 group yields at least one tab.
                    pages103.add(new PageModel(0, "全年级"));
                    JSONArray gradArray = new JSONArray((List)groupEntity.getDetail());
                    if (gradArray == null || gradArray.length() == 0){
                        continue;
                    }
                    for (int i = 0; i < gradArray.length(); i++) {
                        JSONObject gradData = (JSONObject) gradArray.get(i);
                        PageModel pageModel = new PageModel() ;
                        pageModel.setModele_id(gradData.optInt("grade_id"));
                        pageModel.setName(gradData.optString("grade_name"));
                        pages103.add(pageModel);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A 103 entry wins over 104. If neither exists, pageModels keeps its initial empty list
        // and no fragments are created.
        if (isExist103){
            pageModels = pages103 ;
        }else{
            if (isExist104){
                pageModels = pages104 ;
            }
        }
        for (int i = 0; i < pageModels.size(); i++) {
            // The grade id goes in as a query parameter; for example the leading 103 page produces
            // grade_id=0.
            fragments.add(NestedScrollWebviewFragment_.newInstance("app/vacation/app_vacation_list/grade?grade_id="+pageModels.get(i).getModele_id()));
        }

    }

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


}
