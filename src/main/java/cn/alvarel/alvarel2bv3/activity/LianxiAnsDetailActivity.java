/*
 * Shows one student's answers to an exercise. On start it reads ids from the launching intent and
 * requests the student's answer data. It flattens that data into numbered topics with a color
 * code, plus lists of answer pictures and correction pictures. refreshSections derives one section
 * per non-empty list, and an outer RecyclerView draws each section through an inner RecyclerView
 * whose adapter is built once and reused. Tapping a picture opens a photo pager over that
 * section's pictures, and the re-read button opens a correction screen for a result that can
 * trigger a reload.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsDetailModel;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsModel.SubjectEntity.ErrorEntity;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_ans_detail)
public class LianxiAnsDetailActivity extends BaseActivity {
    /**
     * Read from the intent extra "power"; the value 2 hides the re-read button on the answer
     * section.
     */
    private int power;
    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    private String exerciseId;
    private String studentName;
    private int studentId;
    private String classId;
    /**
     * Read from the intent extra "state"; the value 3 hides the re-read button on the correction
     * section.
     */
    private int state;

    /**
     * Each adapter is created on first use and then reused. Its item count reads the backing list
     * directly, so a refresh only needs notifyDataSetChanged.
     */
    private BaseAdapter topicAdapter;
    private BaseAdapter answerAdapter;
    private BaseAdapter correctAdapter;
    private BaseAdapter sectionAdapter;

    /**
     * Tags passed to openPhotoPager to pick which picture list to page through; only correctType
     * is compared there, so any other value means the answer pictures.
     */
    private int answerType = 0;
    private int correctType = 1;

    /**
     * Rebuilt on every successful load: first the entries from every objective group, then those
     * from the comma-separated subject details, in that order.
     */
    private List<ErrorEntity> topicEntities = new ArrayList<>();
    /**
     * Replaced by the list object from the response on load rather than filled in place, so the
     * adapters always read through this field.
     */
    private List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity> answerPics = new ArrayList<>();
    private List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity> correctPics = new ArrayList<>();
    /**
     * Ordered section constants, one for each non-empty list, so it holds zero to three entries;
     * each entry becomes one row of the outer RecyclerView.
     */
    private List<Integer> sectionTypes = new ArrayList<>();

    /**
     * Final fields with constant initializers, so they can serve as case labels in the section
     * switch; the value is also sent to the correction screen as the "lainxi_type" extra.
     */
    private final int typeTopic = 0;
    private final int typeAnswer = 1;
    private final int typeCorrect = 2;

    /**
     * Runs once the views are bound (the subclass calls it from onViewChanged). A missing int
     * extra reads as 0, then the first load starts through onRetry.
     */
    @AfterViews
    void initData() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        studentId = getIntent().getExtras().getInt("student_id");
        classId = getIntent().getStringExtra("class_id");
        state = getIntent().getExtras().getInt("state");
        power = getIntent().getExtras().getInt("power");
        getRightIcon().setVisibility(View.INVISIBLE);
        getRightIcon().setClickable(false);
        setCenterTitle(studentName);
        onRetry();
    }

    /**
     * Loads or reloads the student's answers for exerciseId, studentId and classId. It runs at
     * start and again after the correction screen returns result 2.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this, "28/", "exercise/student_answer")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiStuAnsDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStuAnsDetailModel> model) {
                        // Clearing first keeps a reload from appending duplicates. If subject
                        // details is null, the cleared picture lists stay empty because they are
                        // not replaced below.
                        topicEntities.clear();
                        answerPics.clear();
                        correctPics.clear();
                        sectionTypes.clear();

                        // Each detail number in each objective group becomes an entry with color
                        // 0, and any error entry with the same number overrides the color, the
                        // last match winning. Example: details "1","2","3" with error {"2", color
                        // 1} give colors 0, 1, 0.
                        for (int i = 0; i < model.getData().getObjective().size(); i++) {
                            List<LianxiStuAnsDetailModel.ObjectiveEntity> list = model.getData().getObjective();
                            for (int j = 0; j < list.get(i).getDetails().size(); j++) {
                                ErrorEntity errorEntity = new ErrorEntity(list.get(i).getDetails().get(j).getNumber(), 0);
                                for (int k = 0; k < list.get(i).getError().size(); k++) {
                                    if (list.get(i).getError().get(k).getNumber().equals(list.get(i).getDetails().get(j).getNumber())) {
                                        errorEntity.setColor(list.get(i).getError().get(k).getColor());
                                    }
                                }
                                topicEntities.add(errorEntity);
                            }
                        }

                        // Subject details is a comma-separated string of numbers: "4,5" yields
                        // entries "4" and "5", each colored from the subject error list the same
                        // way. A null or empty string adds nothing.
                        String details = model.getData().getSubject().getDetails();
                        if (!TextUtils.isEmpty(details)) {
                            String[] split = details.split(",");
                            for (int i = 0; i < split.length; i++) {
                                ErrorEntity errorEntity = new ErrorEntity(split[i], 0);
                                for (int j = 0; j < model.getData().getSubject().getError().size(); j++) {
                                    if (split[i].equals(model.getData().getSubject().getError().get(j).getNumber())) {
                                        errorEntity.setColor(model.getData().getSubject().getError().get(j).getColor());
                                    }
                                }
                                topicEntities.add(errorEntity);
                            }
                        }

                        // Unlike the isEmpty check above, an empty details string still passes
                        // here, so pictures are taken whenever details is non-null.
                        if (details != null) {
                            answerPics = model.getData().getSubject().getAnswer();
                            correctPics = model.getData().getSubject().getCorrect();
                        }
                        // Runs after every list is filled; the section types depend on which lists
                        // are non-empty.
                        refreshSections();
                    }

                    // On failure the lists and the display keep whatever the previous successful
                    // load produced.
                    @Override
                    public void onFail(ws_ret httpErrors) {
                    }

                    // Hides the loading indicator that onRetry showed.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        LianxiAnsDetailActivity.this.hideLoading();
                    }
                });
    }

    private void refreshSections() {
        buildSectionList();
        setupSectionAdapter();
    }

    /**
     * Only appends, so it relies on onSuccess having cleared sectionTypes. Example: no topics, two
     * answer pictures and no correction pictures give [typeAnswer].
     */
    private void buildSectionList() {
        if (topicEntities.size() > 0) {
            sectionTypes.add(typeTopic);
        }
        if (answerPics.size() > 0) {
            sectionTypes.add(typeAnswer);
        }
        if (correctPics.size() > 0) {
            sectionTypes.add(typeCorrect);
        }
    }

    /**
     * Set once a correction screen returns result 2 and never reset, so every later back press
     * reports the change.
     */
    private boolean resultChanged = false;

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity, for the
        // caller to receive code 2.
        if (resultChanged) {
            setResult(2);
        }
        super.onBackPressed();
    }

    /**
     * The first call creates the outer adapter and attaches it with a vertical
     * LinearLayoutManager; later calls only notify, because the adapter reads sectionTypes
     * directly.
     */
    private void setupSectionAdapter() {
        if (sectionAdapter == null) {
            sectionAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_piyue_ans_detail_rv;
                }

                @Override
                public int getItemCount() {
                    return sectionTypes.size();
                }

                @Override
                protected void bindItem(BaseViewHolder baseViewHolder, int position) {
                    RecyclerView innerRv = (RecyclerView) baseViewHolder.getView(R.id.inner_rv);
                    View divider = baseViewHolder.getView(R.id.divider);
                    TextView title = (TextView) baseViewHolder.getView(R.id.title);
                    TextView reRead = (TextView) baseViewHolder.getView(R.id.re_read);
                    // Both views are reset to visible on each bind because holders are recycled,
                    // and a holder last used for the topic section would otherwise keep them
                    // hidden.
                    title.setVisibility(View.VISIBLE);
                    reRead.setVisibility(View.VISIBLE);
                    switch (sectionTypes.get(position)) {
                        case typeTopic:
                            title.setVisibility(View.GONE);
                            reRead.setVisibility(View.GONE);
                            setupTopicGrid(innerRv);
                            break;
                        case typeAnswer:
                            divider.setVisibility(View.VISIBLE);
                            if (power==2){
                                reRead.setVisibility(View.GONE);
                            }
                            title.setText(getResources().getString(
                                    R.string.lianxi_piyue_ans));
                            setupAnswerImages(innerRv);
                            break;
                        case typeCorrect:
                            if (state==3){
                                reRead.setVisibility(View.GONE);
                            }
                            title.setText(getResources().getString(
                                    R.string.lianxi_piyue_correct));
                            setupCorrectImages(innerRv);
                            break;
                        default:
                            break;
                    }
                    // The listener captures this row's position and sends that section's type.
                    // Request code 100 is the one onActivityResult checks to decide on a reload.
                    reRead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LianxiCorrectActivity_
                                    .intentBuilder(LianxiAnsDetailActivity.this)
                                    .extra("student_id", studentId)
                                    .extra("student_name", studentName)
                                    .extra("exercise_id", exerciseId)
                                    .extra("class_id", classId)
                                    .extra("lainxi_type", sectionTypes.get(position))
                                    .startForResult(100);
                        }
                    });
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(sectionAdapter);
        } else {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the topic entries in a 7-column grid inside the section row. A recycled inner view may
     * hold a different adapter, so the grid and topicAdapter are reattached whenever rv's current
     * adapter is not topicAdapter.
     */
    private void setupTopicGrid(RecyclerView rv) {
        if (topicAdapter == null) {
            topicAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_piyue_ans_detail_tv;
                }

                @Override
                public int getItemCount() {
                    return topicEntities.size();
                }

                @Override
                protected void bindItem(BaseViewHolder baseViewHolder, int position) {
                    TextView tv = (TextView) baseViewHolder.getView(R.id.item_lianxi_ans_tv);
                    tv.setText(topicEntities.get(position).getNumber());
                    // Color 1, 2 and 3 each pick their own drawable; 0 and any other value keep
                    // this default.
                    int bg = R.drawable.lianxi_dui;
                    switch (topicEntities.get(position).getColor()) {
                        case 1:
                            bg = R.drawable.lianxi_cuowu;
                            break;
                        case 2:
                            bg = R.drawable.lianxi_bancuowu;
                            break;
                        case 3:
                            bg = R.drawable.lianxi_dingzhengdui;
                            break;
                    }
                    tv.setBackgroundResource(bg);
                }
            };
            AppLogger.logDebug("topicList = " + topicEntities.size());
            GridLayoutManager manager = new GridLayoutManager(this, 7);
            manager.setAutoMeasureEnabled(true);
            rv.setLayoutManager(manager);
            rv.setAdapter(topicAdapter);
        } else {
            if (rv.getAdapter() != topicAdapter) {
                GridLayoutManager manager = new GridLayoutManager(this, 7);
                manager.setAutoMeasureEnabled(true);
                rv.setLayoutManager(manager);
                rv.setAdapter(topicAdapter);
            }
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the answer pictures in a 3-column grid. It uses the same reuse-and-reattach rule as
     * setupTopicGrid, and the click listener is added only when the adapter is first built.
     */
    private void setupAnswerImages(RecyclerView rv) {
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_piyue_ans_imgs;
                }

                @Override
                public int getItemCount() {
                    return answerPics.size();
                }

                @Override
                protected void bindItem(BaseViewHolder baseViewHolder, int position) {
                    SimpleDraweeView sd = (SimpleDraweeView) baseViewHolder.getView(R.id.item_lianxi_piyue_img);
                    Uri uri;
                    // A non-empty postil image is shown instead of the original. openPhotoPager
                    // applies the same choice, so a tapped index points at the same image in the
                    // pager.
                    if (!TextUtils.isEmpty(answerPics.get(position).getPostil())) {
                        uri = Utils.parseUri(Utils.buildImageUrl(LianxiAnsDetailActivity.this, answerPics.get(position).getPostil(), sd.getWidth(), sd.getHeight(), Utils.IMGTYPE.WH));
                    } else {
                        uri = Utils.parseUri(Utils.buildImageUrl(LianxiAnsDetailActivity.this, answerPics.get(position).getOriginal(), sd.getWidth(), sd.getHeight(), Utils.IMGTYPE.WH));
                    }
                    ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().build();
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setImageDecodeOptions(decodeOptions)
                            .setAutoRotateEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setResizeOptions(new ResizeOptions(
                                    sd.getLayoutParams().width, sd.getLayoutParams().height))
                            .build();
                    // Passing the old controller lets Fresco reuse the controller already attached
                    // to a recycled view.
                    sd.setController(Fresco.newDraweeControllerBuilder()
                            .setOldController(sd.getController())
                            .setImageRequest(request)
                            .build());
                }
            };
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setAutoMeasureEnabled(true);
            rv.setLayoutManager(manager);
            rv.setAdapter(answerAdapter);
            answerAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhotoPager(answerType, position);
                }
            });
        } else {
            if (rv.getAdapter() != answerAdapter) {
                GridLayoutManager manager = new GridLayoutManager(this, 3);
                manager.setAutoMeasureEnabled(true);
                rv.setLayoutManager(manager);
                rv.setAdapter(answerAdapter);
            }
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors setupAnswerImages for the correction pictures; clicks open the pager with
     * correctType.
     */
    private void setupCorrectImages(RecyclerView rv) {
        if (correctAdapter == null) {
            correctAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_piyue_ans_imgs;
                }

                @Override
                public int getItemCount() {
                    return correctPics.size();
                }

                @Override
                protected void bindItem(BaseViewHolder baseViewHolder, int position) {
                    SimpleDraweeView sd = (SimpleDraweeView) baseViewHolder.getView(R.id.item_lianxi_piyue_img);
                    Uri uri;
                    if (!TextUtils.isEmpty(correctPics.get(position).getPostil())) {
                        uri = Utils.parseUri(Utils.buildImageUrl(LianxiAnsDetailActivity.this, correctPics.get(position).getPostil(), sd.getWidth(), sd.getHeight(), Utils.IMGTYPE.WH));
                    } else {
                        uri = Utils.parseUri(Utils.buildImageUrl(LianxiAnsDetailActivity.this, correctPics.get(position).getOriginal(), sd.getWidth(), sd.getHeight(), Utils.IMGTYPE.WH));
                    }
                    ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().build();
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setImageDecodeOptions(decodeOptions)
                            .setAutoRotateEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setResizeOptions(new ResizeOptions(
                                    sd.getLayoutParams().width, sd.getLayoutParams().height))
                            .build();
                    sd.setController(Fresco.newDraweeControllerBuilder()
                            .setOldController(sd.getController())
                            .setImageRequest(request)
                            .build());
                }
            };
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setAutoMeasureEnabled(true);
            rv.setLayoutManager(manager);
            rv.setAdapter(correctAdapter);
            correctAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhotoPager(correctType, position);
                }
            });
        } else {
            if (rv.getAdapter() != correctAdapter) {
                GridLayoutManager manager = new GridLayoutManager(this, 3);
                manager.setAutoMeasureEnabled(true);
                rv.setLayoutManager(manager);
                rv.setAdapter(correctAdapter);
            }
            correctAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the URL list for the whole section so position indexes the same order the grid
     * showed. Example: pictures {postil "a"} and {postil empty, original "b"} give ["a", "b"].
     * These are the raw strings, not passed through buildImageUrl.
     */
    private void openPhotoPager(int type, int position) {
        ArrayList<String> urls = new ArrayList<>();
        if (type == correctType) {
            for (int i = 0; i < correctPics.size(); i++) {
                if (!TextUtils.isEmpty(correctPics.get(i).getPostil())) {
                    urls.add(correctPics.get(i).getPostil());
                } else {
                    urls.add(correctPics.get(i).getOriginal());
                }
            }
        } else {
            for (int i = 0; i < answerPics.size(); i++) {
                if (!TextUtils.isEmpty(answerPics.get(i).getPostil())) {
                    urls.add(answerPics.get(i).getPostil());
                } else {
                    urls.add(answerPics.get(i).getOriginal());
                }
            }
        }
        PhotoPagerActivity_.intent(LianxiAnsDetailActivity.this).extra("files", (Serializable) urls).extra("position", position).start();
    }

    /**
     * Only the correction screen's request code 100 with result 2 counts. It marks the result as
     * changed and reloads, and onSuccess clears and rebuilds every list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug("requestCode = " + requestCode + " resultCode = " + resultCode);
        if (requestCode == 100 && resultCode == 2) {
            resultChanged = true;
            onRetry();
        }
    }
}
