/*
 * Shows the statistics for one question of a classroom analysis: its number and title, the correct
 * or score rate, the stem as HTML or an image grid, the analysis, and how each student answered.
 * `afterViews` calls `init`, which reads the intent extras and picks the question by index from
 * `AnswerDataManager`'s backup list. For question types 3, 4 and 5 it also starts a network
 * request whose success fills the parallel `pictures` and `names` lists and builds the per-student
 * photo grid. `initData` then binds the text and builds the option grid and answer-list adapters,
 * which read `question` whenever they bind. The click handler `a` expands or collapses the detail
 * and analysis sections, using each section's label text as its state.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangFenXiTiMuTongJiDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QuestionTypeModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.AnswerDataManager;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ke_tang_fen_xi_ti_mu_tong_ji_detail)
public class KeTangFenXiTiMuTongJiDetailActivity extends BaseActivity {

    /**
     * Picture list for the student currently being scanned in `initPicture`; a new list is made
     * for each student, and the finished list is added to `pictures`.
     */
    private List<String> currentPictures;
    /**
     * One picture list per student entry, kept index-aligned with `names` so that the grid cell at
     * position i shows `names[i]` together with `pictures[i]`.
     */
    private List<List<String>> pictures;
    private List<String> names;
    /**
     * Set once in `init` from the backup list; every adapter below reads it live when binding
     * rows.
     */
    private QuestionTypeModel question;
    /**
     * Response payload from `requestNet`; it stays null for question types that never send the
     * request.
     */
    private KeTangFenXiTiMuTongJiDetailModel model;
    @ViewById(R.id.topbar_center_title)
    IconTextView topbarCenterTitle;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.recyclerView)
    RecyclerView xuanzetiRecyclerView;
    @ViewById(R.id.tv_correct_name)
    TextView tvCorrectName;
    @ViewById(R.id.tv_percent)
    TextView tvPercent;
    @ViewById(R.id.tv_content)
    HtmlWrapWebView tvContent;
    @ViewById(R.id.linear_parse_open)
    LinearLayout linearParseOpen;
    @ViewById(R.id.icon_parse_state)
    IconTextView iconParseState;
    @ViewById(R.id.tv_parse_state)
    TextView tvParseState;
    @ViewById(R.id.tv_parse)
    HtmlWrapWebView tvParse;
    @ViewById(R.id.linear_open)
    LinearLayout linearOpen;
    @ViewById(R.id.icon_state)
    IconTextView iconState;
    @ViewById(R.id.tv_state)
    TextView tvState;
    @ViewById(R.id.detailRecycler)
    RecyclerView detailRecycler;
    @ViewById(R.id.linear_zgt)
    RelativeLayout zhaoguanti;
    @ViewById(R.id.recyclerImg)
    RecyclerView recyclerImg;
    @ViewById(R.id.recycler_tigan)
    RecyclerView tiganRecycler;
    @ViewById(R.id.line_parse)
    View lineParse;
    @ViewById(R.id.line_detail)
    View lineDetail;

    private String title;
    private int position;
    private String type_id;
    private String content_id;
    private String question_item_id;
    private BaseAdapter tiganAdapter;
    /**
     * Read from the "isHasScore" extra; it only decides whether the rate label reads as a score
     * rate or a correct rate.
     */
    private boolean is_right_rate;

    @AfterViews
    void afterViews() {
        init();
    }

    /**
     * Order matters here: `question` and `xuanxiangss` must be set before `initData` builds
     * adapters that read them. `requestNet` is asynchronous, so the picture grid is built only
     * after `initData` has already run.
     */
    private void init() {

        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        type_id = getIntent().getStringExtra("type_id");
        content_id = getIntent().getStringExtra("content_id");
        question_item_id = getIntent().getStringExtra("question_item_id");
        is_right_rate = getIntent().getBooleanExtra("isHasScore", false);

        topbarCenterTitle.setText(title);

        // `position` is used directly as an index into the backup list; a value outside that list
        // throws here.
        question = AnswerDataManager.getInstance().getQuestionTypesBackup().get(position);
        if (question.getType() == 1) {
            // For a choice question the answer string is split into one cell per character, e.g.
            // "AC" becomes {"A","C"} and gives a two-cell option grid.
            char[] chidChars = question.getAnswer().toCharArray();
            xuanxiangss = new String[chidChars.length];
            for (int i = 0; i < chidChars.length; i++) {
                xuanxiangss[i] = "" + chidChars[i];
            }
        }
        // Only types 3, 4 and 5 fetch per-student submissions with pictures; in both branches the
        // detail list is made visible.
        if (question.getType() == 3 || question.getType() == 4 || question.getType() == 5) {
            detailRecycler.setVisibility(View.VISIBLE);
            requestNet();
        } else {
            detailRecycler.setVisibility(View.VISIBLE);
        }
        initData();
    }

    //请求学生作答详情
    private void requestNet() {
        // Queries the student detail endpoint for this `type_id` and `content_id`; the response is
        // not converted, and the model is read through `BaseModel.getData`.
        RequestFactory.createRoutedRequestNoConvert(this, "24/", "lesson_record/exercise_student_detail")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("type_id", String.valueOf(type_id))
                .addParams("content_id", String.valueOf(content_id))
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangFenXiTiMuTongJiDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangFenXiTiMuTongJiDetailModel> data) {
                        connect(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // Failure and no-data results both show the server message in a
                        // snackbar-style prompt anchored on `linearOpen`; the picture grid stays
                        // hidden.
                        showMessage(linearOpen, result.getMsg());
                    }

                    // Stores the payload, then builds `pictures` and `names` before
                    // `initGridView`, because the grid adapter sizes itself from `pictures` and
                    // labels cells from `names`.
                    public void connect(BaseModel<KeTangFenXiTiMuTongJiDetailModel> data) {
                        model = data.getData();
                        initPicture();
                        initGridView();
                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showMessage(linearOpen, result.getMsg());
                    }
                });
    }

    /**
     * Rebuilds `pictures` and `names` from scratch. It scans each student's answered items and
     * keeps only the one matching `question_item_id`. Each kept entry adds a picture list and a
     * name together, which keeps both lists the same length.
     */
    private void initPicture() {
        //把学生名称和图片放在两个集合里边
        pictures = new ArrayList<>();
        names = new ArrayList<>();
        if (model.getList() != null && model.getList().size() != 0) {
            for (int i = 0; i < model.getList().size(); i++) {
                currentPictures = new ArrayList<>();

                if (model.getList().get(i).getQuestions() != null && model.getList().get(i).getQuestions().size() != 0) {
                    for (int j = 0; j < model.getList().get(i).getQuestions().size(); j++) {

                        //只收集当前小题的作答
                        if (question_item_id.equals(String.valueOf(model.getList().get(i).getQuestions().get(j).getQuestion_item_id()))) {
                            // Pictures on the item itself win. They are a comma-separated string,
                            // so "a.jpg,b.jpg" gives two entries and the label "name2张".
                            if (!TextUtils.isEmpty(model.getList().get(i).getQuestions().get(j).getPictures())) {
                                currentPictures.addAll(Arrays.asList(model.getList().get(i).getQuestions().get(j).getPictures().split(",")));
                                pictures.add(currentPictures);
                            } else if (model.getList().get(i).getPictures() != null && model.getList().get(i).getPictures().size() != 0) {
                                currentPictures.addAll(model.getList().get(i).getPictures());
                                pictures.add(currentPictures);
                            } else {
                                // With no pictures at either level, this leaves the inner loop
                                // before a name is added, so the student gets no grid cell.
                                break;
                            }
                            names.add(model.getList().get(i).getStudent_name());
                        }
                    }
                }


            }
        }
    }


    /**
     * Cell width for the 3-column stem image grid: the screen width minus 145 px, divided by 3
     * with integer division, e.g. 1080 → 935 / 3 = 311. Callers add 30 to this for the height.
     */
    private int retuenValue() {
        WindowManager wm = this.getWindowManager();
        int widthScreen = wm.getDefaultDisplay().getWidth() - 145;
        int widthItm = widthScreen / 3;
        return widthItm;
    }

    /**
     * Filled only for type 1 questions in `init`; the option adapter reads it only for that type.
     */
    private String[] xuanxiangss;
    private BaseAdapter xuanzetiAdapter;

    /**
     * Binds the header text, stem and analysis, then picks the adapters by question type. Types 1
     * and 2 get the option grid plus `getAnswerList`; every other type uses
     * `getSubjectAnswerList`.
     */
    private void initData() {
        if (is_right_rate) {
            tvCorrectName.setText("得分率:");
        } else {
            tvCorrectName.setText("正确率:");
        }
        // Builds the title as number + "." + title with "题" removed, e.g. 3 and "单选题" give "3.单选".
        tvTitle.setText(question.getsNumber() + "." + question.getbTitle().replace("题", ""));
        tvPercent.setText(question.getRate() + "%");

        bindStemContent(question.getBody(), tvContent);

        // The analysis is always loaded, falling back to "暂无解析", on a #f7f7f7 background; its
        // visibility is left to the toggle in `a`.
        tvParse.loadContentWithBackground(TextUtils.isEmpty(question.getAnalysis()) ? "暂无解析" : question.getAnalysis(), "#f7f7f7");

        if (!(question.getType() == 1 || question.getType() == 2)) {
            detailRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(manager);
            // The adapter is created once and only refreshed afterwards, so whichever branch runs
            // first decides which answer list `zhuguantiAdapter` reads.
            if (zhuguantiAdapter == null) {
                zhuguantiAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        IconTextView iconTextView = (IconTextView) holder.getView(R.id.icon_title);
                        TextView textView = (TextView) holder.getView(R.id.tv_name);
                        // An answer text of "1" shows the correct icon and "0" shows the wrong
                        // icon; any other text, such as a chosen letter, is shown as it is.
                        if (question.getSubjectAnswerList().get(position).getText().equals("1")) {
                            iconTextView.setText(R.string.icon_right_normal_copy);
                        } else if (question.getSubjectAnswerList().get(position).getText().equals("0")) {
                            iconTextView.setText(R.string.icon_error_normal_copy);
                        } else {
                            iconTextView.setText(question.getSubjectAnswerList().get(position).getText());
                        }
                        textView.setText(question.getSubjectAnswerList().get(position).getStudent());

                    }

                    @Override
                    public int getItemCount() {
                        return question.getSubjectAnswerList().size();
                    }

                    @Override
                    protected int getViewType(int position) {
                        return R.layout.item_dati_detail;
                    }
                };
                detailRecycler.setAdapter(zhuguantiAdapter);
            } else {
                zhuguantiAdapter.notifyDataSetChanged();
            }

        } else {
            // A 4-column grid holding the correct answer cells of a choice or true/false question.
            GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            xuanzetiRecyclerView.setLayoutManager(manager);
            if (xuanzetiAdapter == null) {
                xuanzetiAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        IconTextView iconTextView = (IconTextView) holder.getView(R.id.icon_xuanxiang);
                        // Type 1 shows every correct letter as a highlighted cell. Type 2 shows
                        // one cell: the correct icon when the answer is "1", and the wrong icon
                        // for anything else.
                        if (question.getType() == 1) {
                            iconTextView.setText(xuanxiangss[position]);
                            iconTextView.setBackground(getResources().getDrawable(R.drawable.xuanzeti_selected_bg));
                            iconTextView.setTextColor(getResources().getColor(R.color.white));
                        } else if (question.getType() == 2) {
                            if (question.getAnswer().equals("1")) {
                                iconTextView.setText(R.string.icon_right_normal_copy);
                                iconTextView.setBackground(getResources().getDrawable(R.drawable.xuanzeti_selected_bg));
                                iconTextView.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                iconTextView.setText(R.string.icon_error_normal_copy);
                                iconTextView.setBackground(getResources().getDrawable(R.drawable.xuanzeti_selected_bg));
                                iconTextView.setTextColor(getResources().getColor(R.color.white));
                            }
                        }

                    }

                    @Override
                    public int getItemCount() {
                        // Must match what `bindItem` can bind: the letter count for type 1, one
                        // cell for type 2, and none for other types.
                        if (question.getType() == 1) {
                            return xuanxiangss.length;
                        } else if (question.getType() == 2) {
                            return 1;
                        }
                        return 0;
                    }

                    @Override
                    protected int getViewType(int position) {
                        return R.layout.item_xuanzeti;
                    }
                };
                xuanzetiRecyclerView.setAdapter(xuanzetiAdapter);
            } else {
                xuanzetiAdapter.notifyDataSetChanged();
            }


            // The per-student answer list for types 1 and 2 is built from `getAnswerList` rather
            // than the subject list.
            LinearLayoutManager manager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager1.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(manager1);
            if (zhuguantiAdapter == null) {
                zhuguantiAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        IconTextView iconTextView = (IconTextView) holder.getView(R.id.icon_title);
                        TextView textView = (TextView) holder.getView(R.id.tv_name);
                        // Same mapping as the subject list: "1" gives the correct icon, "0" gives
                        // the wrong icon, and any other text is shown verbatim.
                        if (question.getAnswerList().get(position).getText().equals("1")) {
                            iconTextView.setText(R.string.icon_right_normal_copy);
                        } else if (question.getAnswerList().get(position).getText().equals("0")) {
                            iconTextView.setText(R.string.icon_error_normal_copy);
                        } else {
                            iconTextView.setText(question.getAnswerList().get(position).getText());
                        }
                        textView.setText(question.getAnswerList().get(position).getStudent());

                    }

                    @Override
                    public int getItemCount() {
                        return question.getAnswerList().size();
                    }

                    @Override
                    protected int getViewType(int position) {
                        return R.layout.item_dati_detail;
                    }
                };
                detailRecycler.setAdapter(zhuguantiAdapter);
            } else {
                zhuguantiAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A stem starting with "http" is treated as comma-separated image URLs and shown in a grid.
     * Any other stem, including null, is loaded as HTML with "暂无题干" as the fallback, and the
     * method returns early.
     */
    private void bindStemContent(final String body, HtmlWrapWebView tvContent) {
        if (body != null && body.startsWith("http")) {
            tvContent.setVisibility(View.GONE);
            tiganRecycler.setVisibility(View.VISIBLE);
        } else {
            tiganRecycler.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.loadContent(TextUtils.isEmpty(question.getBody()) ? "暂无题干" : question.getBody());
            return;
        }
        // The `urls` array is captured by the anonymous adapter when it is created; because the
        // adapter is built only once, later calls do not change which URLs it shows.
        final String[] urls = body.split(",");
        GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        tiganRecycler.setLayoutManager(manager);
        if (tiganAdapter == null) {
            tiganAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.img);
                    TextView textView = (TextView) holder.getView(R.id.tv_name);
                    // The caption shows the image's place in the set, e.g. the second of five
                    // reads "2/5".
                    textView.setText((position + 1) + "/" + urls.length);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.relativeLayout);
                    // The cell size is set in code: the computed width, a height 30 px taller, and
                    // a 15 px bottom margin below each row.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.width = retuenValue();
                    layoutParams.height = retuenValue() + 30;
                    layoutParams.bottomMargin = 15;
                    relativeLayout.setLayoutParams(layoutParams);
                    img.setImageURI(Utils.parseUri(Utils.buildImageUrl(KeTangFenXiTiMuTongJiDetailActivity.this, urls[position], img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH)));
                }

                @Override
                public int getItemCount() {
                    return urls.length;
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_ketangfenxi_zhuguanti_detail;
                }
            };
            tiganRecycler.setAdapter(tiganAdapter);
            tiganAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // Tapping an image opens the photo pager with every stem URL, starting at the
                    // tapped index.
                    PhotoPagerActivity_
                            .intent(KeTangFenXiTiMuTongJiDetailActivity.this)
                            .extra("files", (Serializable) Arrays.asList(urls))
                            .extra("position", i)
                            .start();
                }
            });
        }
    }

    /**
     * Same calculation as `retuenValue` but for 4 columns, e.g. 1080 → 935 / 4 = 233.
     */
    private int retuenValue4() {
        WindowManager wm = this.getWindowManager();
        int widthScreen = wm.getDefaultDisplay().getWidth() - 145;
        int widthItm = widthScreen / 4;
        return widthItm;
    }

    /**
     * Shared by both branches of `initData`; it lists per-student answers.
     */
    private BaseAdapter zhuguantiAdapter;
    private BaseAdapter pictureAdapter;

    /**
     * Called only from the network success path, after `initPicture`. Each cell shows the first
     * picture of one student entry plus a caption of the name and picture count.
     */
    private void initGridView() {
        recyclerImg.setVisibility(View.VISIBLE);
        GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerImg.setLayoutManager(manager);
        if (pictureAdapter == null) {
            pictureAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.img);
                    TextView textView = (TextView) holder.getView(R.id.tv_name);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.relativeLayout);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.width = retuenValue4();
                    layoutParams.height = retuenValue4() + 30;
                    layoutParams.bottomMargin = 15;
                    relativeLayout.setLayoutParams(layoutParams);
                    // Only the first picture of each entry is shown as the thumbnail.
                    img.setImageURI(Utils.parseUri(Utils.buildImageUrl(KeTangFenXiTiMuTongJiDetailActivity.this, pictures.get(position).get(0), img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH)));
                    // The caption joins the name, the picture count and "张", e.g. "name3张".
                    textView.setText(names.get(position) + pictures.get(position).size() + "张");
                }

                @Override
                public int getItemCount() {
                    return pictures.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_ketangfenxi_zhuguanti_detail;
                }
            };
            recyclerImg.setAdapter(pictureAdapter);
            pictureAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // Opens the pager with just this student's pictures, starting from the first
                    // one.
                    PhotoPagerActivity_
                            .intent(KeTangFenXiTiMuTongJiDetailActivity.this)
                            .extra("files", (Serializable) pictures.get(i))
                            .extra("position", 0)
                            .start();
                }
            });
        } else {
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each section keeps its open or closed state only in its label text: "展开" means it is
     * collapsed, so a click expands it and relabels it "收起", and the next click reverses this.
     */
    @Click({R.id.linear_open, R.id.linear_parse_open})
    void a(View view) {
        switch (view.getId()) {
            case R.id.linear_open:
                if (tvState.getText().equals("展开")) {
                    iconState.setText(R.string.icon_indicator_up);
                    tvState.setText("收起");
                    // Types 1 and 2 toggle the answer list together with its divider; other types
                    // toggle the subjective-question container together with the answer list.
                    if (question.getType() == 1 || question.getType() == 2) {
                        detailRecycler.setVisibility(View.VISIBLE);
                        lineDetail.setVisibility(View.VISIBLE);
                    } else {
                        zhaoguanti.setVisibility(View.VISIBLE);
                        detailRecycler.setVisibility(View.VISIBLE);
                    }

                } else {
                    iconState.setText(R.string.icon_indicator_down);
                    tvState.setText("展开");
                    if (question.getType() == 1 || question.getType() == 2) {
                        detailRecycler.setVisibility(View.GONE);
                        lineDetail.setVisibility(View.GONE);
                    } else {
                        zhaoguanti.setVisibility(View.GONE);
                        detailRecycler.setVisibility(View.GONE);
                    }
                }
                break;
            // The analysis section toggles its web view together with its divider line.
            case R.id.linear_parse_open:
                if (tvParseState.getText().equals("展开")) {
                    iconParseState.setText(R.string.icon_indicator_up);
                    tvParseState.setText("收起");
                    tvParse.setVisibility(View.VISIBLE);
                    lineParse.setVisibility(View.VISIBLE);
                } else {
                    iconParseState.setText(R.string.icon_indicator_down);
                    tvParseState.setText("展开");
                    tvParse.setVisibility(View.GONE);
                    lineParse.setVisibility(View.GONE);
                }
                break;
        }
    }
}
