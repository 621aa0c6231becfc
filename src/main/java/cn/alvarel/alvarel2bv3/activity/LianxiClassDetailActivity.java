/*
 * Shows one exercise as tabbed pages. initViews reads the launch extras and queues onRetry.
 * onRetry fetches the exercise info into detailResponse and then calls loadPower. When the power
 * request finishes, setupViewPager builds the fragments and the adapter. Which pages appear
 * depends on groupId, state and type. LianxiDetailFragment reports back through two callbacks: one
 * supplies the object list for the title popup, the other refreshes detailResponse. The menu can
 * edit the exercise by rebuilding publish data and opening LianxiPublishActivity_, open the stem
 * screen, or delete the exercise. EventBus stays registered from initViews until onDestroy.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.fragment.LianxiAnswerFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassPiYueFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassPiYueFragment_;
import cn.alvarel.alvarel2bv3.fragment.LianxiDetailFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiFenxiFragment;
import cn.alvarel.alvarel2bv3.fragment.LianxiStudentsFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.indicator.PageFragmentAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel.AttachmentEntity;
import cn.alvarel.alvarel2bv3.response.LianxiDetailResponse;
import cn.alvarel.alvarel2bv3.response.LianxiPublishModel;
import cn.alvarel.alvarel2bv3.response.LianxiPublishModel.ImgEntity;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ObjectListModel;
import cn.alvarel.alvarel2bv3.response.PowerModel;
import cn.alvarel.alvarel2bv3.response.PublishObjectResquest;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.EditextLianxiDialog;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;
import cn.alvarel.alvarel2bv3.widget.ObjectListPopup;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_lianxi_class_detail)
public class LianxiClassDetailActivity extends BaseActivity implements ObjectListPopup.OnObjectSelectedListener {
    /**
     * Stays null until the detail fragment's object-list callback fires, so titleClick does
     * nothing before then.
     */
    private ObjectListPopup objectPopup;
    /**
     * Set by the info request and replaced later by the detail fragment's callback. The menu,
     * fillPublishModel, buildObjectNames and initFragments all read it without a null check.
     */
    private LianxiDetailResponse detailResponse;
    /**
     * Rebuilt from scratch on every buildObjectNames call.
     */
    private PublishObjectResquest publishRequest;//发布练习的对象请求体
    private MessageDialog confirmDialog;//编辑或删除练习的确认框
    private List<ObjectListModel> objectList;

    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    @ViewById(R.id.all_topbar)
    RelativeLayout topBar;
    private PageFragmentAdapter pageAdapter;

    private String title;
    private String classGroupId;
    private String exerciseId;
    private String gradeId;
    private String classId;
    /**
     * Together with state, selects which tabs initFragments creates.
     */
    private int type;
    /**
     * Filled by the power request; it keeps its default of 0 when that request returns no data.
     */
    private int power;

    private LianxiAnswerFragment answerFragment;
    private LianxiClassPiYueFragment classPiYueFragment;
    private LianxiDetailFragment detailFragment;
    /**
     * Only created when type is not 3, and only added to the pages on branches that also require
     * type not 3.
     */
    private LianxiFenxiFragment analysisFragment;
    private String courseId;
    private String groupId;


    public LianxiAnswerFragment getAnswerFragment() {
        return answerFragment;
    }


    /**
     * Parallel to pageModels: the fragment at index i is shown under the tab title at index i, so
     * the two must always be appended in pairs.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();

    /**
     * The -1 defaults are overwritten in initViews. Bundle.getInt returns 0 when an extra is
     * missing.
     */
    private int state = -1;
    private int needCorrect = -1;

    @AfterViews
    void initViews() {


        // Registration is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        // getExtras() is used directly, so the activity must be started with extras.
        needCorrect = getIntent().getExtras().getInt("need_correct");
        exerciseId = getIntent().getExtras().getString("exercise_id");
        classGroupId = getIntent().getExtras().getString("class_group_id");
        classId = getIntent().getExtras().getString("class_id");
        title = getIntent().getExtras().getString("title");
        courseId = getIntent().getExtras().getString("course_id");
        gradeId = getIntent().getExtras().getString("grade_id");
        type = getIntent().getExtras().getInt("type");
        groupId = getIntent().getExtras().getString("group_id");
        state = getIntent().getExtras().getInt("state");
        getRightIcon().setVisibility(View.INVISIBLE);
        // Appends a tab and a down-indicator icon glyph to show that the title opens a popup.
        setCenterTitle(title + "\t" + getString(R.string.icon_indicator_down));
        // Kept hidden until setupViewPager has built the pages.
        tabIndicator.setVisibility(View.GONE);
        // Posting queues the first load on the UI message queue, so it runs after initViews has
        // returned.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onRetry();
            }
        });


    }

    /**
     * Opens the object popup under the top bar. It does nothing if the popup or list is not ready
     * yet, or if groupId is "106" and there are fewer than two objects; for example, a one-entry
     * list under "106" never opens.
     */
    @Override
    public void titleClick(View v) {
        super.titleClick(v);

        topBar = (RelativeLayout) findViewById(R.id.all_topbar);
        if(objectPopup == null || objectList == null || (this.groupId.equals("106")&&objectList.size()<2)){
            return;
        }
        objectPopup.showAt(topBar);
    }

    /**
     * Opens the exercise menu, passing state and have_stem, and overrides the edit, stem and
     * delete actions. It reads detailResponse, so it assumes the info request has succeeded.
     */
    @Override
    public void menuClick(View v) {
        super.menuClick(v);
        new EditextLianxiDialog(this, state, detailResponse.getHave_stem()) {
            @Override
            public void editClick() {
                super.editClick();
                // Edit first asks for confirmation. On confirm it refreshes publishModel and
                // starts the publish screen with type 1.
                confirmDialog = MessageDialog.builder(LianxiClassDetailActivity.this)
                        .setMessage("编辑本次练习？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //编辑
                                fillPublishModel();
                                confirmDialog.getDialog().dismiss();

                                // The "object_name" extra is evaluated before the "object" extra,
                                // so buildObjectNames has already rebuilt publishRequest by the
                                // time it is serialized to JSON. "grade_name" reads the first
                                // object entry, so at least one must exist.
                                LianxiPublishActivity_.intentBuilder(LianxiClassDetailActivity.this)
                                        .extra("class_id", classId)
                                        .extra("course_id", courseId)
                                        .extra("exercise_id", exerciseId)
                                        .extra("entity", publishModel)
                                        .extra("need_correct", detailResponse.getNeed_correct())
                                        .extra("group_id", groupId)
                                        .extra("object_name", buildObjectNames())
                                        .extra("object", new GsonBuilder().create().toJson(publishRequest))
                                        .extra("grade_name", detailResponse.getObject().getList().get(0).getGrade_name())
                                        .extra("object_type", detailResponse.getObject().getObject_type())
                                        .extra("grade_id", gradeId)
                                        .extra("type", 1)
                                        .start();
                            }
                        }).setNegativeButton("取消").create();
                confirmDialog.show();
                // Closes the menu dialog itself; the confirmation dialog stays open.
                dismiss();
            }

            @Override
            public void stemClick() {
                // Opens the stem screen for this exercise and passes only its id.
                dismiss();
                startActivity(new Intent(LianxiClassDetailActivity.this, LianXiTiGanActivity_.class).putExtra("id", exerciseId));
            }

            @Override
            public void deleteClick() {
                super.deleteClick();
                // Delete builds its confirmation step by step; only the positive button calls
                // deleteExercise.
                confirmDialog = MessageDialog.builder(LianxiClassDetailActivity.this);
                confirmDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteExercise();
                    }
                });
                confirmDialog.setNegativeButton("取消");
                confirmDialog.setMessage("确定删除此练习吗？删除后所有数据都将消失");
                confirmDialog.create();
                confirmDialog.show();
                dismiss();
            }
        }.show();

    }

    /**
     * One instance is reused across edits; fillPublishModel overwrites every field it sets each
     * time.
     */
    private LianxiPublishModel publishModel = new LianxiPublishModel();

    /**
     * Maps detailResponse into the model the publish screen edits: answers, question images,
     * attachments, the time range and the title content.
     */
    private void fillPublishModel() {

        publishModel.setId(exerciseId);

        // Each answer URL becomes a file model marked as already uploaded and connected. Only its
        // URL is read again below.
        List<QiNiuFileModel> answerFiles = new ArrayList<>();
        for (int i = 0; i < detailResponse.getAnswer().size(); i++) {
            QiNiuFileModel fileModel = new QiNiuFileModel();
            fileModel.setType(Utils.TYPE.IMG);
            fileModel.setSuccessed(true);
            fileModel.setHasConnected(true);
            fileModel.setIsuploaded(true);
            fileModel.setUrl(detailResponse.getAnswer().get(i));
            fileModel.setFileHZ("jpg");
            fileModel.setFrom(1);
            answerFiles.add(fileModel);
        }

        List<String> imgs = new ArrayList<>();
        List<LianxiDetailResponse.ResourceBean> attachments = new ArrayList<>();
        // Splits resources by file_type. For example, resources [picture a, pdf b, picture c] give
        // imgs [a, c] and attachments [b].
        for (LianxiDetailResponse.ResourceBean b : detailResponse.getResource()) {
            if (b.getFile_type().equals("picture")) {
                imgs.add(b.getFile_key());
            } else {
                attachments.add(b);
            }
        }

        List<ImgEntity> list1 = new ArrayList<>();
        List<ImgEntity> list2 = new ArrayList<>();
        List<AttachmentEntity> attachmentList = new ArrayList<>();

        // Question images get an empty path, type 1 and size "100". Their URL is the resource file
        // key.
        for (int i = 0; i < imgs.size(); i++) {
            ImgEntity imgEntity = new ImgEntity();
            imgEntity.setPath("");
            imgEntity.setType(1);
            imgEntity.setUrl(imgs.get(i));
            imgEntity.setSize("100");
            list1.add(imgEntity);
        }

        publishModel.setQuestionImgs(list1);

        // Answer images use the same fixed path, size and type as the question images. Their URL
        // comes from the answer file models.
        for (int i = 0; i < answerFiles.size(); i++) {
            ImgEntity imgEntity = new ImgEntity();
            imgEntity.setPath("");
            imgEntity.setSize("100");
            imgEntity.setType(1);
            imgEntity.setUrl(answerFiles.get(i).getUrl());
            list2.add(imgEntity);
        }
        publishModel.setAnswerImgs(list2);

        // File size is turned into text by string concatenation, and file type and m3u8 are copied
        // as they are.
        for (int i = 0; i < attachments.size(); i++) {
            AttachmentEntity attachmentEntity = new AttachmentEntity();
            attachmentEntity.setAddress(attachments.get(i).getFile_key());
            attachmentEntity.setFname(attachments.get(i).getTitle());
            attachmentEntity.setFsize("" + attachments.get(i).getFile_size());
            attachmentEntity.setFtype(attachments.get(i).getFile_type());
            attachmentEntity.setM3u8(attachments.get(i).getM3u8());
            attachmentList.add(attachmentEntity);
        }
        publishModel.setAttachment(attachmentList);


        // The times are in seconds. The cast to long applies before the multiplication, so a value
        // such as 1500000000 becomes 1500000000000 ms instead of overflowing int, whose maximum is
        // 2147483647.
        publishModel.setEndDate(new Date((long) detailResponse.getEnd_time() * 1000));
        publishModel.setStartDate(new Date((long) detailResponse.getStart_time() * 1000));

        publishModel.setRes_hash("");

        publishModel.setTitle(detailResponse.getContent());

    }

    /**
     * Loads the exercise info for exercise_id and group_id. Success stores detailResponse and
     * chains straight into loadPower, leaving the loading message up. Failure or no data hides the
     * loading message, and no pages are built in those cases.
     */
    @Override
    public void onRetry() {
        super.onRetry();

        showProgressMessage("加载中...");
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise_new/info");
        builder.with(this)
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .addParams("group_id", groupId)
                .build();
        builder.execute(new NormalCallBack<BaseModel<LianxiDetailResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailResponse> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                    }


                    public void handleResponse(BaseModel<LianxiDetailResponse> response) {
                        detailResponse = response.getData();
                        loadPower();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        hideLoading();
                        ToastUtils.show(viewPager, "暂无数据");
                    }
                });

    }

    /**
     * Asks for the user's power on this exercise. class_group_id takes priority over class_id, and
     * only one of them is sent. If classGroupId is "7" and classId is "3", only class_group_id=7
     * goes out; if both are empty, neither goes out.
     */
    private void loadPower() {
        OkHttpRequest.Builder builder = RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise_new/power");
        if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", "" + classGroupId);
        } else if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", "" + classId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<PowerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PowerModel> response) {
                        handleResponse(response);
                    }

                    // Pages are built here in onAfter, not in onSuccess, so building them does not
                    // depend on handleResponse having set power.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                        setupViewPager();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                    }

                    public void handleResponse(BaseModel<PowerModel> response) {
                        // Guards both the wrapper and its data, so a response without data leaves
                        // power unchanged.
                        if (response != null&&response.getData()!=null) {
                            power = response.getData().getPower();
                        }
                    }
                });
    }

    /**
     * setOffscreenPageLimit with the page count keeps every page's fragment alive, so switching
     * tabs does not recreate them. The indicator is bound starting at page 0.
     */
    private void setupViewPager() {


        initFragments();
        createPagerAdapter();
        tabIndicator.setVisibility(View.VISIBLE);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(viewPager, 0);

    }

    /**
     * The adapter reads pageModels and fragments live, so its count and titles reflect whatever
     * the lists hold when it is asked.
     */
    private void createPagerAdapter() {
        pageAdapter = new PageFragmentAdapter(getFragmentManager()) {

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


    private ArrayList<String> objectNames = new ArrayList<>();
    /**
     * Shared with publishRequest, which receives this same list; it is cleared at the start of
     * every buildObjectNames call.
     */
    List<PublishObjectResquest.ClassBean> classBeans = new ArrayList<>();

    /**
     * Walks grades, then classes, then groups to build the display text and publishRequest. Each
     * name is followed by a separator, including the last one. For example, grade G1 with class C1
     * (groups A, B) and class C2 (no groups) gives "G1C1A、G1C1B、G1C2、".
     */
    private String buildObjectNames() {
        objectNames.clear();
        classBeans.clear();
        publishRequest = new PublishObjectResquest();
        StringBuilder s = new StringBuilder();
        if (detailResponse.getObject().getList().size() > 0) {
            List<ObjectListModel> list = new ArrayList<>();
            Iterator gradeIterator = detailResponse.getObject().getList().iterator();

            while (gradeIterator.hasNext()) {
                LianxiDetailResponse.ObjectBean.ListBean b = (LianxiDetailResponse.ObjectBean.ListBean) gradeIterator.next();
                String grade = b.getGrade_name();
                Iterator classIterator = b.getClass_list().iterator();

                while (classIterator.hasNext()) {
                    LianxiDetailResponse.ObjectBean.ListBean.ClassListBean bean = (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean) classIterator.next();

                    PublishObjectResquest.ClassBean classBean = new PublishObjectResquest.ClassBean();
                    List<PublishObjectResquest.ClassBean.GroupBean> gb = new ArrayList<>();

                    String className = grade + bean.getClass_name();

                    // A class with groups contributes one name and one group id per group. A class
                    // without groups contributes its own name and an empty group list.
                    if (bean.getGroup_list().size() > 0) {
                        Iterator groupIterator = bean.getGroup_list().iterator();

                        while (groupIterator.hasNext()) {
                            LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean bean1 = (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean) groupIterator.next();
                            s.append(className + bean1.getClass_group_name());
                            s.append("、");

                            list.add(new ObjectListModel(exerciseId, bean.getClass_id(), bean1.getClass_group_id(), -1, className + bean1.getClass_group_name()));

                            PublishObjectResquest.ClassBean.GroupBean publishObject = new PublishObjectResquest.ClassBean.GroupBean();
                            publishObject.setGroup_id(bean1.getClass_group_id());
                            gb.add(publishObject);
                        }
                    } else {
                        s.append(className);
                        s.append("、");

                        list.add(new ObjectListModel(exerciseId, bean.getClass_id(), -1, -1, className));
                    }

                    classBean.setGroup(gb);
                    classBean.setClass_id(bean.getClass_id());

                    classBeans.add(classBean);
                }
                // Runs once per grade. classBeans therefore accumulates classes from every grade,
                // while grade_id ends up as the last grade's id.
                publishRequest.setClassX(classBeans);
                publishRequest.setGrade_id(b.getGrade_id());
            }
        }

        return s.toString();
    }

    private void initFragments() {

        if (type != 3) {
            // Score is reduced to a flag: 1 when greater than 0, otherwise 0.
            analysisFragment = LianxiFenxiFragment.newInstance(exerciseId, gradeId, classId, classGroupId, courseId, groupId, state, detailResponse.getHave_stem(), detailResponse.getScore() > 0 ? 1 : 0, detailResponse.getAnswer_show(), type);
        }
        classPiYueFragment = LianxiClassPiYueFragment_.newInstance(exerciseId, classId, power, needCorrect, groupId, classGroupId, gradeId, state, type, detailResponse.getAnswer_show(), detailResponse.getScore() > 0 ? 1 : 0);
        detailFragment = LianxiDetailFragment.newInstance(exerciseId, groupId, state, needCorrect);
        // When the detail fragment loads its own copy of the detail, the menu icon is shown and
        // detailResponse is replaced, so later edits use the newer data.
        detailFragment.setDetailCallback(new LianxiDetailFragment.DetailCallback() {
            @Override
            public void onDetailLoaded(LianxiDetailResponse result) {

                setRightIcon(getString(R.string.icon_menu_lianxi));
                detailResponse = result;

            }
        });
        // Receives the selectable objects and sets the title and popup from them according to
        // groupId, classId and classGroupId.
        detailFragment.setObjectListCallback(new LianxiDetailFragment.ObjectListCallback() {
            @Override
            public void onObjectsSelected(List<ObjectListModel> list) {

                if (groupId.equals("105")) {
                    // Under "105" an entry built from gradeId (class and group -1) is put at index
                    // 0 and becomes the title. gradeId must parse as an integer here.
                    list.add(0, new ObjectListModel(exerciseId, -1, -1, Integer.valueOf(gradeId), "全部班级"));
                    setCenterTitle("全部班级" + "\t" + getString(R.string.icon_indicator_down));
                } else if (groupId.equals("106") && list.size() < 2) {
                    // The title has no down indicator here, matching titleClick, which refuses to
                    // open the popup in this case.
                    setCenterTitle(list.get(0).getName());

                } else {
                    for (ObjectListModel model : list) {

                        //班级为0且分组为102时，直接选第一个对象
                        if ("0".equals(classId) && groupId.equals("102")) {
                            setCenterTitle(model.getName() + "\t" + getString(R.string.icon_indicator_down));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("object_model", list.get(0));
                            EventBus.getDefault().post(new EventMessage(115, bundle));

                            objectPopup = ObjectListPopup.create(LianxiClassDetailActivity.this, list);
                            objectPopup.setSelectListener(LianxiClassDetailActivity.this);
                            objectList = list;
                            return;
                        }

                        // Compares ids as strings. For example, classId "12" matches a model whose
                        // class_id is 12. The first match wins because of the break.
                        if ((classId != null && classId.equals("" + model.getClass_id())) || (classGroupId != null && classGroupId.equals("" + model.getClass_group_id()))) {
                            setCenterTitle(model.getName() + "\t" + getString(R.string.icon_indicator_down));
                            // If no class group was given but the matched object has one, that
                            // group is adopted and broadcast with code 119.
                            if (TextUtils.isEmpty(classGroupId) && model.getClass_group_id() != -1) {
                                classGroupId = "" + model.getClass_group_id();
                                Bundle bundle = new Bundle();
                                bundle.putString("class_group_id", classGroupId);
                                EventBus.getDefault().post(new EventMessage(119, bundle));
                            }

                            break;
                        }
                    }
                }

                objectPopup = ObjectListPopup.create(LianxiClassDetailActivity.this, list);
                objectPopup.setSelectListener(LianxiClassDetailActivity.this);
                objectList = list;
            }
        });

        // All tabs carry id 0. page3 keeps its default name only in state 2 with type 1 and
        // answer_show 1; the other branches rename it.
        PageModel page1 = new PageModel(0, "详情");
        PageModel page3 = new PageModel(0, "分析");
        PageModel page2 = new PageModel(0, "完成情况");
        PageModel page4 = new PageModel(0, "学生");

        // Under "106" the state switch is skipped: only the detail tab is shown, plus the
        // completion tab when state is not 1.
        if (groupId != null && groupId.equals("106")) {
            pageModels.add(page1);
            fragments.add(detailFragment);
            if (state != 1) {
                pageModels.add(page2);
                fragments.add(classPiYueFragment);
            }
            return;
        }
        // State picks the tabs. For example, state 3 with type 1 gives page1, page3, page2 and
        // page4. Any state other than 1, 2 or 3 adds no tabs.
        switch (state) {
            case 1:
                pageModels.add(page1);
                fragments.add(detailFragment);
                if (type != 3) {
                    page3.setName("题目");
                    pageModels.add(page3);
                    fragments.add(analysisFragment);
                }
                break;
            case 2:
                pageModels.add(page1);
                fragments.add(detailFragment);
                // In state 2, type 1 or 2 adds the analysis tab and any other type adds none,
                // which keeps the null analysisFragment for type 3 out of the list.
                switch (type) {
                    case 1:
                        if (detailResponse.getAnswer_show() == 1) {
                            pageModels.add(page3);
                            fragments.add(analysisFragment);
                        } else {
                            page3.setName("题目");
                            pageModels.add(page3);
                            fragments.add(analysisFragment);
                        }
                        break;
                    case 2:
                        page3.setName("题目");
                        pageModels.add(page3);
                        fragments.add(analysisFragment);
                        break;
                    default:
                        break;
                }
                pageModels.add(page2);
                fragments.add(classPiYueFragment);
                break;
            case 3:
                pageModels.add(page1);
                fragments.add(detailFragment);
                if (type != 3) {
                    pageModels.add(page3);
                    fragments.add(analysisFragment);
                }
                pageModels.add(page2);
                fragments.add(classPiYueFragment);
                pageModels.add(page4);
                fragments.add(createStudentsFragment());
                break;
        }

    }

    /**
     * Builds the students page with arguments. need_correct is taken from detailResponse here, not
     * from the launch extra.
     */
    private Fragment createStudentsFragment() {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putString("class_id", classId);
        args.putString("class_group_id", classGroupId);
        args.putInt("power", power);
        args.putInt("need_correct", detailResponse.getNeed_correct());
        Fragment fragment = new LianxiStudentsFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread; code 112 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 112) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Deletes the exercise. On success it shows the server message, posts code 110 with state 1
     * and finishes. On failure it shows the message and stays open. onAfter hides the loading
     * message.
     */
    private void deleteExercise() {

        showProgressMessage("提交中...");
        RequestFactory.createRoutedRequest(this, "28/", "exercise/del_v3_1")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(tabIndicator, ret.getMsg());
                    }

                    public void handleResponse(ws_ret response) {
                        showMessage(tabIndicator, response.getMsg());
                        Bundle bundle = new Bundle();
                        bundle.putInt("state", 1);
                        EventBus.getDefault().post(new EventMessage(110, bundle));
                        finish();
                    }
                });
    }

    /**
     * Request code 1 always reaches the detail fragment and also reaches LianxiClassPiYueFragment
     * when the result code is 2. Both fragments exist only after the pages have been built.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            classPiYueFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1) {
            detailFragment.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * A popup selection only updates the title text here.
     */
    @Override
    public void onObjectSelected(String name) {
        setCenterTitle(name + "\t" + getString(R.string.icon_indicator_down));
    }
}
