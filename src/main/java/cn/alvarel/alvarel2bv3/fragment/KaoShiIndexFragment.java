/*
 * Shows a paged list of exam and quiz summaries for the module given in the PageModel argument,
 * each row holding a nested grid of averages or grade counts. loadData fetches a page from the
 * server, and handleResult parses each entry's detail JSON into a model chosen by function_id
 * before appending it to indexList. onFirstHidden then creates or refreshes the outer adapter, and
 * each of its three bind methods builds a nested RecyclerView for one row. The first page is
 * cached in preferences and restored in onActivityCreated, so earlier content can show before the
 * delayed auto-refresh in setupRefresh replaces it. lastId carries the paging cursor between
 * calls.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KaoShiDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.IndexCeYanDetailModel;
import cn.alvarel.alvarel2bv3.response.IndexKaoShiDetailModel;
import cn.alvarel.alvarel2bv3.response.KaoShiIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily loaded fragment whose layout and view injection come from AndroidAnnotations, which
 * generates the KaoShiIndexFragment_ subclass that newInstance builds.
 */
@EFragment(R.layout.kaoshi_index_layout)
public class KaoShiIndexFragment extends BaseLazyFragment {
    /**
     * The outer list; every row uses the same item layout, and rows differ only in how their
     * nested grid is filled.
     */
    @ViewById(R.id.kaoshi_index_rv)
    RecyclerView recyclerView;
    /**
     * Drives both pull-to-refresh (loadType 2) and load-more (loadType 3) through the listener set
     * in setupRefresh.
     */
    @ViewById(R.id.kaoshi_index_refresh)
    MaterialRefreshLayout refreshLayout;
    /**
     * Switches between content, empty and error screens; onActivityCreated wires its retry actions
     * to the refresh layout.
     */
    @ViewById(R.id.kaoshi_index_mv)
    MultiStateView stateView;
    /**
     * Read from the arguments in onCreate; its module id is sent with every list request.
     */
    private PageModel pageModel;
    /**
     * Created once by onFirstHidden and reused; later data changes only call notifyDataSetChanged
     * on it.
     */
    private BaseAdapter adapter;

    /**
     * Single backing list shared by the outer adapter, the bind methods, openDetail and the cache;
     * positions passed around the class index into it.
     */
    private List<KaoShiIndexModel.KaoShiIndexListEntity> indexList = new ArrayList<>();

    /**
     * The PageModel is stored under the key "model", which onCreate reads back, so the fragment
     * must be created here for getArguments to hold it.
     */
    public static KaoShiIndexFragment_ newInstance(PageModel pageModel) {
        Bundle args = new Bundle();
        args.putSerializable("model", pageModel);
        KaoShiIndexFragment_ fragment = new KaoShiIndexFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Casts the serialized argument back; every later call to loadData depends on pageModel
        // being set here.
        pageModel = (PageModel) arguments.getSerializable("model");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the error and empty screens trigger a refresh through refreshLayout rather than a
        // separate reload path.
        setErrorRetryWithRefresh(refreshLayout, stateView);
        setEmptyRetryWithRefresh(refreshLayout, stateView);
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_menu_exam));
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("暂无考试");
        // Restores the list cached by an earlier refresh so rows can show before the network
        // answers; the finally block replaces a null result with an empty list so indexList is
        // never null afterwards.
        try {
            indexList = (List<KaoShiIndexModel.KaoShiIndexListEntity>) PrefsUtils.getObject(getActivity(), "kaoshi_list_v5");
        } finally {
            if (indexList == null) {
                indexList = new ArrayList<>();
            }
        }
        // Starts on the content screen even when the cache is empty; the first load result then
        // switches to empty or error as needed.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onLazyLoad() {
        // The adapter is set up before the refresh is scheduled, so cached entries are on screen
        // during the 500 ms delay.
        onFirstHidden();
        setupRefresh();
    }

    /**
     * Creates and attaches the outer adapter on the first call and only notifies it on later
     * calls, so it is safe to call after every load, including a failed parse.
     */
    private void onFirstHidden() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return indexList.size();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // Entries whose function_id is 11 carry an exam model set by handleResult;
                    // every other id carries a quiz model, so the branch must match the parse
                    // branch there.
                    if (indexList.get(position).getFunction_id() != Integer.valueOf("11").intValue()) {
                        bindCeyanItem(holder, position);
                    } else {
                        bindKaoShiItem(holder, position);
                    }
                }

                @Override
                protected int getViewType(int position) {
                    // All outer rows share one layout; the nested grid inside it is what varies
                    // between the three bind methods.
                    return R.layout.item_ceyan_index;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Row clicks open the detail page for the same indexList position.
                    openDetail(position);
                }

            });
            // Fixed size is allowed because row count changes go through notifyDataSetChanged, not
            // through item size changes.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the exam layout from the entry's parameter JSON: a positive "mode" gives the
     * grade-average grid, anything else, including a missing key, gives the per-paper grid. If the
     * parameter is not valid JSON, the exception is logged and nothing is bound, so the row's
     * views keep whatever they showed before.
     */
    private void bindKaoShiItem(final BaseViewHolder holder, final int position) {
        String tmp = indexList.get(position).getParameter();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(tmp);
            if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                bindGradeItem(holder, position);
            } else {
                bindPaperItem(holder, position);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);

        }

    }


    /**
     * Fills the header fields, then a two-column grid whose first cell is the exam title across
     * both columns and whose other cells show one grade average each. For example, three averages
     * give four cells: the title, then three half-width cells.
     */
    private void bindGradeItem(final BaseViewHolder holder, final int position) {
        final KaoShiIndexModel.KaoShiIndexListEntity entity = indexList.get(position);
        TextView userName = (TextView) holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_ceyan_index_icon);
        TextView time = (TextView) holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView type = (RoundBoundTextView) holder.getView(R.id.item_ceyan_index_type);
        final TextView buttonGrades = (TextView) holder.getView(R.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel detail = entity.getKaoshiModel();

        userName.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(userName.getContext(), entity.getTeacher_name(), entity.getSex() + "", icon, entity.getAvatar(), 14);
        time.setText(Utils.formatDateTime(entity.getCreate()));
        type.setData(detail.getType_name(), R.color.circle_point);
        buttonGrades.setText(detail.getObject().toString());
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_ceyan_index_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the title cell spans both columns; every average cell takes one column.
                if (position == 0) {
                    return 2;
                } else return 1;
            }
        });
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    ((TextView) (holder.getView(R.id.item_ceyan_item_title))).setText(HttpUtils.getAllContent(detail.getName()));
                } else {
                    // Shifts past the title cell so position 1 maps to the first entry of
                    // all_course_grade_avg_score.
                    position = position - 1;
                    TextView the_course_name = (TextView) holder.getView(R.id.item_kaoshi_item_name);
                    TextView class_avg = (TextView) holder.getView(R.id.item_kaoshi_item_middle);
                    TextView avg_score_s = (TextView) holder.getView(R.id.item_kaoshi_item_score);

                    int the_course_id = detail.getAll_course_grade_avg_score().get(position).getId();
                    String avg_score = detail.getAll_course_grade_avg_score().get(position).getScore();
                    String the_course_name_s = " ";
                    // Ids 1, 2 and 3 get fixed labels; any other id leaves the single-space
                    // default, so the cell stays blank instead of failing.
                    switch (the_course_id) {
                        case 1:
                            the_course_name_s = "文科";
                            break;
                        case 2:
                            the_course_name_s = "理科";
                            break;
                        case 3:
                            the_course_name_s = "艺体";
                            break;
                        default:
                    }
                    the_course_name.setText(the_course_name_s);
                    class_avg.setText("年级均分");
                    // An empty score shows the "-" placeholder from onSelectChanged instead of a
                    // number.
                    avg_score_s.setText(TextUtils.isEmpty(avg_score) ? " " + onSelectChanged() : " " + avg_score + "分");
                }
            }

            @Override
            public int getItemCount() {
                // One title cell plus one cell per grade average.
                return detail.getAll_course_grade_avg_score().size() + 1;
            }

            @Override
            protected int getViewType(int position) {
                if (position == 0) {
                    return R.layout.item_ceyan_index_item_head;
                } else return R.layout.item_kaoshi_index_item_content;
            }
        });
        ((BaseAdapter) recyclerView.getAdapter()).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition) {
                openDetail(position);
            }
        });
    }


    /**
     * Fills the header fields, then a grid built from the exam's papers: the title, then the
     * grade-average rows, then papers sorted by sort mode. Papers before the first one with
     * paper_mode 1 or 2 show half-width average-score cells; from that paper on, each cell spans
     * the full width and shows grade letters and head counts.
     */
    private void bindPaperItem(final BaseViewHolder holder, final int position) {
        final KaoShiIndexModel.KaoShiIndexListEntity entity = indexList.get(position);
        TextView userName = (TextView) holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_ceyan_index_icon);
        TextView timeView = (TextView) holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView typeView = (RoundBoundTextView) holder.getView(R.id.item_ceyan_index_type);
        final TextView buttonGrades = (TextView) holder.getView(R.id.item_ceyan_index_buttom_grades);
        userName.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(userName.getContext(), entity.getTeacher_name(), entity.getSex() + "", icon, entity.getAvatar(), 14);
        timeView.setText(Utils.formatDateTime(entity.getCreate()));
        typeView.setData(entity.getKaoshiModel().getType_name(), R.color.circle_point);
        buttonGrades.setText(entity.getKaoshiModel().getObject().toString());

        final IndexKaoShiDetailModel detail = entity.getKaoshiModel();
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_ceyan_index_recycler);

        // Sorts course_paper in place by ascending sort mode, so score papers come before graded
        // ones and paperStart below can be found by a single forward scan. Because the sort
        // changes the model's own list, later rebinds see the sorted order.
        Collections.sort(detail.getCourse_paper(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePapers((IndexKaoShiDetailModel.CoursePaperEntity) o1, (IndexKaoShiDetailModel.CoursePaperEntity) o2);
            }

            public int comparePapers(IndexKaoShiDetailModel.CoursePaperEntity obj1, IndexKaoShiDetailModel.CoursePaperEntity obj2) {
                if (obj1.getSortPaperMode() < obj2.getSortPaperMode()) {
                    return -1;
                } else if (obj1.getSortPaperMode() == obj2.getSortPaperMode()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        // index of the first graded paper (mode 1 or 2); papers before it are shown as score cells
        int paperStart = -10;
        // Scans for the first paper with mode 1 or 2; if there is none, paperStart becomes the
        // paper count, so every paper is shown as a score cell.
        for (int i = 0; i < detail.getCourse_paper().size(); i++) {
            int paper_mode = detail.getCourse_paper().get(i).getPaper_mode();
            if (paper_mode == 1 || paper_mode == 2) {
                paperStart = i;
                break;
            }
        }
        if (paperStart == -10) {
            paperStart = detail.getCourse_paper().size();
        }
        paperStart = paperStart != -1 ? paperStart : 0;
        // With one grade-average row g and papers of modes [0, 0, 1], paperStart is 2: position 0
        // (title) and position 1 (overall average) span two columns, positions 2 and 3 (papers 0
        // and 1) span one each, and position 4 (paper 2) spans two.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        final int finalPaperStart = paperStart;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The title, and the overall average row when there is exactly one grade average,
                // take the full width.
                if (position == 0 || (countGradeItems(detail) == 1) && position == 1) {
                    return 2;
                } else {
                    // Positions below paperStart + 1 + g are score papers shown side by side;
                    // later positions are graded papers that need the full width for their label
                    // lists.
                    if (position < finalPaperStart + 1 + countGradeItems(detail)) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        });


        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    ((TextView) (holder.getView(R.id.item_ceyan_item_title))).setText(HttpUtils.getAllContent(detail.getName()));
                } else {
                    TextView the_course_name = (TextView) holder.getView(R.id.item_kaoshi_item_name);
                    TextView class_avg = (TextView) holder.getView(R.id.item_kaoshi_item_middle);
                    TextView avg_score_s = (TextView) holder.getView(R.id.item_kaoshi_item_score);
                    // Exactly one grade average is shown as the whole-exam row, using entry 0 of
                    // all_course_grade_avg_score.
                    if (position == 1 && countGradeItems(detail) == 1) {
                        String the_course = "全科";
                        String the_course_avg = "年级均分";
                        String avg_score = detail.getAll_course_grade_avg_score().get(0).getScore();
                        String avg_score_name_s = TextUtils.isEmpty(avg_score) ? " " + onSelectChanged() : avg_score + "分";
                        avg_score_s.setText(" " + avg_score_name_s);
                        class_avg.setText(the_course_avg);
                        the_course_name.setText(the_course);
                    } else if (position < finalPaperStart + 1 + countGradeItems(detail)) {
                        // Removes the title cell and the g grade rows from the position to get the
                        // course_paper index; with g = 1, position 2 maps to paper 0.
                        int index = position - 1 - countGradeItems(detail);
                        String the_course_avg = "年级均分";
                        String the_course_name_s = detail.getCourse_paper().get(index).getName();
                        String avg_score_name_s = TextUtils.isEmpty(detail.getCourse_paper().get(index).getAvg_score()) ? " " + onSelectChanged() : " " + detail.getCourse_paper().get(index).getAvg_score() + "分";
                        class_avg.setText(the_course_avg);
                        the_course_name.setText(the_course_name_s);
                        avg_score_s.setText(avg_score_name_s);
                    } else {
                        int index = position - 1 - countGradeItems(detail);
                        String the_course_name_s = detail.getCourse_paper().get(index).getName();
                        // paper_mode 1 gets a two-level result label; any other graded mode gets
                        // the four-letter label.
                        String the_course_avg_s = detail.getCourse_paper().get(index).getPaper_mode() == 1 ? "合格/不合格" : "A/B/C/D";
                        String structureCount_s = " " + onSelectChanged();
                        // A graded paper with no takers shows the mode label and the "-"
                        // placeholder instead of counts.
                        if (detail.getCourse_paper().get(index).getTotal_num() == 0) {
                            the_course_name.setText(the_course_name_s);
                            class_avg.setText(the_course_avg_s);
                            avg_score_s.setText(structureCount_s);
                        } else {
                            StringBuilder scores_str = new StringBuilder(" ");
                            StringBuilder numbers_str = new StringBuilder(" ");
                            // Builds matching lists of upper-cased grade names and head counts,
                            // each followed by a slash. With describe entries (a, 3) and (b, 5),
                            // this gives " A/B/" and " 3/5/"; the trailing slash is cut below.
                            for (int i = 0; i < detail.getCourse_paper().get(index).getDescribe().size(); i++) {
                                scores_str.append(detail.getCourse_paper().get(index).getDescribe().get(i).getName().toUpperCase() + "/");
                                numbers_str.append(detail.getCourse_paper().get(index).getDescribe().get(i).getNum() + "/");
                            }
                            // substring drops the last character, which is the trailing slash
                            // added in the loop.
                            String scores_str_name = scores_str.toString().substring(0, scores_str.length() - 1);
                            String numbers_str_name = numbers_str.toString().substring(0, numbers_str.length() - 1);
                            structureCount_s = numbers_str_name + "(人)";
                            the_course_name.setText(the_course_name_s);
                            class_avg.setText(scores_str_name);
                            avg_score_s.setText(structureCount_s);
                        }
                    }
                }
            }

            @Override
            public int getItemCount() {
                // One title cell, one cell per grade average and one cell per paper, matching the
                // index mapping used in bindItem.
                return detail.getAll_course_grade_avg_score().size() + detail.getCourse_paper().size() + 1;
            }

            @Override
            protected int getViewType(int position) {
                if (position == 0) {
                    return R.layout.item_ceyan_index_item_head;
                } else {
                    return R.layout.item_kaoshi_index_item_content;
                }
            }
        });

        ((BaseAdapter) recyclerView.getAdapter()).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int childPosition) {
                openDetail(position);
            }
        });

    }

    /**
     * Number of grade-average rows placed between the title and the papers; the span lookup and
     * the paper index mapping both subtract this count.
     */
    private int countGradeItems(IndexKaoShiDetailModel detail) {
        return detail.getAll_course_grade_avg_score().size();

    }

    /**
     * Parses the entry's detail as JSON before starting the detail activity with the entry's url;
     * if the detail is not valid JSON, the exception is logged and no screen opens.
     */
    private void openDetail(int position) {
        try {
            JSONObject jsonObject = new JSONObject(indexList.get(position).getDetail());
            StringBuffer content = new StringBuffer();
            KaoShiDetailActivity_.intent(getActivity()).extra("url", indexList.get(position).getUrl()).start();
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fills the header fields, then a nested grid of class results. Quizzes with paper_mode 0 use
     * two columns showing each class's average score; any other mode uses one column, where each
     * class shows its grade letters and head counts.
     */
    private void bindCeyanItem(final BaseViewHolder holder, final int position) {
        final KaoShiIndexModel.KaoShiIndexListEntity entity = indexList.get(position);
        TextView userName = (TextView) holder.getView(R.id.item_ceyan_index_name);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_ceyan_index_icon);
        TextView time = (TextView) holder.getView(R.id.item_ceyan_index_time);
        RoundBoundTextView type = (RoundBoundTextView) holder.getView(R.id.item_ceyan_index_type);
        TextView buttonGrades = (TextView) holder.getView(R.id.item_ceyan_index_buttom_grades);
        userName.setText(entity.getTeacher_name());
        Utils.loadAvatarWithSize(userName.getContext(), entity.getTeacher_name(), entity.getSex() + "", icon, entity.getAvatar(), 14);
        time.setText(Utils.formatDateTime(entity.getCreate()));
        type.setData(entity.getCeyanModel().getType_name(), R.color.circle_point);
        buttonGrades.setText(entity.getCeyanModel().getObject().toString());

        final IndexCeYanDetailModel ceyanModel = entity.getCeyanModel();
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_ceyan_index_recycler);
        final int paperMode = ceyanModel.getPaper_mode();
        // A single-column grid is used when results are grade lists, because those labels are too
        // long for half-width cells.
        int spanCount = paperMode == 0 ? 2 : 1;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // In two-column mode only the title spans both columns; in one-column mode every
                // cell spans its single column.
                if (paperMode == 0) {
                    if (position == 0) {
                        return 2;
                    } else return 1;
                } else return 1;

            }
        });
        layoutManager.setAutoMeasureEnabled(true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    ((TextView) holder.getView(R.id.item_ceyan_item_title)).setText(HttpUtils.getAllContent(ceyanModel.getName()));
                } else {
                    // Shifts past the title cell so position 1 maps to the first class in
                    // getClassX.
                    position = position - 1;
                    if (paperMode == 0) {
                        TextView avg_score_s = (TextView) holder.getView(R.id.item_ceyan_item_score);
                        TextView class_avg_tv = (TextView) holder.getView(R.id.item_ceyan_item_name);
                        // A class with no average gets the "-" placeholder; otherwise the score is
                        // shown with a unit suffix.
                        if (TextUtils.isEmpty(ceyanModel.getClassX().get(position).getClass_avg_score())) {
                            avg_score_s.setText(" " + onSelectChanged());
                        } else
                            avg_score_s.setText(" " + ceyanModel.getClassX().get(position).getClass_avg_score()
                                    + "分");
                        class_avg_tv.setText(ceyanModel.getClassX().get(position).getName() + "均分");
                    } else {
                        TextView avg_score_s = (TextView) holder.getView(R.id.item_ceyan_item_score);
                        TextView class_avg_tv = (TextView) holder.getView(R.id.item_ceyan_item_name);
                        String the_course_name = ceyanModel.getClassX().get(position).getName();
                        // paper_mode 1 gets the two-level label and any other non-zero mode gets
                        // the four-letter label, matching bindPaperItem.
                        String the_course_avg = paperMode == 1 ? "合格/不合格" : "A/B/C/D";
                        String structureCount_s = " " + onSelectChanged();
                        // No takers: the class name is followed directly by the mode label, and
                        // the count shows the placeholder.
                        if (ceyanModel.getClassX().get(position).getTotal_number() == 0) {
                            class_avg_tv.setText(the_course_name);
                            class_avg_tv.append(the_course_avg);
                            avg_score_s.setText(structureCount_s);
                        } else {
                            // The grade list has no leading space here, unlike the count list and
                            // the one in bindPaperItem; with entries (a, 3) and (b, 5), it gives
                            // "A/B" beside " 3/5(人)".
                            StringBuilder scores_str = new StringBuilder("");
                            StringBuilder numbers_str = new StringBuilder(" ");
                            for (int i = 0; i < ceyanModel.getClassX().get(position).getDescribe().size(); i++) {
                                scores_str.append(ceyanModel.getClassX().get(position).getDescribe().get(i).getName().toUpperCase() + "/");
                                numbers_str.append(ceyanModel.getClassX().get(position).getDescribe().get(i).getNum() + "/");
                            }
                            String scores_str_name = scores_str.toString().substring(0, scores_str.length() - 1);
                            String numbers_str_name = numbers_str.toString().substring(0, numbers_str.length() - 1);
                            structureCount_s = numbers_str_name + "(人)";
                            class_avg_tv.setText(the_course_name);
                            class_avg_tv.append(scores_str_name);
                            avg_score_s.setText(structureCount_s);
                        }

                    }

                }
            }

            @Override
            public int getItemCount() {
                // A missing model or class list yields 0 classes, so only the title cell is shown.
                return countClassItems(ceyanModel) + 1;
            }

            @Override
            protected int getViewType(int position) {
                if (position == 0) {
                    return R.layout.item_ceyan_index_item_head;
                } else {
                    return R.layout.item_ceyan_item_content;
                }
            }
        });
    }

    /**
     * Null-safe class count used for the nested item count.
     */
    private int countClassItems(IndexCeYanDetailModel ceyanModel) {
        return ceyanModel != null && ceyanModel.getClassX() != null ? ceyanModel.getClassX().size() : 0;
    }

    private void setupRefresh() {
        // Auto-refresh is posted 500 ms later, so the listener registered below is already in
        // place when it fires.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500L);
        // Load-more starts enabled; onAfter and onNoData turn it off once the server reports no
        // further pages.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Type 2 is a full reload from the first page; type 3 in the next callback
                // requests the page after lastId.
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(3);
            }
        });
    }

    /**
     * Paging cursor: 0 requests the first page, the server's last_id moves it forward, and -1 (set
     * in onNoData) marks the end and disables load-more.
     */
    private int lastId;

    public void loadData(final int loadType) {
        // Any type other than 3 restarts paging from the beginning.
        if (loadType != 3) {
            lastId = 0;
        }
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "15/", "pm_new/list_app_v5_1").with(this)
                .addHeader("k12av", "1.1")
                .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                .notConvert(false)
                .addParams("last_id", String.valueOf(lastId))
                .build()
                .execute(new NormalCallBack<BaseModel<KaoShiIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KaoShiIndexModel> response) {
                        handleResult(response);
                    }

                    // Caches the list only after a full refresh that left it non-empty, stops the
                    // matching refresh animation, and enables load-more unless lastId is -1.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (loadType != 3) {
                            if (indexList != null && indexList.size() > 0) {
                                PrefsUtils.putObject(getActivity(), "kaoshi_list_v5", indexList);
                            }
                        }
                        if (loadType == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }

                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed full refresh empties the list and shows the error screen; a
                        // failed load-more keeps the rows already shown and only reports the
                        // server message.
                        if (loadType != 3) {
                            if (indexList != null) {
                                indexList.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.ERROR);

                        } else {
                            showSnackbar(recyclerView, ret.getMsg());
                        }
                    }


                    // A full refresh clears indexList before appending, while load-more appends to
                    // it. Entries with an empty detail are removed, and i is stepped back so the
                    // entry shifted into that slot is checked too. If parsing throws partway, the
                    // exception is logged and nothing from this page is appended or moves lastId,
                    // but the adapter is still refreshed.
                    public void handleResult(BaseModel<KaoShiIndexModel> response) {
                        if (loadType != 3) {
                            indexList.clear();
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        try {
                            for (int i = 0; i < response.getData().getList().size(); i++) {
                                if (TextUtils.isEmpty(response.getData().getList().get(i).getDetail())) {
                                    response.getData().getList().remove(i);
                                    i--;
                                } else {
                                    // Entries with function_id 11 get an exam model and all others
                                    // a quiz model, matching the check in the outer bindItem.
                                    if (response.getData().getList().get(i).getFunction_id() == Integer.valueOf("11").intValue()) {
                                        String tmp = response.getData().getList().get(i).getParameter();
                                        JSONObject jsonObject = new JSONObject(tmp);
                                        if (jsonObject.has("mode") && jsonObject.getInt("mode") > 0) {
                                            response.getData().getList().get(i).setKaoshiModel(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                        } else
                                            response.getData().getList().get(i).setKaoshiModel(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                    } else
                                        response.getData().getList().get(i).setCeyanModel(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), IndexCeYanDetailModel.class));
                                }
                            }
                            indexList.addAll(response.getData().getList());

                            // Stores the server cursor for the next load-more request.
                            lastId = response.getData().getLast_id();
                            onFirstHidden();
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            onFirstHidden();
                        }

                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        // No data ends paging. On a full refresh this also clears the list and
                        // shows the empty screen; on load-more, the existing rows are kept and
                        // only redrawn.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        if (loadType != 3) {
                            if (indexList != null) {
                                indexList.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void onLazyResume() {
    }

    @Override
    protected void onLazyPause() {
    }

    /**
     * Placeholder text shown wherever a score or count is missing.
     */
    static public String onSelectChanged() {
        return "-";
    }
}
