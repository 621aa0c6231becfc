/*
 * Lets the user pick the classes or groups to publish to, then hands the choice back to the caller
 * as JSON. initViews reads the group id, grade id and current object from the intent and calls
 * loadData. loadData's callback picks the grade that matches gradeId and builds one fragment page
 * per course, or shows the empty state. selectedPosition starts at -1 and changes only through its
 * public setter. The confirm button calls submitPublishObject, which gathers the selected classes
 * and groups of that course and finishes with RESULT_OK.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.PublisObjectFragment;
import cn.alvarel.alvarel2bv3.fragment.PublisObjectFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.PublishObejectModel;
import cn.alvarel.alvarel2bv3.response.PublishObjectResquest;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_publish_object)
public class PublishObjectActivity extends BaseActivity {

    private PageFragmentAdapter pagerAdapter;

    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    @ViewById(R.id.lianxi_object_stateview)
    MultiStateView stateView;

    /**
     * One fragment per course of selectedGrade, added in course order, so tab i, fragment i and
     * course i share an index.
     */
    private List<PublisObjectFragment> fragments = new ArrayList<>();
    private String gradeId = "";
    /**
     * Stays 0 until a submit finds a selection; collectClasses sets it to 2 for a chosen whole
     * class and to 3 for groups only, and the last class added decides the value.
     */
    private int publishType = 0;
    private int selectedCourseId;
    /**
     * -1 means no course is chosen. menuClick blocks submitting while it is -1, and
     * submitPublishObject uses it as the course index.
     */
    private int selectedPosition = -1;
    private PublishObejectModel.GradeBean selectedGrade;
    private String publishObject;
    private String groupId;
    /**
     * collectClasses appends every selected name here, each followed by the enumeration comma, and
     * the whole text is returned as publish_object_name.
     */
    private StringBuilder selectedNames = new StringBuilder();

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only valid after the response handler has set selectedGrade; position indexes that grade's
     * course list.
     */
    public PublishObejectModel.GradeBean.CourseBean getCourseAt(int position) {
        return selectedGrade.getCourse().get(position);
    }

    @AfterViews
    public void initViews() {
        setCenterTitle("选择发布对象");
        setRightIcon("确定");
        tabIndicator.setVisibility(View.GONE);
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        groupId = getIntent().getStringExtra("group_id");
        gradeId = getIntent().getStringExtra("grade_id");
        publishObject = getIntent().getStringExtra("object");
        loadData();

    }

    @Override
    public void menuClick(View v) {
        super.menuClick(v);
        // A course index must be set before submitting; otherwise only a toast prompt appears and
        // the screen stays open.
        if (selectedPosition != -1) {
            submitPublishObject();
        } else {
            ToastUtils.show(viewPager, "请选发布的班级或者组");
        }
    }

    private void setupViewPager() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // Each fragment gets its course index i together with the group id and the current object
        // from the intent.
        for (int i = 0; i < selectedGrade.getCourse().size(); i++) {
            fragments.add(PublisObjectFragment_.newInstance(i, groupId, publishObject));
        }
        pagerAdapter = new PageFragmentAdapter(getFragmentManager()) {

            @Override
            public PageModel getPageModel(int position) {
                // The tab label is the course name at the same index as the fragment.
                PageModel page = new PageModel(selectedGrade.getCourse().get(position).getCourse_name(), 0);
                return page;
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps every course page alive at once instead of recreating pages when the user swipes
        // away from them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabIndicator.setVisibility(View.VISIBLE);
        // The indicator was hidden in initViews and becomes visible only once pages exist,
        // starting on the first course.
        tabIndicator.setViewPager(viewPager, 0);
    }

    public void loadData() {
        String g = gradeId;
        // With group id "102" the grade filter is sent empty. The gradeId field itself is
        // unchanged and is still used to pick the grade from the response.
        if ("102".equals(groupId)){
            g = "";
        }
        RequestFactory.createRoutedRequestNoConvert(this, "", "exercise/object")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", g)
                .addParams("group_id", groupId)
                .build()
                .execute(new NormalCallBack<BaseModel<PublishObejectModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PublishObejectModel> object) {
                        // The raw cast lets the response pass to handleResponse, which reads
                        // data.grade from it.
                        handleResponse((BaseModel) object);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                       stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                    public void handleResponse(BaseModel<PublishObejectModel> model) {
                        // The first grade whose id, turned into a string, equals gradeId wins; for
                        // example grade_id 7 becomes "7" and matches a gradeId of "7".
                        for (PublishObejectModel.GradeBean gradeBean : model.getData().getGrade()) {
                            if (gradeId.equals("" + gradeBean.getGrade_id())) {
                                selectedGrade = gradeBean;
                                break;
                            }
                        }
                        // If no grade matched, or the matched grade has no courses, the empty
                        // state is shown and no pages are built.
                        if (selectedGrade == null || selectedGrade.getCourse().size() <= 0) {
                            showEmptyState();
                            return;
                        }
                        setupViewPager();
                    }
                    @Override
                    public void onNoData(ws_ret wsRet) {
                        showEmptyState();
                    }

                });
    }

    private void showEmptyState() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // Both views are looked up inside the EMPTY state's view, so this screen shows its own
        // icon and message there.
        IconTextView emptyIconText = (IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text);
        emptyIconText.setText(R.string.icon_menu_exercise);
        TextView emptyText = (TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text);
        emptyText.setText("暂无发布对象");
    }


    private void submitPublishObject() {
        PublishObjectResquest publishObjectRequest = new PublishObjectResquest();
        List<PublishObjectResquest.ClassBean> classBeanList = new ArrayList<>();
        // The chosen course has four class lists. Each non-empty one is merged into the same
        // classBeanList in this order: normal, layered, is_danger, then is_xuanxiu.
        if (getCourseAt(selectedPosition).getClass_list().size() > 0) {
            collectClasses(getCourseAt(selectedPosition).getClass_list(),classBeanList);
        }
        if (getCourseAt(selectedPosition).getLayeredclass_list().size() > 0) {
            collectClasses(getCourseAt(selectedPosition).getLayeredclass_list(),classBeanList);
        }
        if (getCourseAt(selectedPosition).getIs_danger().size() > 0) {
            collectClasses(getCourseAt(selectedPosition).getIs_danger() ,classBeanList);
        }
        if (getCourseAt(selectedPosition).getIs_xuanxiu().size() > 0) {
            collectClasses(getCourseAt(selectedPosition).getIs_xuanxiu(),classBeanList);
        }

        // gradeId must be a decimal integer string here, or Integer.valueOf throws
        // NumberFormatException.
        publishObjectRequest.setGrade_id(Integer.valueOf(gradeId));
        publishObjectRequest.setClassX(classBeanList);
        selectedCourseId =  selectedGrade.getCourse().get(selectedPosition).getCourse_id();
        // The JSON is built before the empty check, so publishObject is overwritten even when
        // nothing was chosen and the method returns early.
        publishObject = new GsonBuilder().create().toJson(publishObjectRequest);
        // For example, if the course has two classes and neither they nor any of their groups are
        // marked selected, the list is empty, a toast is shown and the screen stays open.
        if (classBeanList.size() <= 0){
            ToastUtils.show(viewPager,"请选发布的班级或者组");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("publish_object", publishObject);
        intent.putExtra("publish_object_name", selectedNames.toString());
        // The course id goes back as a string, and the type as the int collected by
        // collectClasses.
        intent.putExtra("publish_course_id", selectedCourseId+"");
        intent.putExtra("publish_object_type",publishType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Turns the selection flags of one class list into request beans and appends to claBeens. A
     * class is added if it is selected itself, with any selected groups attached, or if at least
     * one of its groups is selected; otherwise it is skipped. A null group list counts as no
     * groups. For example, class A selected with its group g1 selected gives one bean for A with
     * [g1], appends "Ag1、A、" to selectedNames, and sets publishType to 2.
     */
    private void collectClasses(List<PublishObejectModel.GradeBean.CourseBean.ClassListBean> orgClasses, List<PublishObjectResquest.ClassBean> claBeens) {
        for (int i = 0; i < orgClasses.size(); i++) {
            PublishObjectResquest.ClassBean bean = new PublishObjectResquest.ClassBean();
            List<PublishObjectResquest.ClassBean.GroupBean> groups = new ArrayList<>();
            if (orgClasses.get(i).getGroup_list() != null) {
                for (int j = 0; j < orgClasses.get(i).getGroup_list().size(); j++) {
                    if (orgClasses.get(i).getGroup_list().get(j).isSelect()) {
                        PublishObjectResquest.ClassBean.GroupBean group = new PublishObjectResquest.ClassBean.GroupBean();
                        group.setGroup_id(orgClasses.get(i).getGroup_list().get(j).getClass_group_id());
                        groups.add(group);
                        selectedNames.append(orgClasses.get(i).getClass_name()).append(orgClasses.get(i).getGroup_list().get(j).getClass_group_name()).append("、");
                    }
                }
            }
            if (orgClasses.get(i).isSelect()) {
                //选中班级
                bean.setGroup(groups);
                bean.setClass_id(orgClasses.get(i).getClass_id());
                claBeens.add(bean);
                publishType = 2;
                selectedNames.append(orgClasses.get(i).getClass_name()).append("、");
            } else if (groups.size() > 0) {
                bean.setGroup(groups);
                bean.setClass_id(orgClasses.get(i).getClass_id());
                claBeens.add(bean);
                publishType = 3;
            }
        }
    }
}
