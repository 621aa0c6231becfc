/*
 * Shows one exercise's detail for a grade: a list header with the teacher, content, settings,
 * pictures, attachments and target classes, and under it an expandable list of question types with
 * per-class accuracy rows. Loading is a chain of three requests: onRetry fetches the exercise info
 * into headModel, onFirstHidden then fetches question statistics into statisticsModel, and
 * loadErrorTop fetches the top-error list into topNetModel before buildGroups fills groups and
 * onSelectChanged builds the header and adapter. If statistics fail or are empty, the chain stops
 * there and onSelectChanged runs with whatever groups holds. The header's type icon leads to edit
 * or delete confirmations, attachments lead to a download confirmation, and the public showWeike
 * path loads micro-lessons into a bottom dialog for playing or deleting.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiGradeDetailActivity;
import cn.alvarel.alvarel2bv3.activity.LianxiPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.LianxiGroupAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoDetailsModel;
import cn.alvarel.alvarel2bv3.response.LianXiDetailHeadModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailListModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailTopNetModel;
import cn.alvarel.alvarel2bv3.response.LianxiGradeDetailNetModel;
import cn.alvarel.alvarel2bv3.response.LianxiPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.WeiKeListModel;
import cn.alvarel.alvarel2bv3.service.DownLoaderService;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EFragment(R.layout.fragment_lianxi_grade_detail)
public class LianxiGradeDetailFragment extends BaseLazyFragment implements View.OnClickListener {
    private static final String[] playDeleteOptions = {"播放", "删除"};
    /**
     * Option order matters: showActionSheet passes the tapped index straight to showConfirmDialog,
     * which treats 1 as delete and any other index as edit, so "编辑" must stay at index 0 and "删除"
     * at index 1.
     */
    private static final String[] editDeleteOptions = {"编辑", "删除"};

    /**
     * Together with the next three fields, set once in onCreate from the arguments bundle written
     * by newInstance.
     */
    private String gradeId;
    private String courseId;
    private String exerciseId;
    /**
     * Passed unchanged to LianxiGroupAdapter together with the exercise status.
     */
    private int power;

    /**
     * Hosts the header inflated in onSelectChanged as its first item, followed by one group per
     * question type from groups.
     */
    @ViewById(R.id.lianxi_detail_listview) ExpandableListView listView;


    /**
     * 顶部 大悬浮
     */
    @ViewById(R.id.lianxi_detail_status_top_xuanfu) RelativeLayout statusTopBar;
    /**
     * Switched to LOADING at the start of onRetry and back to CONTENT when the chain ends or
     * fails; it also anchors the snackbars for load and micro-lesson messages.
     */
    @ViewById(R.id.lianxi_detail_root_mv) MultiStateView rootStateView;
    /**
     * Floating copy of the header's select-all box; both boxes call setAllChecked, which keeps
     * them in step.
     */
    @ViewById(R.id.lianxi_detail_top_xuanfu_checked) AppCompatCheckBox topCheckBox;

    /**
     * Replaced with a fresh inflation every time onSelectChanged runs.
     */
    private RelativeLayout headerView;
    /**
     * header views
     */
    SimpleDraweeView iconView;
    TextView ownerNameView;
    TextView createTimeView;
    IconTextView typeIcon;
    TextView bodyContentView;
    RoundFillTextView stateView;
    TextView timeRangeView;
    RecyclerView imagesRecycler;
    RecyclerView othersRecycler;
    LinearLayout othersContainer;
    RecyclerView targetRecycler;
    LinearLayout targetContainer;
    /**
     * 头部全选
     */
    private AppCompatCheckBox allCheckBox;
    /**
     * header data
     */

    LianXiDetailHeadModel headModel;
    /**
     * Filled only when error_top succeeds; while it is null, isNumberInTop answers false, so every
     * group's shown list stays empty.
     */
    private LianxiDetailTopNetModel topNetModel;
    /**
     * Set by the statistics request; buildGroups reads its question list once the top-error
     * request finishes.
     */
    private LianxiGradeDetailNetModel statisticsModel;
    /**
     * Kept outside the header views so a rebuilt header gets back the same expanded or collapsed
     * state through setDetailExpanded.
     */
    boolean detailExpanded = false;
    /**
     * One entry per question type, built by buildGroups and handed to LianxiGroupAdapter by
     * reference, so the adapter reads this same list.
     */
    private List<LianxiDetailListModel> groups = new ArrayList<>();
    private LianxiGroupAdapter groupAdapter;
    TextView needCorrectView;
    IconTextView expandIcon;
    TextView expandText;
    RelativeLayout expandButton;
    LinearLayout bodyContainer;

    private BaseAdapter imageAdapter;
    private NormalAdapter<LianXiDetailHeadModel.AttachmentEntity> attachmentAdapter;
    private BaseAdapter targetAdapter;

    /**
     * Read from the exercise's target object in buildTargetNames and sent as the object_type extra
     * when headModel has no object.
     */
    private int objectType;
    /**
     * Class ids collected by buildTargetNames and passed to the publish screen as the object
     * extra.
     */
    private ArrayList<String> objectIds = new ArrayList<>();
    /**
     * Ends as the last grade name seen, or as the comma-joined list of grade plus class names when
     * the object type is 2.
     */
    private String objectName = "";
    String gradeName;
    /**
     * Filled by fillPublishModel just before it is passed as the entity extra to the publish
     * screen.
     */
    private LianxiPublishModel publishModel = new LianxiPublishModel();
    TextView lateSubmitView;
    TextView pushTimeView;
    TextView contentVisibleView;
    /**
     * actions
     */
    private MessageDialog actionDialog;

    /**
     * Kept as a field so the cancel, play and delete handlers can close it through
     * dismissWeikeDialog.
     */
    private Dialog weikeDialog;

    /**
     * Refilled on each micro-lesson load; the popup and the list adapter in bindWeikeList read
     * from this same list.
     */
    private List<WeiKeListModel.ListBean> weikeList = new ArrayList<>();

    /**
     * Stores the ids and power under the keys that onCreate reads back; arguments set here come
     * back after the fragment is recreated. It returns the generated subclass, which has the
     * injected views.
     */
    public static LianxiGradeDetailFragment_ newInstance(String exerciseId, String gradeId, String course_id, int power) {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putString("grade_id", gradeId);
        args.putInt("power", power);
        args.putString("course_id", course_id);
        LianxiGradeDetailFragment_ fragment = new LianxiGradeDetailFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced without a check, so the fragment has to be created through
        // newInstance.
        exerciseId = getArguments().getString("exercise_id");
        gradeId = getArguments().getString("grade_id");
        courseId = getArguments().getString("course_id");
        // Bundle.getInt gives 0 when the key is absent.
        power = getArguments().getInt("power");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the action-sheet theme to the host activity, which is the theme the ActionSheet
        // built in showActionSheet is drawn with.
        getActivity().setTheme(R.style.ActionSheetStyleIOS7);
    }

    @Override
    protected void onLazyLoad() {
        // The first lazy load goes through onRetry, so the first load and a retry run the same
        // three-request chain.
        onRetry();
    }

    @Override
    protected void onLazyResume() {
    }

    @Override
    protected void onLazyPause() {
    }

    /**
     * 加载头部、底部全过程
     */
    @Override
    public void onRetry() {
        super.onRetry();
        // Shows the loading state before the first request; one of the later callbacks sets it
        // back to CONTENT.
        rootStateView.setViewState(MultiStateView.ViewState.LOADING);
        // First request of the chain; only when it succeeds does handleModel start the statistics
        // request.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/info")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianXiDetailHeadModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiDetailHeadModel> o) {
                        handleModel(o);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure the chain stops: no header or groups are built and only the
                        // message is shown.
                        showSnackbar(rootStateView, ret.getMsg());
                        rootStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        rootStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        showSnackbar(rootStateView, "暂无数据");
                    }

                    // Stores the head data, hands allow_edit and the resource hash to the host
                    // activity (which must be a LianxiGradeDetailActivity or the cast throws), and
                    // only then starts the statistics request, so headModel is set before anything
                    // later reads it.
                    public void handleModel(BaseModel<LianXiDetailHeadModel> model) {
                        headModel = model.getData();
                        ((LianxiGradeDetailActivity) getActivity()).setAnswer(model.getData().getAllow_edit(), model.getData().getResource_hash());
                        onFirstHidden();
                    }

                });

    }

    /**
     * Second request of the chain, scoped to both the exercise and the grade; the empty-string
     * prefixes turn the ids into strings, so a null id is sent as the text "null".
     */
    private void onFirstHidden() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise_new/question_statistics")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .addParams("grade_id", "" + gradeId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiGradeDetailNetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiGradeDetailNetModel> o) {
                        handleModel(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // Statistics failure still builds the header through onSelectChanged, but
                        // buildGroups is skipped, so the list shows the header without new
                        // question groups.
                        showSnackbar(rootStateView, ret.getMsg());
                        rootStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        onSelectChanged();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        rootStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Empty statistics take the same path as failure: header built, groups
                        // not.
                        onSelectChanged();
                    }

                    // Statistics are stored and the chain moves on to the top-error request, which
                    // builds the groups when it finishes.
                    public void handleModel(BaseModel<LianxiGradeDetailNetModel> model) {
                        statisticsModel = model.getData();
                        loadErrorTop();
                    }

                });
    }

    /**
     * Third request, keyed only by the exercise. Its result just filters which questions are
     * shown, so the final build lives in onAfter instead of onSuccess and does not depend on
     * handleModel having set topNetModel.
     */
    private void loadErrorTop() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "exercise/error_top")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiDetailTopNetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailTopNetModel> o) {
                        handleModel(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // buildGroups has to run before onSelectChanged, because the adapter
                        // created there reads groups at construction.
                        buildGroups(statisticsModel.getQuestion());
                        onSelectChanged();
                        rootStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                    }

                    public void handleModel(BaseModel<LianxiDetailTopNetModel> model) {
                        topNetModel = model.getData();
                    }

                });
    }

    /**
     * 创建groups数据
     *
     * @param questionEntities
     */
    private void buildGroups(List<LianxiGradeDetailNetModel.QuestionEntity> questionEntities) {
        // A null or empty question list leaves groups untouched.
        if (questionEntities == null || questionEntities.size() == 0) {

        } else {
            // Makes one LianxiDetailListModel per question type. Entries that have children are
            // flattened, one second-level item per child, and entries without children give one
            // item for themselves. Example: entry A with children c1 and c2 plus childless entry B
            // give three items, c1, c2 and B, in that order.
            for (int i = 0; i < questionEntities.size(); i++) {

                int type_id = questionEntities.get(i).getType_id();
                LianxiGradeDetailNetModel.QuestionEntity entity = questionEntities.get(i);
                LianxiDetailListModel model = new LianxiDetailListModel();
                // This number is temporary; the second pass below overwrites it with the count of
                // second-level items.
                model.setNumber(entity.getNumber());
                model.setType_id(type_id);
                model.setType_name(entity.getType_name());

                List<LianxiDetailListModel.SecondLevelEntity> mSecondList = new ArrayList<>();

                // getList is read without a null check, so the server must send a list for every
                // question type.
                for (int j = 0; j < questionEntities.get(i).getList().size(); j++) {
                    if (questionEntities.get(i).getList().get(j).getChild()!=null&&questionEntities.get(i).getList().get(j).getChild().size() != 0) {
                        LianxiGradeDetailNetModel.QuestionEntity.ListEntity listEntity = questionEntities.get(i).getList().get(j);
                        for (int l = 0; l < listEntity.getChild().size(); l++) {
                            LianxiDetailListModel.SecondLevelEntity secondLevelEntity = new LianxiDetailListModel.SecondLevelEntity();
                            secondLevelEntity.setNumber(listEntity.getChild().get(l).getNumber());
                            secondLevelEntity.setAccuracy(listEntity.getChild().get(l).getAccuracy());
                            secondLevelEntity.setWeike(listEntity.getChild().get(l).getWeike());
                            secondLevelEntity.setUuid(listEntity.getChild().get(l).getUuid());

                            List<LianxiDetailListModel.SecondLevelEntity.SecondAnswerListEntity> secondList = new ArrayList<>();
                            // errorAnswers receives this fresh empty list; no error answers are
                            // collected in either branch.
                            ArrayList<String> list = new ArrayList<>();
                            // Child details are null-checked here, so a child without details gets
                            // an empty answer list.
                            if (listEntity.getChild().get(l).getDetails()!=null&&listEntity.getChild().get(l).getDetails().size() > 0) {
                                for (int m = 0; m < listEntity.getChild().get(l).getDetails().size(); m++) {
                                    LianxiGradeDetailNetModel.QuestionEntity.ListEntity.ChildEntity.DetailsEntity dEntity = listEntity.getChild().get(l).getDetails().get(m);
                                    LianxiDetailListModel.SecondLevelEntity.SecondAnswerListEntity second = new LianxiDetailListModel.SecondLevelEntity.SecondAnswerListEntity();
                                    // Each detail becomes one answer row: the class name as text
                                    // and that class's accuracy as count, with is_answer fixed at
                                    // 0.
                                    second.setCount(dEntity.getAccuracy());
                                    second.setText(dEntity.getClass_name());
                                    second.setIs_answer(0);
                                    secondList.add(second);
                                }
                            }

                            secondLevelEntity.setErrorAnswers(list);
                            secondLevelEntity.setmSecondListAnswerList(secondList);
                            mSecondList.add(secondLevelEntity);
                        }
                    } else {
                        LianxiDetailListModel.SecondLevelEntity secondLevelEntity = new LianxiDetailListModel.SecondLevelEntity();
                        secondLevelEntity.setNumber(questionEntities.get(i).getList().get(j).getNumber());
                        secondLevelEntity.setAccuracy(questionEntities.get(i).getList().get(j).getAccuracy());
                        secondLevelEntity.setWeike(questionEntities.get(i).getList().get(j).getWeike());
                        secondLevelEntity.setUuid(questionEntities.get(i).getList().get(j).getUuid());

                        List<LianxiDetailListModel.SecondLevelEntity.SecondAnswerListEntity> secondList = new ArrayList<>();
                        ArrayList<String> list = new ArrayList<>();
                        // Unlike the child branch, details are read here without a null check, so
                        // every childless entry must carry a details list.
                        for (int k = 0; k < questionEntities.get(i).getList().get(j).getDetails().size(); k++) {
                            LianxiGradeDetailNetModel.QuestionEntity.ListEntity.DetailsEntity dEntity = questionEntities.get(i).getList().get(j).getDetails().get(k);
                            LianxiDetailListModel.SecondLevelEntity.SecondAnswerListEntity second = new LianxiDetailListModel.SecondLevelEntity.SecondAnswerListEntity();
                            second.setCount(dEntity.getAccuracy());
                            second.setText(dEntity.getClass_name());
                            second.setIs_answer(0);
                            secondList.add(second);
                        }

                        secondLevelEntity.setErrorAnswers(list);
                        secondLevelEntity.setmSecondListAnswerList(secondList);
                        mSecondList.add(secondLevelEntity);
                    }
                    // The same list object is set on each pass of the loop, so once the loop ends
                    // the model holds every item for this type.
                    model.setmSecondList(mSecondList);
                }
                // Groups are appended in the order the server sent the question types.
                groups.add(model);
            }

            // Second pass: number becomes the full item count and the shown list keeps only items
            // whose number appears in the top-error list. Example: with items c1, c2, B and only
            // c2 in the top list, number is 3 and shownNumber is 1.
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setNumber(groups.get(i).getmSecondList().size());
                // Cleared before refilling so the shown list reflects the current topNetModel
                // alone.
                groups.get(i).getmSecondShownList().clear();
                for (int j = 0; j < groups.get(i).getmSecondList().size(); j++) {
                    if (isNumberInTop(groups.get(i).getmSecondList().get(j).getNumber())) {
                        groups.get(i).getmSecondShownList().add(groups.get(i).getmSecondList().get(j));
                    }
                }
                groups.get(i).setShownNumber(groups.get(i).getmSecondShownList().size());
            }

        }
    }

    /**
     * Linear search by exact string equality on the question number; a missing or empty top list
     * returns false. Each top-list entry's number must be non-null, since equals is called on it.
     */
    private boolean isNumberInTop(String number) {
        if (topNetModel == null || topNetModel.getList() == null || topNetModel.getList().size() == 0) {
            return false;
        }
        for (int i = 0; i < topNetModel.getList().size(); i++) {
            if (topNetModel.getList().get(i).getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载列表头部和分组数据
     *
     */
    public void onSelectChanged() {
        // Inflates a new header each time and binds its views before its data, because
        // bindHeaderData dereferences the fields that bindHeaderViews sets.
        headerView = (RelativeLayout) View.inflate(getActivity(), R.layout.head_lianxi_detail, null);
        bindHeaderViews(headerView);
        bindHeaderData();
        // The header is added before setAdapter; older ListView versions refuse addHeaderView once
        // an adapter is set.
        listView.addHeaderView(headerView);
        // Reads headModel's status with no check; onSelectChanged is only reached after the
        // exercise info request has succeeded.
        groupAdapter = new LianxiGroupAdapter(groups, this, power, headModel.getStatus());
        listView.setAdapter(groupAdapter);
        // Opens the first question type so the list does not start fully collapsed.
        listView.expandGroup(0);
        // Both boxes share one handler; CompoundButton only notifies when the checked state
        // actually changes, so setAllChecked setting the other box does not loop back forever.
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);

            }
        });
        topCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });
        // Shows the floating bar once the header has scrolled out of view.
        listView.setOnScrollListener(new HeaderScrollListener());
    }

    /**
     * Ignored until onSelectChanged has created the adapter. It collapses every group, syncs both
     * checkboxes, switches the adapter's show-all mode and reopens only group 0, so after the
     * switch the list looks as it did on first load.
     */
    private void setAllChecked(boolean checked) {
        if (groupAdapter != null) {
            for (int i = 0; i < groups.size(); i++) {
                listView.collapseGroup(i);

            }
            allCheckBox.setChecked(checked);
            topCheckBox.setChecked(checked); //顶部也同步
            if (checked) {
                groupAdapter.setShowAll(true);
            } else {
                groupAdapter.setShowAll(false);
            }
            listView.expandGroup(0);
        }

    }

    /**
     * 绑定头部控件
     *
     * @param header
     */
    private void bindHeaderViews(View header) {
        // Looks up every header child by id in the freshly inflated header; these fields are
        // replaced whenever a new header is inflated.
        iconView = (SimpleDraweeView) header.findViewById(R.id.lianxi_detail_icon);
        ownerNameView = (TextView) header.findViewById(R.id.lianxi_detail_own_name);
        createTimeView = (TextView) header.findViewById(R.id.lianxi_detail_create_time);
        typeIcon = (IconTextView) header.findViewById(R.id.lianxi_detail_type);
        bodyContentView = (TextView) header.findViewById(R.id.lianxi_detail_body_content);

        stateView = (RoundFillTextView) header.findViewById(R.id.lianxi_detail_state);
        timeRangeView = (TextView) header.findViewById(R.id.lianxi_detail_body_escope_time_range_tv);
        imagesRecycler = (RecyclerView) header.findViewById(R.id.lianxi_detail_body_escope_imgs_rv);
        othersRecycler = (RecyclerView) header.findViewById(R.id.lianxi_detail_body_escope_others_rv);
        othersContainer = (LinearLayout) header.findViewById(R.id.lianxi_detail_body_escope_others);
        targetRecycler = (RecyclerView) header.findViewById(R.id.lianxi_detail_body_escope_target_rv);
        targetContainer = (LinearLayout) header.findViewById(R.id.lianxi_detail_body_escope_target);
        needCorrectView = (TextView) header.findViewById(R.id.lianxi_detail_body_escope_dingz_state);

        /*** expand area ****/
        expandIcon = (IconTextView) header.findViewById(R.id.lianxi_detail_body_escope_btn_icon);
        expandText = (TextView) header.findViewById(R.id.lianxi_detail_body_escope_btn_tv);
        expandButton = (RelativeLayout) header.findViewById(R.id.lianxi_detail_body_escope_btn);
        bodyContainer = (LinearLayout) header.findViewById(R.id.lianxi_detail_body_escope);

        // The select-all box that lives inside the header; topCheckBox is its floating copy
        // outside the list.
        allCheckBox = (AppCompatCheckBox) header.findViewById(R.id.lianxi_detail_status_checked);
        lateSubmitView = (TextView) header.findViewById(R.id.lianxi_detail_body_escope_chijiao_state);
        pushTimeView = (TextView) header.findViewById(R.id.lianxi_detail_body_escope_push_time_state);
        contentVisibleView = (TextView) header.findViewById(R.id.lianxi_detail_body_escope_content_visible_state);
    }

    /**
     * 绑定头部数据
     */
    private void bindHeaderData() {
        // Without head data the header stays unfilled and no click listeners, pictures,
        // attachments or targets are bound.
        if (headModel == null) {

            return;
        }
        // The sex code is appended to an empty string because the avatar helper takes it as text.
        Utils.loadAvatar(getActivity(), headModel.getTeacher_name(), headModel.getSex() + "", iconView, headModel.getAvatar());
        ownerNameView.setText(headModel.getTeacher_name());
        createTimeView.setText(Utils.formatRelativeTime(headModel.getCreated()));
        bodyContentView.setText(headModel.getContent());

        // The status picks both the label and the fill colour of the state badge.
        stateView.setData(Utils.getProgressText(headModel.getStatus()), Utils.getColorByType(headModel.getStatus()));

        timeRangeView.setText(Utils.formatTimeRange(headModel.getStart_time(), headModel.getEnd_time()));
        /**
         * 需要订正显示
         */
        if (headModel.getNeed_correct() == 0) { //0不需要订正，1需要订正，2为自批
            // Values other than 0, 1 and 2 leave this text as the layout set it.
            needCorrectView.setText("仅老师批阅一次");
        } else if (headModel.getNeed_correct() == 1) {
            needCorrectView.setText("需要学生订正");
        } else if (headModel.getNeed_correct() == 2) {
            needCorrectView.setText("需要学生自批");
        }
        // Only 1 means late submission is allowed; any other value shows the "not allowed" label.
        if (headModel.getExist_late() == 1) {
            lateSubmitView.setText("允许迟交");
        } else {
            lateSubmitView.setText("不允许迟交");
        }

        String pushState = "";
        // Push-time codes 0 to 4 mean immediately, or 1, 2, 12 and 24 hours before answering; any
        // other code leaves pushState empty, which clears the text.
        switch (headModel.getPush_time()) {
            case 0:
                pushState = "立即";
                break;
            case 1:
                pushState = "作答前1小时";
                break;
            case 2:
                pushState = "作答前2小时";
                break;
            case 3:
                pushState = "作答前12小时";
                break;
            case 4:
                pushState = "作答前24小时";
                break;
        }
        pushTimeView.setText(pushState);

        // 0 shows the full content; any other value means only the instructions and answer time
        // are shown.
        if (headModel.getIf_show() == 0) {
            contentVisibleView.setText("全部显示");
        } else {
            contentVisibleView.setText("只显示练习说明和作答时间");
        }

        // The icon only appears when editing is allowed; its tap is handled in onClick, which
        // offers edit or delete depending on the status.
        if (headModel.getAllow_edit() == 1) {
            typeIcon.setVisibility(View.VISIBLE);

            //状态为1时显示更多操作图标，否则显示删除图标
            if (headModel.getStatus() == 1) {
                typeIcon.setText(getString(R.string.icon_ppp));
            } else {
                typeIcon.setText(getString(R.string.icon_delete));
            }

        } else {
            typeIcon.setVisibility(View.GONE);
        }
        // The listener is attached even when the icon is GONE; a GONE view gets no touches, so it
        // only acts when allow_edit is 1.
        typeIcon.setClickable(true);
        typeIcon.setOnClickListener(this);

        // The expand button's click goes to onClick, which flips detailExpanded.
        bindExpandClick();
        // Reapplies the stored state so a rebuilt header keeps the section open or closed as
        // before.
        setDetailExpanded(detailExpanded);

        bindPictures();
        bindAttachments();
        bindTargetList();
    }

    /**
     * Routes the expand button through the fragment's onClick, which matches it by id.
     */
    private void bindExpandClick() {

        expandButton.setClickable(true);
        expandButton.setOnClickListener(this);
    }

    /**
     * 显示隐藏额外的“内容”、“公布”方式等
     *
     * @param expanded
     */
    private void setDetailExpanded(boolean expanded) {
        // The field has to be updated here because onClick toggles from it.
        detailExpanded = expanded;

        if (detailExpanded) {
            bodyContainer.setVisibility(View.VISIBLE);
            expandText.setText("收起详情");
            expandIcon.setText(getString(R.string.icon_indicator_up));
        } else {
            bodyContainer.setVisibility(View.GONE);
            expandText.setText("展开详情");
            expandIcon.setText(getString(R.string.icon_indicator_down));
        }
    }

    /**
     * 显示目标班级
     */
    private void bindTargetList() {
        // A null or empty name list hides the whole target section.
        final List<String> names = buildTargetNames();
        if (names == null || names.size() == 0) {
            targetContainer.setVisibility(View.GONE);
            return;
        }
        targetContainer.setVisibility(View.VISIBLE);
        // The adapter's item count and rows read the final names list captured from
        // buildTargetNames.
        targetAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return names.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_target_lianxi_detail;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(R.id.item_target_lianxi_detail_tv);
                textView.setText(names.get(position));
            }
        };
        // Three-column grid; auto-measure lets the RecyclerView size itself to its rows inside the
        // list header.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        targetRecycler.setLayoutManager(layoutManager);
        DividerGridItemDecoration divider = new DividerGridItemDecoration(getActivity(), 1);
        divider.setDivider(R.drawable.divider_lianxi);
        targetRecycler.addItemDecoration(divider);
        targetRecycler.setAdapter(targetAdapter);

    }

    /**
     * 显示附件内容
     */
    private void bindAttachments() {
        // With no attachments the whole section is hidden.
        if (headModel.getAttachment() == null || headModel.getAttachment().size() == 0) {

            othersContainer.setVisibility(View.GONE);
            return;
        }
        othersContainer.setVisibility(View.VISIBLE);
        attachmentAdapter = new NormalAdapter<LianXiDetailHeadModel.AttachmentEntity>(headModel.getAttachment(), R.layout.item_lianxi_top_others) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                ImageView icon = (ImageView) holder.getView(R.id.item_lianxi_others_icon);
                TextView name = (TextView) holder.getView(R.id.item_lianxi_others_title);
                // Rows read headModel's attachment list by position, the same list the adapter was
                // built from.
                name.setText(headModel.getAttachment().get(position).getFname());
                icon.setImageResource(Utils.getFileIconRes(headModel.getAttachment().get(position).getFtype()));
            }
        };
        attachmentAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a row asks for confirmation before downloading that attachment.
                downloadAttachment(headModel.getAttachment().get(position));
            }
        });
        // Vertical list with auto-measure so all attachment rows fit inside the header.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        othersRecycler.setLayoutManager(layoutManager);
        othersRecycler.setHasFixedSize(true);
        othersRecycler.setAdapter(attachmentAdapter);
    }

    /**
     * 显示题干列表
     */
    private void bindPictures() {
        // With no pictures the grid is hidden.
        if (headModel.getPicture() == null || headModel.getPicture().size() == 0) {
            imagesRecycler.setVisibility(View.GONE);
            return;
        }

        imagesRecycler.setVisibility(View.VISIBLE);
        imageAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return headModel.getPicture().size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_head_img_lianxi_detail;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {

                SimpleDraweeView cover = (SimpleDraweeView) holder.getView(R.id.item_head_img_lianxi_detail_iv);
                // 设置照片的宽高
                int mScreenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // 照片宽度为可用宽度的三分之一
                int imageWidth = (mScreenWidth - Utils.dpToPx(getActivity(), 32.0F)) / 3;
                ViewGroup.LayoutParams para = cover.getLayoutParams();
                para.width = imageWidth;
                para.height = imageWidth;
                cover.setLayoutParams(para);
                // The image URL is built with the view's current measured size and the WH image
                // type.
                cover.setController(Utils.createDraweeController(Utils.parseUri(Utils.buildImageUrl(getActivity(), headModel.getPicture().get(position), cover.getWidth(), cover.getHeight(), Utils.IMGTYPE.WH))));

            }
        };
        imageAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the full picture list at the tapped index.
                openPhotoPager(headModel.getPicture(), position);
            }
        });
        GridLayoutManager imageLayoutManager = new GridLayoutManager(getActivity(), 3);
        imageLayoutManager.setAutoMeasureEnabled(true);
        imagesRecycler.setLayoutManager(imageLayoutManager);
        imagesRecycler.setAdapter(imageAdapter);
    }


    /**
     * 生成目标班级名称列表
     */
    private List<String> buildTargetNames() {
        // Returns null when there is no target object or class list, which bindTargetList treats
        // as "hide the section".
        if (headModel.getObject() == null || headModel.getObject().getList() == null || headModel.getObject().getList().size() == 0) {
            return null;
        }
        List<String> names = new ArrayList<>();
        // Also records the target type and the fields later sent to the publish screen.
        objectType = headModel.getObject().getObject_type();
        StringBuilder name = new StringBuilder();
        int groupLength = headModel.getObject().getList().size();
        for (int i = 0; i < groupLength; i++) {
            // Each grade's class list is read without a null check.
            int len = headModel.getObject().getList().get(i).getClass_list().size();
            gradeName = headModel.getObject().getList().get(i).getGrade_name();
            // Reassigned for every grade, so without object type 2 objectName ends as the last
            // grade's name.
            objectName = gradeName;
            for (int j = 0; j < len; j++) {
                // Each display name is the grade name followed by the class name. Example: grade G
                // with classes 1 and 2 gives G1 and G2, and with object type 2 the joined text
                // G1,G2, which becomes objectName.
                names.add(gradeName + headModel.getObject().getList().get(i).getClass_list().get(j).getClass_name());
                objectIds.add(String.valueOf(headModel.getObject().getList().get(i).getClass_list().get(j).getClass_id()));
                // For object type 2 every grade plus class name is appended with a trailing comma,
                // which the substring below cuts off.
                if (objectType == 2) {
                    name.append(gradeName);
                    name.append(headModel.getObject().getList().get(i).getClass_list().get(j).getClass_name()).append(",");
                }
            }
        }

        if (objectType == 2 && name.length() > 0) {
            // Drops the final comma; the length check above keeps this from cutting a character
            // out of an empty builder.
            objectName = name.substring(0, name.length() - 1).toString();
        }

        return names;
    }

    /***
     * 下载附件
     *
     * @param entity
     */
    private void downloadAttachment(final LianXiDetailHeadModel.AttachmentEntity entity) {
        // Asks first and downloads only on confirm; cancel just closes the dialog.
        MessageDialog dialog = MessageDialog.builder(getActivity())
                .setMessage("确定下载该文件?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dirPath = Utils.getAttachmentDir(getActivity());
                        // Without an attachment directory the confirmation closes and nothing is
                        // downloaded.
                        if (TextUtils.isEmpty(dirPath)) {
                            return;
                        }

                        // The download runs in DownLoaderService; the name doubles as the saved
                        // file name and only_key carries the current time in milliseconds.
                        Intent intent = new Intent(getActivity(), DownLoaderService.class);
                        intent.putExtra("DOWN_NAME", entity.getFname());
                        intent.putExtra("file_type", entity.getFtype());
                        intent.putExtra("DOWN_URL", Utils.getFullUrl(getActivity(), entity.getAddress()));
                        intent.putExtra("DOWN_PATH", dirPath);
                        intent.putExtra("DOWN_FILE_NAME", entity.getFname());
                        intent.putExtra("only_key", System.currentTimeMillis());
                        getActivity().startService(intent);
                    }
                })
                .setNegativeButton("取消")
                .create();
        dialog.show();
    }

    /**
     * 显示图片列表
     *
     * @param files
     * @param index
     */
    private void openPhotoPager(List<String> files, int index) {
        // The list is cast to Serializable for the extra, so it must be a serializable list type
        // such as ArrayList.
        PhotoPagerActivity_.intent(this)
                .extra("files", (Serializable) files)
                .extra("position", index)
                .start();

    }

    @Override
    public void onClick(View v) {
        // Three click sources share this handler, told apart by id: the expand button, the header
        // type icon and the micro-lesson cancel button.
        switch (v.getId()) {
            case R.id.lianxi_detail_body_escope_btn:
                setDetailExpanded(!detailExpanded);
                break;
            case R.id.lianxi_detail_type:
                //状态为1时可编辑或删除，其余状态只可删除
                if (headModel.getStatus() == 1) {
                    showActionSheet(editDeleteOptions);
                } else {
                    // Outside status 1 the icon goes straight to the delete confirmation, index 1.
                    showConfirmDialog(1);
                }
                break;
            case R.id.tvWeikeCancel:
                dismissWeikeDialog();
                break;

            default:
                break;
        }
    }

    /***
     * 显示操作菜单
     *
     * @param options
     */
    private void showActionSheet(String[] options) {
        // The tapped index is forwarded unchanged, so the order of the options array decides
        // whether edit or delete is confirmed.
        ActionSheet.createBuilder(getActivity(), getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(options)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onSheetItemClick(ActionSheet actionSheet, int index) {
                        showConfirmDialog(index);
                    }

                    @Override
                    public void onSheetDismissed(ActionSheet actionSheet, boolean isCancel) {

                    }
                })
                .show();
    }

    /**
     * 显示操作提示框
     *
     * @param index
     */
    private void showConfirmDialog(int index) {
        // Index 1 confirms deletion and any other index confirms editing. The dialog is kept in
        // actionDialog so its own button handler can dismiss it.
        if (index == 1) {
            actionDialog = MessageDialog.builder(getActivity())
                    .setMessage("删除本次练习？\n删除后，所有内容将清空")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request starts before the dialog is closed; deleteExercise shows
                            // its own progress indicator.
                            deleteExercise();
                            actionDialog.getDialog().dismiss();
                        }
                    })
                    .setNegativeButton("取消")
                    .create();
            actionDialog.show();
        } else {
            actionDialog = MessageDialog.builder(getActivity())
                    .setMessage("编辑本次练习？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fills publishModel before it is added as the entity extra, so the
                            // publish screen gets current data.
                            fillPublishModel();
                            actionDialog.getDialog().dismiss();
                            LianxiPublishActivity_.intentBuilder(getActivity())
                                    .extra("grade_id", gradeId)
                                    .extra("course_id", headModel.getCourse_id() + "")
                                    .extra("exercise_id", exerciseId)
                                    .extra("entity", publishModel)
                                    .extra("need_correct", headModel.getNeed_correct())
                                    .extra("object", (Serializable) objectIds)
                                    .extra("object_name", objectName)
                                    .extra("grade_name", gradeName)
                                    .extra("object_type", headModel.getObject() == null ? objectType : headModel.getObject().getObject_type())
                                    .extra("group_id", headModel.getGroup_id() + "")
                                    .extra("type", 1)
                                    .extra("exist_late", headModel.getExist_late())
                                    .extra("is_layered", headModel.getIs_layered())
                                    .start();
                        }
                    })
                    .setNegativeButton("取消")
                    .create();
            actionDialog.show();
        }
    }

    /**
     * 填充 对象
     */
    private void fillPublishModel() {
        // Turns the loaded detail into a LianxiPublishModel for editing: question images and
        // attachments come from headModel, answer images come from the host activity's answer
        // fragment. The host must be a LianxiGradeDetailActivity and that fragment's list must be
        // non-null, as blist is iterated directly.
        publishModel.setId(exerciseId);

        List<LianxiPublishModel.ImgEntity> list = new ArrayList<>();
        List<QiNiuFileModel> blist = ((LianxiGradeDetailActivity) getActivity()).getAnswerFragment().onSelectChanged();
        List<LianxiPublishModel.ImgEntity> alist = new ArrayList<>();
        List<JiaXiaoDetailsModel.AttachmentEntity> attachmentEntities = new ArrayList<>();
        // The null check sits in the loop condition, so a missing picture list gives an empty
        // image list instead of an exception.
        for (int i = 0; headModel.getPicture() != null && i < headModel.getPicture().size(); i++) {
            LianxiPublishModel.ImgEntity entity = new LianxiPublishModel.ImgEntity();
            entity.setPath("");
            // Existing images are marked as network images with an empty local path and a fixed
            // size of "100".
            entity.setType(1); //网络图片
            entity.setUrl(headModel.getPicture().get(i));
            entity.setSize("100");
            list.add(entity);
        }
        publishModel.setQuestionImgs(list);

        for (int i = 0; i < blist.size(); i++) {
            LianxiPublishModel.ImgEntity entity = new LianxiPublishModel.ImgEntity();
            entity.setPath("");
            entity.setSize("100");
            entity.setType(1);
            entity.setUrl(blist.get(i).getUrl());
            alist.add(entity);
        }
        publishModel.setAnswerImgs(alist);

        // Attachments are copied field by field into the JiaXiaoDetailsModel type the publish
        // model takes.
        for (int i = 0; headModel.getAttachment() != null && i < headModel.getAttachment().size(); i++) {
            JiaXiaoDetailsModel.AttachmentEntity entity = new JiaXiaoDetailsModel.AttachmentEntity();
            entity.setAddress(headModel.getAttachment().get(i).getAddress());
            entity.setFname(headModel.getAttachment().get(i).getFname());
            entity.setFsize(headModel.getAttachment().get(i).getFsize());
            entity.setFtype(headModel.getAttachment().get(i).getFtype());
            attachmentEntities.add(entity);
        }
        publishModel.setAttachment(attachmentEntities);

        // Server times are in seconds; multiplying by 1000L in long arithmetic avoids int
        // overflow. Example: 1,500,000,000 seconds times 1000 is 1.5e12, far past the int maximum
        // of about 2.1e9.
        publishModel.setEndDate(new Date(headModel.getEnd_time() * 1000L));
        publishModel.setStartDate(new Date(headModel.getStart_time() * 1000L));
        publishModel.setRes_hash(headModel.getResource_hash());
        publishModel.setTitle(headModel.getContent());
        publishModel.setPushDateId(headModel.getPush_time());
        publishModel.setIfShowContent(headModel.getIf_show());
    }

    /**
     * 删除
     */
    private void deleteExercise() {
        // Shows progress, which onAfter hides. On success it posts EventMessage 110 carrying the
        // exercise status on EventBus so other screens can react, then closes the host activity.
        showProgressMessage("提交中...");
        RequestFactory.createRoutedRequest(getActivity(), "28/", "exercise/del_v3_1")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        handleResult(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        // Failure messages are anchored on the attachments list view, which is
                        // inside the header.
                        showSnackbar(othersRecycler, ret.getMsg());
                    }

                    public void handleResult(ws_ret result) {
                        showSnackbar(othersRecycler, result.getMsg());
                        Bundle bundle = new Bundle();
                        bundle.putInt("state", headModel.getStatus());
                        EventBus.getDefault().post(new EventMessage(110, bundle));
                        getActivity().finish();
                    }
                });
    }

    /**
     * Shows the floating top bar while the header, which is list item 0, is scrolled out of view.
     * lastFirstVisibleItem starts at -1 so the first callback always applies a state.
     */
    private class HeaderScrollListener implements AbsListView.OnScrollListener {
        int lastFirstVisibleItem = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Both early returns skip setVisibility while the position stays on the same side of
            // the header. Example: first visible items 0, 0, 1, 2, 0 hide, skip, show, skip, hide.
            if (firstVisibleItem == 0 && lastFirstVisibleItem == 0) {
                return;
            }
            if (firstVisibleItem > 0 && lastFirstVisibleItem > 0) {
                return;
            }
            lastFirstVisibleItem = firstVisibleItem;
            if (lastFirstVisibleItem > 0) {
                statusTopBar.setVisibility(View.VISIBLE);
            } else {
                statusTopBar.setVisibility(View.GONE);
            }


        }
    }

    /**
     * 播放微课程
     */
    public void showWeike(final String exerciseId, String uuid) {
        // An empty or null uuid is ignored; otherwise the micro-lessons for that question are
        // loaded and shown.
        if (!TextUtils.isEmpty(uuid)) {
            loadWeike(exerciseId, uuid);
        }


    }

    /**
     * Loads micro-lessons for one question uuid. A non-empty result opens the popup and an empty
     * or missing one shows a "none" snackbar; onAfter hides the progress indicator.
     */
    private void loadWeike(final String exerciseId, final String uuid) {
        showWaiting();
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "28/", "weike_new/list_question")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack<BaseModel<WeiKeListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeListModel> o) {
                        handleWeikeList(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackbar(rootStateView, "获取微课程失败");
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showSnackbar(rootStateView, "暂无微课程");
                    }

                    public void handleWeikeList(BaseModel<WeiKeListModel> model) {
                        // When the model is non-null, its data is read without a check, so data
                        // must be present.
                        if (model != null && model.getData().getList() != null) {
                            // The old entries are dropped before adding the new ones, so the popup
                            // only lists this question's lessons.
                            if (!weikeList.isEmpty()) {
                                weikeList.clear();
                            }
                            weikeList.addAll(model.getData().getList());
                            if (!weikeList.isEmpty()) {
                                showWeikePopup(exerciseId);
                            } else {
                                showSnackbar(rootStateView, "暂无微课程");
                            }
                        } else {
                            showSnackbar(rootStateView, "暂无微课程");
                        }
                    }
                });
    }

    // 弹出dialog用来显示微课程列表
    public void showWeikePopup(final String exerciseId) {
        // Builds a full-width dialog pinned to the bottom. One lesson shows its title with fixed
        // play and delete rows; two or more show a list instead.
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.pop_weike_play_buttom, null);
        RecyclerView rlvWeikeList = (RecyclerView) view.findViewById(R.id.rlvWeikeList);
        TextView tvWeikeTitle = (TextView) view.findViewById(R.id.tvWeikeTitle);
        LinearLayout llWeikePlay = (LinearLayout) view
                .findViewById(R.id.ll_weike_play);
        LinearLayout llWeikeDelete = (LinearLayout) view
                .findViewById(R.id.ll_weike_delete);
        TextView tvWeikeCancel = (TextView) view.findViewById(R.id.tvWeikeCancel);
        weikeDialog = new Dialog(getActivity(),
                R.style.MaterialDialogSheet);
        tvWeikeCancel.setClickable(true);
        // Cancel goes through the fragment's onClick, matched by the tvWeikeCancel id.
        tvWeikeCancel.setOnClickListener(this);
        weikeDialog.setContentView(view);
        weikeDialog.setCancelable(true);
        weikeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        weikeDialog.getWindow().setGravity(Gravity.BOTTOM);

        if (weikeList.size() == 1) {
            // The title is teacher name, creation value and play count, separated by spaces.
            tvWeikeTitle.setText(weikeList.get(0).getTeacher_name() + " " + weikeList.get(0).getCreated() + " " + weikeList.get(0).getPlay_count() + "次播放");
            final String uuid = weikeList.get(0).getUuid();
            rlvWeikeList.setVisibility(View.GONE);
            llWeikePlay.setVisibility(View.VISIBLE);
            llWeikePlay.setClickable(true);
            llWeikePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismissWeikeDialog();
                    playWeike(uuid);
                }
            });
            // The delete row only appears when the lesson's power is 1.
            if (weikeList.get(0).getPower() == 1) {
                llWeikeDelete.setVisibility(View.VISIBLE);
                llWeikeDelete.setClickable(true);
                llWeikeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWeikeDialog();
                        deleteWeike(exerciseId, uuid);
                    }
                });
            } else {
                llWeikeDelete.setVisibility(View.GONE);
                llWeikeDelete.setClickable(false);
            }
        } else {
            // With several lessons the fixed rows are hidden and unbound, and each list row
            // handles play and delete itself.
            tvWeikeTitle.setText("选择微课程");
            rlvWeikeList.setVisibility(View.VISIBLE);
            llWeikePlay.setVisibility(View.GONE);
            llWeikeDelete.setVisibility(View.GONE);
            llWeikePlay.setClickable(false);
            llWeikePlay.setOnClickListener(null);
            llWeikeDelete.setClickable(false);
            llWeikeDelete.setOnClickListener(null);
            bindWeikeList(exerciseId, rlvWeikeList);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Two lessons get a 90dp list and three or more get 135dp, so longer lists scroll
            // inside that height.
            if (weikeList.size() == 2) {
                layoutParams.height = Utils.dpToPx(getActivity(), 90.0F);
            } else {
                layoutParams.height = Utils.dpToPx(getActivity(), 135.0F);
            }
            rlvWeikeList.setLayoutParams(layoutParams);
        }
        weikeDialog.show();

    }

    /**
     * Opens the player with the lesson uuid as weike_id.
     */
    private void playWeike(final String uuid) {
        WeiKePlayActivity_.getIntentBuilder(this).
                extra("weike_id", uuid).
                start();

    }

    /**
     * Closes the popup only when it exists and is showing.
     */
    private void dismissWeikeDialog() {
        if (weikeDialog != null && weikeDialog.isShowing()) {
            weikeDialog.dismiss();
        }
    }

    /**
     * 绑定微课程列表
     */
    private void bindWeikeList(final String exerciseId, RecyclerView recyclerView) {

        // Rows read weikeList, the list the adapter was built on. Tapping the title plays that
        // lesson; the delete label is shown only when power is 1. Both actions close the popup
        // first.
        NormalAdapter<WeiKeListModel.ListBean> weikeListAdapter = new NormalAdapter<WeiKeListModel.ListBean>(weikeList, R.layout.item_dialog_weike) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {

                TextView tvWeiKeItemTitle = (TextView) holder.getView(R.id.tvWeiKeItemTitle);
                TextView tvWeikeItemDelete = (TextView) holder.getView(R.id.tvWeikeItemDelete);
                final WeiKeListModel.ListBean listBean = weikeList.get(position);

                if (listBean != null) {
                    tvWeiKeItemTitle.setText(listBean.getTeacher_name() + " " + listBean.getCreated() + " " + listBean.getPlay_count() + "次播放");
                    if (listBean.getPower() == 1) {
                        tvWeikeItemDelete.setVisibility(View.VISIBLE);
                        tvWeikeItemDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissWeikeDialog();
                                String uuid = listBean.getUuid();
                                deleteWeike(exerciseId, uuid);
                            }
                        });
                    } else {
                        tvWeikeItemDelete.setVisibility(View.GONE);
                    }
                    tvWeiKeItemTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWeikeDialog();
                            String uuid = listBean.getUuid();
                            playWeike(uuid);
                        }
                    });

                }

            }
        };
        // Vertical layout with auto-measure; the popup fixes the list's height before this is
        // called.
        recyclerView.setAdapter(weikeListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * 删除微课程
     */
    private void deleteWeike(final String exerciseId, String uuid) {
        // Deletes a lesson by uuid and hides progress in onAfter. Success only shows a snackbar;
        // weikeList is not reloaded here.
        showProgressMessage("提交中...");
        RequestFactory.createRoutedRequest(getActivity(), "28/", "weike_new/del")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        handleResult(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        // Like the exercise deletion, messages are anchored on the attachments
                        // list view.
                        showSnackbar(othersRecycler, ret.getMsg());
                    }

                    public void handleResult(ws_ret result) {
                        showSnackbar(othersRecycler, "删除成功");
                    }
                });
    }
}
