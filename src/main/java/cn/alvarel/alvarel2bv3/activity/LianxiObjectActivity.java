/*
 * Lets the user pick the classes an exercise is published to, one pager tab per grade, and hands
 * the picks back to the caller. The grade groups either come in the "list" extra or are fetched
 * from the server. When fetched, each grade is split into up to two sub-groups, and classes whose
 * ids appear in the "object" extra are pre-checked. setupPager builds one fragment per grade over
 * the shared renkeGroups. clearOtherChecks limits checks to one grade and refreshes the other
 * fragments. menuClick returns the whole, possibly edited, list with RESULT_OK once any class is
 * checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.LianxiObjectFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiObjectFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiObjectResponse;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeMainModel;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_object)
public class LianxiObjectActivity extends BaseActivity {

    @ViewById(R.id.lianxi_object_stateview)
    MultiStateView stateView;
    @ViewById(R.id.indicator)
    TabPageIndicator indicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    /**
     * One entry per grade, nested grade → sub-group → course → class_list entry; courses and class
     * entries each carry a checked flag.
     */
    private List<LianxiRenkeMainModel> renkeGroups;
    /**
     * Compared as strings against each class's getClass_id() + "", so ids must be in that string
     * form to match.
     */
    private ArrayList<String> objectIds;  //要发给的人的classId
    private String exerciseId;
    private String courseId;
    /**
     * Position i matches renkeGroups index i and the pager page i; filled only by setupPager.
     */
    private List<LianxiObjectFragment> fragments = new ArrayList<>();

    private PageFragmentAdapter pagerAdapter;

    /**
     * Returns the live sub-group list, so edits made through it change renkeGroups and therefore
     * the result menuClick sends back; an index outside the grade range throws.
     */
    public List<LianxiRenkeModel> getRenkeList(int index){
        return renkeGroups.get(index).getList();
    }

    @AfterViews
    void initView() {
        setCenterTitle("选择发布对象");
        setRightIcon("确定");

        indicator.setVisibility(View.GONE);
        stateView.setViewState(MultiStateView.ViewState.LOADING);

        // The extra has to be an ArrayList for this cast; a missing extra gives null, handled
        // below.
        renkeGroups = (ArrayList<LianxiRenkeMainModel>) getIntent().getSerializableExtra("list");
        objectIds = getIntent().getStringArrayListExtra("object");
        exerciseId = getIntent().getStringExtra("exercise_id");
        if (objectIds == null){
            objectIds = new ArrayList<>();
        }

        // Falls back to an empty string when the "crouse_id" extra is absent.
        courseId = getIntent().getStringExtra("crouse_id");
        if (courseId == null){
            courseId = "";
        }

        // A missing or empty list triggers a fetch, and setupPager then runs from its callback; a
        // passed-in list is shown as is, without applying objectIds.
        if (renkeGroups == null || renkeGroups.size() == 0){
            renkeGroups = new ArrayList<>();
            loadData();
        }else {
            setupPager();
        }
    }

    @Override
    public void menuClick(View v){

        // Covers the case where nothing has loaded, e.g. the fetch is still pending or failed.
        if (renkeGroups == null || renkeGroups.size() == 0){
            ToastUtils.show(viewPager, "请选择发布对象");
            return;
        }

        boolean hasChecked = false;
        // The label lets the innermost loop leave all four loops at the first checked class; only
        // class-level flags count here, not course flags.
        outLoop:
        for (int i = 0; i < renkeGroups.size(); i++) {
            for (int j = 0; j < renkeGroups.get(i).getList().size(); j++) {
                for (int k = 0; k < renkeGroups.get(i).getList().get(j).getList().size(); k++) {
                    for (int l = 0; l < renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().size(); l++) {
                        LianxiObjectResponse.ListEntity.CourseEntity.ClassListEntity ce = renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().get(l);
                        if (ce.isChecked()) {
                            hasChecked = true;
                            break outLoop;
                        }
                    }
                }
            }
        }
        if (!hasChecked) {
            ToastUtils.show(viewPager, "请选择发布对象");
            return;
        }

        Intent intent = new Intent();
        // Sends every grade, checked or not; in both load paths the list is an ArrayList, so the
        // Serializable cast holds.
        intent.putExtra("list", (Serializable) renkeGroups);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Clears course and class flags in every grade except index, then refreshes those other
     * fragments so their views match. An index outside the range clears every grade without error.
     */
    public void clearOtherChecks(int index){

        for (int i = 0; i < renkeGroups.size(); i++){
            if (i != index){
                for (int j = 0; j < renkeGroups.get(i).getList().size(); j++) {
                    for (int k = 0; k < renkeGroups.get(i).getList().get(j).getList().size(); k++) {
                        renkeGroups.get(i).getList().get(j).getList().get(k).setIsChecked(false);
                        for (int l = 0; l < renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().size(); l++) {
                            renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().get(l).setIsChecked(false);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < fragments.size(); i++){
            if (i != index){
                fragments.get(i).refresh();
            }
        }
    }

    public void loadData() {

        // The request is built with an empty second argument; exercise_id is only added when one
        // was passed in.
        OkHttpRequest.Builder request = RequestFactory.createRoutedRequestNoConvert(this, "", "exercise/object_app");
        if (!TextUtils.isEmpty(exerciseId)){
            request.addParams("exercise_id", exerciseId);
        }
        request.with(this).addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<LianxiObjectResponse>>() {
            @Override
            public void onSuccess(BaseModel<LianxiObjectResponse> response) {
                List<LianxiObjectResponse.ListEntity> list = response.getData().getList();

                for (int i = 0; i < list.size(); i++){
                    LianxiRenkeMainModel modelMain = new LianxiRenkeMainModel();
                    modelMain.setGradeName(list.get(i).getGrade_name());
                    modelMain.setGradeId(list.get(i).getGrade_id());
                    List<LianxiRenkeModel> renkeModelList = new ArrayList<>();
                    // A type-0 sub-group comes from getCourse and a type-1 one from
                    // getLayeredclass_course, each added only if non-empty. A grade can therefore
                    // hold 0, 1 or 2 sub-groups, and position j does not fix the type.
                    if (list.get(i).getCourse().size() > 0){
                        //行政班
                        LianxiRenkeModel renkeModel = new LianxiRenkeModel();
                        renkeModel.setName("行政班");
                        renkeModel.setType(0);
                        renkeModel.setList(list.get(i).getCourse());
                        renkeModelList.add(renkeModel);
                    }

                    if (list.get(i).getLayeredclass_course().size() > 0){
                        //分层
                        LianxiRenkeModel renkeModel = new LianxiRenkeModel();
                        renkeModel.setName("分层走班");
                        renkeModel.setType(1);
                        renkeModel.setList(list.get(i).getLayeredclass_course());
                        renkeModelList.add(renkeModel);
                    }
                    modelMain.setList(renkeModelList);
                    renkeGroups.add(modelMain);
                }

                // Pre-checks classes that were selected before, using ids from the "object" extra.
                if (objectIds != null && objectIds.size() > 0){
                    for (int i = 0; i < renkeGroups.size(); i++) {
                        for (int j = 0; j < renkeGroups.get(i).getList().size(); j++) {
                            for (int k = 0; k < renkeGroups.get(i).getList().get(j).getList().size(); k++) {
                                // Counts matched classes within one course. With 3 classes all in
                                // objectIds, num reaches 3 and the course is checked too; with
                                // only 2 matched, just those classes are checked.
                                int num = 0;
                                for (int l = 0; l < renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().size(); l++) {
                                    if (objectIds.contains(renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().get(l).getClass_id() + "")) {
                                        renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().get(l).setIsChecked(true);
                                        num++;
                                        if (num == renkeGroups.get(i).getList().get(j).getList().get(k).getClass_list().size()){
                                            renkeGroups.get(i).getList().get(j).getList().get(k).setIsChecked(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Also reached when the server list is empty, giving a pager with no pages.
                setupPager();
            }

            @Override
            public void onFail(ws_ret ws) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ws) {
                // Empty state gets the exercise icon and a "no publish targets" message.
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                ((IconTextView)stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text)).setText(R.string.icon_menu_exercise);
                ((TextView)stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text)).setText("暂无发布对象");
            }
        });
    }


    /**
     * Appends to fragments rather than replacing them; in the shown flow it runs once, from
     * initView or from the load callback.
     */
    void setupPager() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        for (int i = 0; i < renkeGroups.size(); i++){
            // Each fragment receives its grade index i and that grade's id.
            fragments.add(LianxiObjectFragment_.newInstance(i, renkeGroups.get(i).getGradeId()));
        }

        pagerAdapter = new PageFragmentAdapter(getFragmentManager()) {
            @Override
            public PageModel getPageModel(int position) {
                return new PageModel(renkeGroups.get(position).getGradeName(), 0);
            }

            @Override
            public Fragment getPageFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page's fragment attached when it is off
        // screen.
        viewPager.setOffscreenPageLimit(fragments.size());

        // The indicator was hidden in initView until pages exist.
        indicator.setVisibility(View.VISIBLE);

        indicator.setViewPager(viewPager, 0);

    }
}
