/*
 * Shows one student's answer sheet for a guided-study course. The intent supplies the course id,
 * is_toa, the class id and the selected student as a serialized "model" extra, and onRetry asks
 * for that student's answer details. The reply is kept in answerDetail, and showAnswers renders a
 * fixed list of four rows: a header, a two-column grid of per-question results, a three-column
 * grid of answer images that opens a photo pager, and the student's feedback. Pull-to-refresh and
 * the empty view both call onRetry again. The inner grids read answerDetail when they bind, so a
 * reload followed by notifyDataSetChanged shows the new data.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueStuDajuanModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UnfinishStuResponse;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_list_hui)
public class DaoxueStuDajuanActivity extends BaseActivity {

    @ViewById(R.id.daoxue_list_index_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.daoxue_list_index_rv)
    RecyclerView recyclerView;
    /**
     * Pull-to-refresh container; initRefresh turns load-more off.
     */
    @ViewById(R.id.daoxue_list_class_refresh)
    MaterialRefreshLayout refreshLayout;

    private BaseAdapter adapter;

    private String courseId;
    private String isToa;
    private String classId;
    private List<UnfinishStuResponse> unfinishStudents = new ArrayList<>();
    /**
     * Read from the "model" extra. It supplies the title, the student_id request parameter and the
     * text of the feedback row.
     */
    private UnfinishStuResponse.ListEntity selectedStudent = null;
    /**
     * Holds the latest answer-details reply. Each success replaces it, and every inner adapter
     * reads it when binding.
     */
    private DaoxueStuDajuanModel answerDetail = null;

    /**
     * Copy of answerDetail's image list, kept as an ArrayList so it can go to the photo pager as a
     * Serializable extra.
     */
    ArrayList<String> subjects = new ArrayList<>();


    @AfterViews
    void initData() {
        courseId = getIntent().getStringExtra("course_id");
        isToa = getIntent().getStringExtra("is_toa");
        // The title is built from this object on the next line, so the "model" extra must be
        // present or getStudent_name throws a NullPointerException.
        selectedStudent = (UnfinishStuResponse.ListEntity) getIntent().getSerializableExtra("model");
        classId = getIntent().getStringExtra("class_id");
        setCenterTitle(selectedStudent.getStudent_name() + " " + "答卷");
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        initRefresh();
        onRetry();
    }

    /**
     * Disables load-more. A pull then shows the loading state and reloads the whole answer sheet.
     */
    private void initRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                onRetry();
            }
        });

    }

    /**
     * Same empty-state handling as the completion list: it shows a reload prompt and makes its
     * root layout reload on tap.
     */
    private void showEmpty() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyView = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        TextView text = (TextView) multiStateView.findViewById(R.id.empty_text);
        text.setText("暂无数据,点击重新加载");
        emptyView.setClickable(true);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                onRetry();
            }
        });

    }

    @Override
    public void onRetry() {
        // Runs BaseActivity's retry handling first, then sets the loading state here, so every
        // caller of onRetry shows it.
        super.onRetry();

        multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        // Asks for answer_details with the stored course id sent as curricula_id, the selected
        // student's id as text, is_toa and class_id, plus a k12av header.
        RequestFactory
                .createRoutedRequestNoConvert(this, "/mockjsdata/", "guiding_new/student/answer_details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("student_id", String.valueOf(selectedStudent.getStudent_id()))
                .addParams("is_toa", isToa)
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueStuDajuanModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueStuDajuanModel> model) {
                        handleSuccess(model);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showEmpty();
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefresh();
                    }

                    public void handleSuccess(BaseModel<DaoxueStuDajuanModel> model) {
                        // Replaces the previous reply. The adapters read this field the next time
                        // they bind.
                        answerDetail = model.getData();
                        showAnswers();
                    }
                });
    }

    private void showAnswers() {
        // The content state is set before the image list is copied and the adapter is built or
        // notified.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

        if (subjects != null || subjects.size() != 0) {
            subjects.clear();
        }
        // Rebuilds subjects from the reply so the photo pager gets the current image list.
        // answerDetail.getSubject() must not be null at this point.
        for (int i = 0; i < answerDetail.getSubject().size(); i++) {
            subjects.add(answerDetail.getSubject().get(i));
        }

        // The first call builds and attaches the outer adapter. Later calls only notify it, which
        // rebinds every row and so recreates the inner grid adapters from the new answerDetail.
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void bindItem(BaseViewHolder holder, int layout) {
                    // The case values match the row indices in getViewType: 1 is the answer grid,
                    // 2 the images and 3 the feedback. Row 0 matches no case, so nothing is bound
                    // for it.
                    switch (layout) {
                        case 1:
                            RecyclerView innerView = holder.getView(R.id.item_daoxue_dajuan_rv);
                            // Each bind creates a new two-column layout manager and adapter, so a
                            // rebind always reflects the current answerDetail.
                            innerView.setLayoutManager(new GridLayoutManager(DaoxueStuDajuanActivity.this, 2));
                            innerView.setHasFixedSize(true);
                            BaseAdapter mAdapter = new BaseAdapter() {
                                @Override
                                protected void bindItem(BaseViewHolder holder, int position) {
                                    TextView tiTv = holder.getView(R.id.item_daoxue_dajuan_ti);
                                    TextView timuTv = holder.getView(R.id.item_daoxue_dajuan_timu);
                                    // Question numbers start at one: position 0 shows "1".
                                    tiTv.setText(String.valueOf(position + 1));
                                    // Type 1 questions show the student's answer text. Every other
                                    // type shows a label: correct, wrong or unanswered. In both
                                    // branches an is_right of "1" gives green (#53d548), "0" gives
                                    // red (#ef003b), and anything else, null included, gives grey.
                                    if (answerDetail.getQuestions().get(position).getType() == 1) {
                                        timuTv.setText(answerDetail.getQuestions().get(position).getAnswer());
                                        if ("1".equals(answerDetail.getQuestions().get(position).getIs_right())) {
                                            timuTv.setBackgroundColor(Color.parseColor("#53d548"));
                                        } else if ("0".equals(answerDetail.getQuestions().get(position).getIs_right())) {
                                            timuTv.setBackgroundColor(Color.parseColor("#ef003b"));
                                        } else {
                                            timuTv.setBackgroundColor(Color.parseColor("#cccccc"));
                                        }
                                    } else {
                                        if ("1".equals(answerDetail.getQuestions().get(position).getIs_right())) {
                                            timuTv.setText("答对");
                                            timuTv.setBackgroundColor(Color.parseColor("#53d548"));
                                        } else if ("0".equals(answerDetail.getQuestions().get(position).getIs_right())) {
                                            timuTv.setText("答错");
                                            timuTv.setBackgroundColor(Color.parseColor("#ef003b"));
                                        } else {
                                            timuTv.setText("未答");
                                            timuTv.setBackgroundColor(Color.parseColor("#cccccc"));
                                        }
                                    }
                                }

                                @Override
                                public int getItemCount() {
                                    // One cell per question, so the grid holds
                                    // getQuestions().size() cells.
                                    return answerDetail.getQuestions().size();
                                }

                                @Override
                                protected int getViewType(int position) {
                                    return R.layout.item_daoxue_dajuan_2_timu;
                                }
                            };
                            innerView.setAdapter(mAdapter);
                            break;
                        case 2:
                            RecyclerView inner3View = holder.getView(R.id.item_daoxue_dajuan_rv);
                            inner3View.setLayoutManager(new GridLayoutManager(DaoxueStuDajuanActivity.this, 3));
                            inner3View.setHasFixedSize(true);
                            BaseAdapter three_Adapter = new BaseAdapter() {
                                @Override
                                protected void bindItem(BaseViewHolder holder, int position) {
                                    SimpleDraweeView picIv = holder.getView(R.id.item_daoxue_dajuan_img);
                                    // The image URL is built from the view's width and height at
                                    // bind time, using the WH image type.
                                    picIv.setImageURI(Utils.parseUri(Utils.buildImageUrl(DaoxueStuDajuanActivity.this, answerDetail.getSubject().get(position), picIv.getWidth(), picIv.getHeight(), Utils.IMGTYPE.WH)));
                                }

                                @Override
                                public int getItemCount() {
                                    return answerDetail.getSubject().size();
                                }

                                @Override
                                protected int getViewType(int position) {
                                    return R.layout.item_daoxue_dajuan_2_img;
                                }
                            };
                            // Tapping an image opens the photo pager with the full subjects list
                            // and the tapped index; for example, the third image opens at position
                            // 2.
                            three_Adapter.setItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(int postition) {
                                    PhotoPagerActivity_.intent(DaoxueStuDajuanActivity.this).extra("files", (Serializable) subjects).extra("position", postition).start();
                                }
                            });
                            inner3View.setAdapter(three_Adapter);
                            break;

                        case 3:

                            TextView wentiTv = holder.getView(R.id.item_daoxue_dajuan_wenti);
                            // TextUtils.isEmpty treats both null and "" as empty, and then the
                            // label reads roughly "no feedback yet". The feedback comes from the
                            // selected student passed in, not from the reply.
                            wentiTv.setText(TextUtils.isEmpty(selectedStudent.getFeedback()) ? "暂无反馈" : selectedStudent.getFeedback());

                            break;
                    }
                }

                // Fixed rows: 0 header, 1 answer grid, 2 answer images, 3 feedback
                @Override
                protected int getViewType(int position) {
                    switch (position) {
                        case 0:
                            return R.layout.item_daoxue_dajuan_1;
                        case 1:
                        case 2:
                            return R.layout.item_daoxue_dajuan_2;
                        case 3:
                            return R.layout.item_daoxue_dajuan_3;
                        default:
                            // Never reached while getItemCount returns 4.
                            return 0;
                    }
                }

                @Override
                public int getItemCount() {
                    // Always four rows, whatever the reply holds. The variable-length data lives
                    // in the grids inside rows 1 and 2.
                    return 4;
                }
            };

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // A fixed size fits here because the outer row count stays at four.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
