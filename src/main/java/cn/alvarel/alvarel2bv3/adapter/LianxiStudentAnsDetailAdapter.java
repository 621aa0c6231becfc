/*
 * Renders one card per subject-name string in a student's answer detail. The row named "客观题" lists
 * objective wrong answers. Any other row lists subjective wrong items, shows a grid of answer
 * photos and may show review buttons. Every row reads the review flags and the three lists that
 * setReviewData stores in shared fields, so that call has to come before binding. Nested
 * RecyclerViews use anonymous BaseAdapter instances: tapping a wrong item opens
 * CheckSubjectDetailActivity_, and tapping a photo opens PhotoPagerActivity_ with the whole photo
 * list.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.CheckSubjectDetailActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.LianxiStuAnsDetailModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LianxiStudentAnsDetailAdapter extends BaseQuickAdapter {
    private int reviewMode; // 是否需要批阅 需要有作答批阅按钮 1  否则没有
    private int reviewStatus;// 当前的批阅状态  1 慧老师批阅 2 教师未确认  3已确认
    private int hideEmpty; // 为 1 且批阅状态为 2 时，无错题不显示全对提示

    /**
     * objectiveAdapter is replaced on every setupObjectiveList call, while imageAdapter is created
     * once and then reused for every card's grid.
     */
    private BaseAdapter objectiveAdapter;
    private BaseAdapter imageAdapter;

    /**
     * Wrong items for the objective row; they are read only when a row named "客观题" is bound.
     */
    private List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> objectiveErrors;
    /**
     * Answer photos. The grid adapter, the review-button check and openPhoto all read this field
     * at bind or click time rather than keeping their own copy, so calling setReviewData again and
     * rebinding changes what they use.
     */
    private List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity> subjectPics;
    private List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> wrongItems;


    public LianxiStudentAnsDetailAdapter(@Nullable List data) {
        super(R.layout.item_lianxi_student_ansdetail, data);

    }


    /**
     * Stores the lists by reference, without copying or null checks. bindSubject calls size() on
     * them, so the lists used by the rows being bound must be non-null before the adapter binds.
     */
    public void setReviewData(List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> objectiveErrors, List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity> subjectPics, List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> wrongItems, int reviewMode, int hideEmpty, int reviewStatus) {
        this.objectiveErrors = objectiveErrors;
        this.subjectPics = subjectPics;
        this.wrongItems = wrongItems;
        this.reviewStatus = reviewStatus;
        this.reviewMode = reviewMode;
        this.hideEmpty = hideEmpty;
    }


    @Override
    protected void convert(BaseViewHolder helper, final Object item) {
        bindSubject(helper, (String) item);
    }


    /**
     * Picks the layout by an exact string match on the row's name: "客观题" hides the photo grid and
     * never touches the review buttons, and any other name takes the subjective path.
     */
    protected void bindSubject(BaseViewHolder helper, final String item) {
        helper.setText(R.id.tv_subject_name, item);
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.rv_list);
        if (item.equals("客观题")) {
            helper.getView(R.id.rv_Grid_list).setVisibility(View.GONE);
            // An empty error list swaps the nested list for the all-correct hint.
            if (objectiveErrors.size() > 0) {//错题
                recyclerView.setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_all_correct).setVisibility(View.GONE);
                setupObjectiveList(recyclerView, item, objectiveErrors);
            } else {//无错题
                recyclerView.setVisibility(View.GONE);
                helper.getView(R.id.tv_all_correct).setVisibility(View.VISIBLE);
            }

        } else {
            //右上角慧老师批阅按钮显示
            if (reviewMode == 1) {
                // With reviewMode 1 and status 1, the left button appears only if at least one
                // photo has type 1, and the loop stops at the first match. Any other status shows
                // the right button instead, labelled "教师批阅" for 2 and "重新批阅" otherwise.
                // addOnClickListener routes taps on either button to this adapter's child-click
                // listener.
                if (reviewStatus == 1) {
                    for (int i = 0; i < subjectPics.size(); i++) {
                        if (subjectPics.get(i).getType() == 1) {
                            helper.setVisible(R.id.tv_btn_left, true).addOnClickListener(R.id.tv_btn_left);
                            break;
                        }

                    }
                } else {
                    String btnName = reviewStatus == 2 ? "教师批阅" : "重新批阅";
                    helper.setText(R.id.tv_btn_right, btnName).setVisible(R.id.tv_btn_right, true).addOnClickListener(R.id.tv_btn_right);
                }

            }
            //主观题

            if (wrongItems.size() > 0) {//错题
                recyclerView.setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_all_correct).setVisibility(View.GONE);
                setupObjectiveList(recyclerView, item, wrongItems);
            } else {//无错题
                // When hideEmpty is 1 and the status is 2, only the list is hidden and the
                // all-correct hint keeps whatever visibility it already had; otherwise the hint is
                // shown.
                if (hideEmpty == 1 && reviewStatus == 2) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    helper.getView(R.id.tv_all_correct).setVisibility(View.VISIBLE);
                }
            }

            // The photo grid is set up only when there is at least one photo; with none, the grid
            // is hidden and imageAdapter is left as it was.
            if (subjectPics.size() > 0) {//图片
                RecyclerView rv_Grid_list = (RecyclerView) helper.getView(R.id.rv_Grid_list);
                helper.getView(R.id.rv_Grid_list).setVisibility(View.VISIBLE);
                setupImageGrid(rv_Grid_list);
            } else {
                helper.getView(R.id.rv_Grid_list).setVisibility(View.GONE);
            }
        }
    }


    /**
     * 错题列表
     */
    private void setupObjectiveList(RecyclerView recyclerView, final String type, final List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> errors) {

        // A fresh adapter per call captures this call's type and errors, so each card's list shows
        // its own data.
        objectiveAdapter = new BaseAdapter() {
            @Override
            protected int getViewType(int position) {
                return R.layout.item_lianxi_piyue_ans_detail_tv;
            }

            @Override
            protected void bindItem(cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder holder, int position) {
                TextView tv_map = (TextView) holder.getView(R.id.item_lianxi_ans_tv);
                TextView tv_subject_num = (TextView) holder.getView(R.id.tv_subject_num);
                // Objective cells show the answer text with its number label. Subjective cells
                // show the number, and only the first cell carries the "错题" label, so it reads as
                // one heading for the row.
                if (type.equals("客观题")) {
                    tv_map.setText(errors.get(position).getAnswer());
                    tv_subject_num.setVisibility(View.VISIBLE);
                    tv_subject_num.setText(errors.get(position).getNumber());
                } else {
                    tv_map.setText(errors.get(position).getNumber());
                    if (position == 0) {
                        tv_subject_num.setVisibility(View.VISIBLE);
                        tv_subject_num.setText("错题");
                    } else {
                        tv_subject_num.setVisibility(View.GONE);
                    }


                }
                int drawable_id;
                // The color code picks the background: 1, 2 and 3 map to the three marked
                // drawables, and any other value, including 0, falls back to lianxi_dui.
                switch (errors.get(position).getColor()) {
                    case 1:
                        drawable_id = R.drawable.lianxi_cuowu;// 按对错显示背景
                        break;
                    case 2:
                        drawable_id = R.drawable.lianxi_bancuowu;
                        break;
                    case 3:
                        drawable_id = R.drawable.lianxi_dingzhengdui;
                        break;
                    default:
                        drawable_id = R.drawable.lianxi_dui;
                }
                tv_map.setBackgroundResource(drawable_id);

            }

            @Override
            public int getItemCount() {
                return errors.size();
            }
        };


        AppLogger.logDebug("topicList = " + errors.size());
        // Four columns; auto-measure lets the nested list size itself to its rows inside the outer
        // item.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(objectiveAdapter);
        objectiveAdapter.setItemClickListener(new cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // An item whose number is "订正" opens the entry just before it. For example, a
                // correction cell at position 3 navigates with the number and uuid of position 2;
                // every other item uses its own position.
                CheckSubjectDetailActivity_.CheckSubjectIntentBuilder intentBuilder = CheckSubjectDetailActivity_.createIntentBuilder(mContext)
                        .extra("number", errors.get(errors.get(position).getNumber().equals("订正") ? position - 1 : position).getNumber());
                intentBuilder.extra("uuid", errors.get(errors.get(position).getNumber().equals("订正") ? position - 1 : position).getUuid()).start();
            }
        });
    }


    private void setupImageGrid(RecyclerView recyclerView) {
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_piyue_ans_imgs;
                }

                @Override
                protected void bindItem(cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder holder, int position) {
                    final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.item_lianxi_piyue_img);
                    final TextView tv_ding_zheng = (TextView) holder.getView(R.id.tv_ding_zheng);
                    //原图或批注图
                    Uri uri;
                    // The annotated image, when present, takes priority over the original;
                    // openPhoto uses the same order.
                    if (!TextUtils.isEmpty(subjectPics.get(position).getPostil()))
                        uri = Utils.parseUri(Utils.buildImageUrl(mContext, subjectPics.get(position).getPostil(), simpleDraweeView.getWidth(), simpleDraweeView.getHeight(), Utils.IMGTYPE.WH));
                    else
                        uri = Utils.parseUri(Utils.buildImageUrl(mContext, subjectPics.get(position).getOriginal(), simpleDraweeView.getWidth(), simpleDraweeView.getHeight(), Utils.IMGTYPE.WH));
                    //限制最大大小
                    com.facebook.imagepipeline.common.ImageDecodeOptions rotationOptions = com.facebook.imagepipeline.common.ImageDecodeOptions.newBuilder().build();
                    // Auto-rotation follows the image's orientation metadata, and ResizeOptions
                    // decodes toward the view's layout-param size; the small-image cache is
                    // selected.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setImageDecodeOptions(rotationOptions)
                            .setAutoRotateEnabled(true)
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(simpleDraweeView.getLayoutParams().width, simpleDraweeView.getLayoutParams().height))
                            .build();
                    // Passing the old controller lets Fresco reuse it when the view is recycled.
                    simpleDraweeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setOldController(simpleDraweeView.getController())
                            .setImageRequest(request)
                            .build());
                    //订正标记显示
                    if (subjectPics.get(position).getType() == 0)
                        tv_ding_zheng.setVisibility(View.GONE);
                    else
                        tv_ding_zheng.setVisibility(View.VISIBLE);

                }

                @Override
                public int getItemCount() {
                    return subjectPics.size();
                }
            };
        }
        // If this RecyclerView already holds the shared adapter, only a data refresh is needed;
        // otherwise the three-column layout manager, the adapter and the click listener are
        // installed.
        if (recyclerView.getAdapter() != imageAdapter) {
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(imageAdapter);
            imageAdapter.setItemClickListener(new cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhoto(position);
                }
            });
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    // 预览图片
    private void openPhoto(int position) {
        // Builds the URL list with the same annotated-first rule as the grid, so the pager's index
        // matches the tapped cell; for example, tapping position 1 opens the pager at the second
        // URL.
        int currentItem = position;
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < subjectPics.size(); i++) {
            if (!TextUtils.isEmpty(subjectPics.get(i).getPostil())) {
                uris.add(subjectPics.get(i).getPostil());
            } else {
                uris.add(subjectPics.get(i).getOriginal());
            }
        }
        // The ArrayList is passed as Serializable under "files", together with the start position.
        PhotoPagerActivity_.intent(mContext).extra("files", (Serializable) uris).extra("position", currentItem).start();

    }
}
