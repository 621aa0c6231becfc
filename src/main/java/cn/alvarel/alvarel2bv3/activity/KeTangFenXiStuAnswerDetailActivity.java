/*
 * Shows one student's answer to one question: the question body, the correct options, the
 * student's answer, a verdict badge and an analysis section that can be opened and closed. Once
 * AndroidAnnotations has bound the views, bindData reads the intent extras and takes the question
 * and the student answer at the same index from the shared AnswerDataManager singleton. It then
 * fills the badge, picks the subjective or objective layout, and renders the body and the
 * analysis, in that order. A body made of http URLs is shown as a three-column image grid, and the
 * student's images as a four-column grid. Tapping any image opens the photo pager at that image.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.QuestionTypeModel;
import cn.alvarel.alvarel2bv3.response.StuAnswerItemModel;
import cn.alvarel.alvarel2bv3.utils.AnswerDataManager;
import cn.alvarel.alvarel2bv3.utils.Utils;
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

/**
 * Description:学生学生答案详情activity
 */
@EActivity(R.layout.activity_ketangfenxi_stuanswer_detail)
public class KeTangFenXiStuAnswerDetailActivity extends BaseActivity {

    @ViewById(R.id.topbar_center_title)
    IconTextView topbarTitle;
    @ViewById(R.id.tv_title)
    TextView titleView;
    @ViewById(R.id.recyclerView)
    RecyclerView optionRecycler;
    @ViewById(R.id.tv_correct)
    TextView correctView;
    @ViewById(R.id.tv_stu_answer)
    TextView stuAnswerView;
    @ViewById(R.id.tv_content)
    HtmlWrapWebView contentView;
    @ViewById(R.id.linear_parse_open)
    LinearLayout parseOpenLayout;
    @ViewById(R.id.icon_parse_state)
    IconTextView parseStateIcon;
    @ViewById(R.id.tv_parse_state)
    TextView parseStateView;
    @ViewById(R.id.tv_parse)
    HtmlWrapWebView parseView;
    /**
     * Container for question types 3 and above; bindData makes exactly one of this and
     * keguanLayout visible.
     */
    @ViewById(R.id.linear_zgt)
    LinearLayout zgtLayout;
    /**
     * Shown instead of zgtLayout for any question type below 3.
     */
    @ViewById(R.id.keguan_layout)
    LinearLayout keguanLayout;
    /**
     * Four-column grid of the student's answer images, backed by imageUrls.
     */
    @ViewById(R.id.recyclerImg)
    RecyclerView imageRecycler;
    /**
     * Three-column grid used in place of contentView when the question body is a list of image
     * URLs.
     */
    @ViewById(R.id.recycler_tigan)
    RecyclerView stemRecycler;

    /**
     * Each adapter is built on the first render and reused afterwards; a later render only calls
     * notifyDataSetChanged on it.
     */
    private BaseAdapter optionAdapter;
    private BaseAdapter imageAdapter;
    private BaseAdapter stemImageAdapter;
    private String title;
    /**
     * Correct answer letters for type 1 questions, one entry per character of the answer with
     * commas removed; it stays null for other types, so only type 1 code may read it.
     */
    private String[] optionLetters;
    /**
     * Index into both AnswerDataManager lists; the question and the student answer at this index
     * are read as a pair.
     */
    private int position;
    /**
     * Raw type_id extra; only the value 1 turns on isReview, which changes how judge codes are
     * read.
     */
    private int typeId;
    /**
     * When true, some verdicts outside review mode show score/fullscore instead of a word.
     */
    private boolean hasScore;
    private QuestionTypeModel questionType;
    private StuAnswerItemModel stuAnswer;
    /**
     * Answer image URLs for subjective questions; loadPictures fills it, and both the image
     * adapter and the photo pager read it.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * Runs once the injected views exist; everything on screen is filled from bindData.
     */
    @AfterViews
    void onViewsReady() {
        bindData();
    }

    private void bindData() {
        // Missing extras fall back to a null title, position 0, type_id 0 (not review) and no
        // score display.
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        typeId = getIntent().getIntExtra("type_id", 0);
        hasScore = getIntent().getBooleanExtra("isHasScore", false);
        topbarTitle.setText(title);

        // A position outside the shared list throws, so the caller must pass an index that exists
        // in both lists.
        questionType = AnswerDataManager.getInstance().getQuestionTypes().get(position);
        if (questionType.getType() == 1) {
            // Example: an answer of "A,C" becomes the chars 'A' and 'C', giving optionLetters
            // {"A","C"}; every remaining character, not only letters, becomes its own option.
            char[] chars = questionType.getAnswer().replace(",", "").toCharArray();
            optionLetters = new String[chars.length];
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                optionLetters[i] = c + "";
            }
        }

        // Must be assigned before setJudgeStatus and getAnswerText run, because both read it.
        stuAnswer = AnswerDataManager.getInstance().getStuAnswerItems().get(position);

        // The badge depends only on the question type and the student's judge code, so it can be
        // set before a layout is chosen.
        setJudgeStatus(questionType.getType());

        // Types 3 and up use the subjective layout; any lower type, including 0, takes the
        // objective branch.
        if (questionType.getType() >= 3) {// 主观题显示布局
            zgtLayout.setVisibility(View.VISIBLE);
            keguanLayout.setVisibility(View.GONE);
            // loadPictures has to run before getAnswerText on the next line, because for
            // subjective questions that method picks its text from the size of imageUrls.
            loadPictures();
            // The subjective layout puts the number, the question name and the answer on one line,
            // since titleView is not filled here.
            stuAnswerView.setText(questionType.getsNumber() + "." + "【" + stuAnswer.getQuestionName() + "】学生答案: " + getAnswerText(stuAnswer));
            setupImages();
        } else {
            keguanLayout.setVisibility(View.VISIBLE);
            zgtLayout.setVisibility(View.GONE);
            // Objective questions split the heading into titleView and the student's answer into
            // stuAnswerView.
            titleView.setText(questionType.getsNumber() + "." + "【" + stuAnswer.getQuestionName() + "】");
            stuAnswerView.setText("学生答案: " + getAnswerText(stuAnswer));
        }

        // Runs last because the option grid reads optionLetters and questionType, which are set
        // above.
        renderQuestion();
    }

    private void setupImages() {
        setupImageList();
    }

    /**
     * Clearing first makes a repeated call replace the list instead of appending to it. A
     * non-empty pictures field is added as one entry without being split. Only when that field is
     * empty does the shared string list from AnswerDataManager fill the grid, and a null shared
     * list leaves the grid empty.
     */
    private void loadPictures() {
        imageUrls.clear();
        if (!TextUtils.isEmpty(stuAnswer.getPictures())) {
            imageUrls.add(stuAnswer.getPictures());
        } else {
            if (AnswerDataManager.getInstance().getStringItems() != null) {
                imageUrls.addAll(AnswerDataManager.getInstance().getStringItems());
            }
        }
    }

    /**
     * Fills the question body and the analysis, and for types 1 and 2 the option grid. The
     * analysis falls back to a placeholder text when empty and is drawn on a #f7f7f7 background;
     * whether it is visible is left to onParseToggle.
     */
    private void renderQuestion() {
        setBodyContent(questionType.getBody(), contentView);
        parseView.loadContentWithBackground(TextUtils.isEmpty(questionType.getAnalysis()) ? "暂无解析" : questionType.getAnalysis(), "#f7f7f7");
        if (questionType.getType() == 1 || questionType.getType() == 2) {
            // Six cells per row; a new layout manager is set on every call, while the adapter is
            // kept.
            optionRecycler.setLayoutManager(new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
            if (optionAdapter == null) {
                optionAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        IconTextView iconTextView = (IconTextView) holder.getView(R.id.icon_xuanxiang);
                        if (questionType.getType() == 1) {
                            iconTextView.setText(optionLetters[position]);
                            iconTextView.setBackground(getResources().getDrawable(R.drawable.xuanzeti_selected_bg));
                            iconTextView.setTextColor(getResources().getColor(R.color.white));
                        } else if (questionType.getType() == 2) {
                            // For a true/false question the single cell shows the right icon when
                            // the stored answer is exactly "1", and the error icon for any other
                            // value.
                            if (questionType.getAnswer().equals("1")) {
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
                        // Type 1 shows one cell per answer letter and type 2 exactly one cell;
                        // other types give an empty grid, though this adapter is only created for
                        // types 1 and 2.
                        if (questionType.getType() == 1) {
                            return optionLetters.length;
                        } else if (questionType.getType() == 2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }

                    @Override
                    protected int getViewType(int position) {
                        return R.layout.item_xuanzeti;
                    }
                };
                optionRecycler.setAdapter(optionAdapter);

            } else {
                optionAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The adapter reads imageUrls directly, so reloading that list and calling this method again
     * is enough to refresh the grid.
     */
    private void setupImageList() {
        imageRecycler.setVisibility(View.VISIBLE);
        GridLayoutManager mManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(mManager);
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.img);
                    TextView textView = (TextView) holder.getView(R.id.tv_name);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.relativeLayout);
                    // Each cell is sized in code rather than by the item layout: the width comes
                    // from getImageWidth, the height is 30 px more to leave room for the caption,
                    // and the bottom margin is 15 px.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.width = getImageWidth();
                    layoutParams.height = getImageWidth() + 30;
                    layoutParams.bottomMargin = 15;
                    relativeLayout.setLayoutParams(layoutParams);

                    // The view's current width and height are passed to buildImageUrl as the
                    // requested image size, together with the WH image type.
                    imageView.setImageURI(Utils.parseUri(Utils.buildImageUrl(KeTangFenXiStuAnswerDetailActivity.this, imageUrls.get(position), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));
                    // The caption is the 1-based position over the total, so the first of three
                    // images reads 1/3.
                    textView.setText(position + 1 + "/" + imageUrls.size());
                }

                @Override
                public int getItemCount() {
                    return imageUrls.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_ketangfenxi_zhuguanti_detail;
                }
            };
            imageRecycler.setAdapter(imageAdapter);
            // A tap opens the photo pager with the whole list and the tapped index, so it starts
            // on that image; the ArrayList goes in as a Serializable extra.
            imageAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PhotoPagerActivity_.intent(KeTangFenXiStuAnswerDetailActivity.this)
                            .extra("files", (Serializable) imageUrls)
                            .extra("position", position)
                            .start();
                }
            });
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the display width minus 145 px and divides it by the four columns using integer
     * division; on a 1080 px wide display that is (1080 - 145) / 4 = 233 px, so cells are 263 px
     * tall.
     */
    private int getImageWidth() {
        return (getWindowManager().getDefaultDisplay().getWidth() - 145) / 4;
    }

    /**
     * The same rule for the three-column body grid: (1080 - 145) / 3 = 311 px on a 1080 px
     * display, giving 341 px tall cells.
     */
    private int getStemImageWidth() {
        return (getWindowManager().getDefaultDisplay().getWidth() - 145) / 3;
    }


    /**
     * Chooses between image and HTML display by the content's prefix. Text starting with http is
     * split on commas into image URLs, so two comma-separated URLs give two cells captioned 1/2
     * and 2/2. A null body, or one with any other prefix, hides the grid and loads HTML into the
     * given view.
     */
    private void setBodyContent(String content, HtmlWrapWebView view) {
        if (content != null && content.startsWith("http")) {
            view.setVisibility(View.GONE);
            final String[] urls = content.split(",");
            stemRecycler.setVisibility(View.VISIBLE);
            GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            stemRecycler.setLayoutManager(manager);
            if (stemImageAdapter == null) {
                stemImageAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int position) {
                        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.img);
                        final TextView textView = (TextView) holder.getView(R.id.tv_name);
                        textView.setText(position + 1 + "/" + urls.length);
                        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.relativeLayout);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.width = getStemImageWidth();
                        layoutParams.height = getStemImageWidth() + 30;
                        layoutParams.bottomMargin = 15;
                        relativeLayout.setLayoutParams(layoutParams);
                        imageView.setImageURI(Utils.parseUri(Utils.buildImageUrl(KeTangFenXiStuAnswerDetailActivity.this, urls[position], imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));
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
                stemRecycler.setAdapter(stemImageAdapter);
                // The pager receives the URLs as the list built by Arrays.asList, which is
                // Serializable.
                stemImageAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        PhotoPagerActivity_.intent(KeTangFenXiStuAnswerDetailActivity.this)
                                .extra("files", (Serializable) Arrays.asList(urls))
                                .extra("position", position)
                                .start();
                    }
                });
            } else {
                stemImageAdapter.notifyDataSetChanged();
            }
        } else {
            stemRecycler.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            // The text loaded here comes from questionType again rather than from the content
            // parameter, and a placeholder is shown when it is empty.
            view.loadContent(TextUtils.isEmpty(questionType.getBody()) ? "暂无题干" : questionType.getBody());

        }
    }

    /**
     * The label text itself holds the toggle state, so the text the layout starts with decides
     * whether the first tap opens or closes the analysis. Any label other than the expand word
     * counts as open, and a tap closes it.
     */
    @Click(R.id.linear_parse_open)
    void onParseToggle(View view) {
        if (view.getId() == R.id.linear_parse_open) {
            if (parseStateView.getText().equals("展开")) {
                parseStateIcon.setText(R.string.icon_indicator_up);
                parseStateView.setText("收起");
                parseView.setVisibility(View.VISIBLE);
            } else {
                parseStateIcon.setText(R.string.icon_indicator_down);
                parseStateView.setText("展开");
                parseView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sets the badge text, colour and background from the student's judge code. The codes are read
     * differently in the two modes: in review mode 2 means not answered, while outside it 3 does.
     * An unanswered item always shows the word and never the score.
     */
    private void setJudgeStatus(int type) {
        if (type == 1) {// 选择题目状态显示
            // Review mode ignores hasScore and always shows a word: 1 correct, 2 not answered, 3
            // missed option, and any other code wrong.
            if (isReview()) {
                if (stuAnswer.getJudge() == 1) {
                    correctView.setText("正确");
                    correctView.setTextColor(getResources().getColor(R.color._289B3C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                } else if (stuAnswer.getJudge() == 2) {
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else if (stuAnswer.getJudge() == 3) {
                    correctView.setText("漏选");
                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                } else {
                    correctView.setText("错误");
                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                }
            } else {
                // Outside review mode, judge 1, judge 2 (missed option) and any unknown code show
                // score and fullscore joined by a slash when hasScore is set. Judge 3 is the
                // unanswered code here.
                if (stuAnswer.getJudge() == 1) {
                    if (hasScore) {
                        correctView.setText(stuAnswer.getScore() + "/" + stuAnswer.getFullscore());
                    } else {
                        correctView.setText("正确");
                    }
                    correctView.setTextColor(getResources().getColor(R.color._289B3C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                } else if (stuAnswer.getJudge() == 3) {
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else if (stuAnswer.getJudge() == 2) {
                    if (hasScore) {
                        correctView.setText(stuAnswer.getScore() + "/" + stuAnswer.getFullscore());
                    } else {
                        correctView.setText("漏选");
                    }
                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                } else {
                    if (hasScore) {
                        correctView.setText(stuAnswer.getScore() + "/" + stuAnswer.getFullscore());
                    } else {
                        correctView.setText("错误");
                    }

                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                }
            }
        } else if (type == 2) {// 判断题目状态显示
            // True/false questions have no missed-option state; in review mode only 1 and 2 get
            // their own label, and every other code, including 3, reads as wrong.
            if (isReview()) {
                if (stuAnswer.getJudge() == 1) {
                    correctView.setText("正确");
                    correctView.setTextColor(getResources().getColor(R.color._289B3C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                } else if (stuAnswer.getJudge() == 2) {
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else {
                    correctView.setText("错误");
                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                }
            } else {
                // Outside review, 3 is the unanswered code, and every code other than 1 and 3 is
                // drawn in red, as wrong or as its score.
                if (stuAnswer.getJudge() == 1) {
                    if (hasScore) {
                        correctView.setText(stuAnswer.getScore() + "/" + stuAnswer.getFullscore());
                    } else {
                        correctView.setText("正确");
                    }
                    correctView.setTextColor(getResources().getColor(R.color._289B3C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                } else if (stuAnswer.getJudge() == 3) {
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else {
                    if (hasScore) {
                        correctView.setText(stuAnswer.getScore() + "/" + stuAnswer.getFullscore());
                    } else {
                        correctView.setText("错误");
                    }
                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                }
            }
        } else {// 主观题及综合题目状态显示
            // Subjective questions, and every type other than 1 and 2, add 4 (read) and 5 (not yet
            // graded), both grey and never with a score; in review mode 2 is the unanswered code.
            if (isReview()) {
                if (stuAnswer.getJudge() == 1) {
                    correctView.setText("正确");
                    correctView.setTextColor(getResources().getColor(R.color._289B3C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                } else if (stuAnswer.getJudge() == 2) {
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else if (stuAnswer.getJudge() == 4) {
                    correctView.setText("已阅");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else if (stuAnswer.getJudge() == 5) {
                    correctView.setText("未批阅");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else {
                    correctView.setText("错误");
                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                }
            } else {
                // Outside review, 3 is unanswered; 4 and 5 keep their words even when hasScore is
                // set, while 1 and unknown codes may show the score instead.
                if (stuAnswer.getJudge() == 1) {
                    if (hasScore) {
                        correctView.setText(stuAnswer.getScore() + "/" + stuAnswer.getFullscore());
                    } else {
                        correctView.setText("正确");
                    }
                    correctView.setTextColor(getResources().getColor(R.color._289B3C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                } else if (stuAnswer.getJudge() == 3) {
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else if (stuAnswer.getJudge() == 4) {
                    correctView.setText("已阅");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else if (stuAnswer.getJudge() == 5) {
                    correctView.setText("未批阅");
                    correctView.setTextColor(getResources().getColor(R.color._333333));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                } else {
                    if (hasScore) {
                        correctView.setText(stuAnswer.getScore() + "/" + stuAnswer.getFullscore());
                    } else {
                        correctView.setText("错误");
                    }
                    correctView.setTextColor(getResources().getColor(R.color._E2443C));
                    correctView.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                }
            }
        }
    }

    /**
     * Builds the answer text from the answer's own question type rather than from questionType.
     * The unanswered code follows the same mode rule as setJudgeStatus, 2 in review and 3
     * otherwise, and yields the "无" (none) placeholder. Type 1 returns the stored answer string
     * unchanged.
     */
    private String getAnswerText(StuAnswerItemModel andetails) {
        if (andetails.getQuestionType() == 1) {
            if (isReview()) {
                if (andetails.getJudge() == 2) {
                    return "无";
                } else {
                    return andetails.getAnswer();
                }
            } else {
                if (andetails.getJudge() == 3) {
                    return "无";
                } else {
                    return andetails.getAnswer();
                }

            }

        } else if (andetails.getQuestionType() == 2) {
            if (isReview()) {
                if (andetails.getJudge() == 2) {
                    return "无";
                } else {
                    // A stored "0" maps to the second judge symbol and any other value to the
                    // first.
                    if (andetails.getAnswer().equals("0")) {
                        return StoragePaths.judgeSymbols[1];
                    } else {
                        return StoragePaths.judgeSymbols[0];
                    }
                }
            } else {
                if (andetails.getJudge() == 3) {
                    return "无";
                } else {
                    if (andetails.getAnswer().equals("0")) {
                        return StoragePaths.judgeSymbols[1];
                    } else {
                        return StoragePaths.judgeSymbols[0];
                    }
                }
            }
        } else {
            // For any other type the text only says whether images exist ("see images below"), so
            // imageUrls must already be loaded; with no images it reads "无".
            if (imageUrls.size() > 0) {
                return "见下面图片";
            } else {
                return "无";
            }

        }
    }

    /**
     * Review mode depends only on type_id being exactly 1; the default of 0 is not review.
     */
    private boolean isReview() {
        return typeId == 1;
    }
}
