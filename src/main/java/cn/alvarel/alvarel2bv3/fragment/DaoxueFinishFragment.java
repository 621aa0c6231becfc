/*
 * Shows per-question answer statistics for one course and class. On activity creation it reads the
 * ids from its arguments, requests the number statistics and switches a MultiStateView between
 * loading, content, empty and error. On success the response list replaces items, and a vertical
 * list is built whose first row is a header and each later row is one question: class and grade
 * correct percentages plus a two-column grid of option counts. The outer adapter and every nested
 * option adapter read the shared items field, so a reload rebinds all rows against the new list.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueStatisticsNumberModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_daoxue_finish)
public class DaoxueFinishFragment extends BaseFragment {
    /**
     * Filled from the arguments in onActivityCreated and sent unchanged as request parameters;
     * this one goes out as curricula_id.
     */
    private String courseId;
    private String classId;
    private String isToa;
    @ViewById(R.id.daoxue_finish_mv)
    MultiStateView statusView;
    @ViewById(R.id.daoxue_finish_rv)
    RecyclerView recyclerView;
    /**
     * Replaced wholesale by each successful response; row i of the outer list maps to index i - 1
     * here.
     */
    private List<DaoxueStatisticsNumberModel.ListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Class count first, grade count in parentheses, e.g. 24 and 120 give "24人(120人)"; %s accepts
     * whatever type the getters return.
     */
    private String countFormat = "%1$s人(%2$s人)";

    public static DaoxueFinishFragment newInstance(String courseId, String classId, String isToa) {
        // The underscore subclass is the one AndroidAnnotations fills, binding the @ViewById
        // views; a plain DaoxueFinishFragment would leave statusView and recyclerView null.
        DaoxueFinishFragment fragment = new DaoxueFinishFragment_();
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("class_id", classId);
        args.putString("is_toa", isToa);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on the Bundle set in newInstance; a fragment created any other way has no
        // arguments here.
        Bundle arguments = getArguments();
        courseId = arguments.getString("course_id");
        classId = arguments.getString("class_id");
        isToa = arguments.getString("is_toa");
        // The spinner stays until one of the three callbacks in loadStatistics replaces it.
        statusView.setViewState(MultiStateView.ViewState.LOADING);
        loadStatistics();
    }

    private void showEmpty() {
        statusView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty layout belongs to the state view, so its children are looked up each time the
        // empty state is shown.
        LinearLayout empty_root_layout = (LinearLayout) statusView.findViewById(R.id.empty_root_layout);
        TextView empty_text = (TextView) statusView.findViewById(R.id.empty_text);
        empty_text.setText("暂无数据,点击重新加载");
        empty_root_layout.setClickable(true);
        // Each call installs a fresh listener over the previous one; a tap shows loading again and
        // repeats the same request.
        empty_root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setViewState(MultiStateView.ViewState.LOADING);
                loadStatistics();
            }
        });
    }

    private void loadStatistics() {
        // Every parameter comes from the fields set in onActivityCreated, so this must not run
        // before them.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "guiding_new/guiding/statistics/number", "guiding_new/guiding/statistics/number")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("class_id", classId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueStatisticsNumberModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueStatisticsNumberModel> response) {
                        statusView.setViewState(MultiStateView.ViewState.CONTENT);
                        // The new list object becomes the shared source; updateAdapter either
                        // builds the adapter once or just notifies it.
                        items = response.getData().getList();
                        updateAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret returnInfo) {
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret returnInfo) {
                        // Unlike the empty state, the error state gets no retry listener here.
                        statusView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                });
    }

    /**
     * The first call creates the adapter and layout manager; later calls only refresh, since the
     * anonymous adapter reads items at bind time.
     */
    void updateAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    DecimalFormat df;
                    // Position 0 is the header row from item_daoxue_unfinish and binds nothing;
                    // positions 1 to n show items.get(position - 1).
                    switch (position) {
                        case 0:
                            break;
                        default:
                            TextView numberTextView = (TextView) holder.getView(R.id.quetion_number_tv);
                            TextView classPercentTV = (TextView) holder.getView(R.id.class_right_pecent_tv);
                            TextView gradePercentTV = (TextView) holder.getView(R.id.grade_right_pecent_tv);
                            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.daoxue_right_rv);
                            GridLayoutManager gridLayoutManager;
                            // Each bind gives the row's nested list a new two-column grid manager
                            // and a new option adapter for its question.
                            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                            gridLayoutManager.setAutoMeasureEnabled(true);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(gridLayoutManager);
                            // With no option data, two synthetic rows are added to the model
                            // itself, so a later rebind finds a non-empty list and adds nothing
                            // twice.
                            if (items.get(position - 1).getSelect() == null || items.get(position - 1).getSelect().size() == 0) {
                                if (items.get(position - 1).getSelect() == null) {
                                    items.get(position - 1).setSelect(new ArrayList<DaoxueStatisticsNumberModel.ListEntity.SelectEntity>());
                                }
                                // Correct row: the right counts, with is_right 0 so it is drawn in
                                // the grey style.
                                items.get(position - 1).getSelect().add(0,
                                        new DaoxueStatisticsNumberModel.ListEntity.SelectEntity(
                                                "答对", items.get(position - 1).getClass_right_count(),
                                                items.get(position - 1).getGrade_right_count(), 0));
                                // Wrong row is use minus right: class_use 30 and class_right 24
                                // give 6; the grade figures follow the same rule.
                                items.get(position - 1).getSelect().add(1,
                                        new DaoxueStatisticsNumberModel.ListEntity.SelectEntity(
                                                "答错", items.get(position - 1).getClass_use_count() - items.get(position - 1).getClass_right_count(),
                                                (items.get(position - 1).getGrade_use_count()) - items.get(position - 1).getGrade_right_count(),
                                                0));
                            }
                            QuestionOptionAdapter adapter1 = new QuestionOptionAdapter(position - 1);
                            recyclerView.setAdapter(adapter1);

                            // The header takes position 0, so position 1 is labelled "1.",
                            // matching the 1-based question number.
                            numberTextView.setText(position + ".");
                            // "##.0" always prints one decimal: 24 * 100.0 / 30 gives "80.0", 1 *
                            // 100.0 / 3 gives "33.3".
                            df = new DecimalFormat("##.0");
                            // A zero count skips the division, which avoids dividing by zero and
                            // the ".0" that the pattern would print for 0.
                            if (items.get(position - 1).getClass_right_count() == 0
                                    || items.get(position - 1).getClass_use_count() == 0) {
                                classPercentTV.setText("0%");
                            } else {
                                classPercentTV.setText(df.format(
                                        items.get(position - 1).getClass_right_count() * 100.0 /
                                                items.get(position - 1).getClass_use_count()) + "%");
                            }
                            // Same rule for the grade: right 0 or use 0 shows "0%", otherwise
                            // right * 100.0 / use.
                            if (items.get(position - 1).getGrade_right_count() == 0
                                    || items.get(position - 1).getGrade_use_count() == 0) {
                                gradePercentTV.setText("0%");
                            } else {
                                gradePercentTV.setText(df.format(
                                        items.get(position - 1).getGrade_right_count() * 100.0 /
                                                items.get(position - 1).getGrade_use_count()) + "%");
                            }
                            break;

                    }
                }

                @Override
                public int getItemCount() {
                    // One extra row for the header; an empty list still shows the header alone.
                    return items.size() + 1;
                }

                @Override
                protected int getViewType(int position) {
                    // The layout id doubles as view type; positions 1 and above share the question
                    // layout.
                    switch (position) {
                        case 0:
                            return R.layout.item_daoxue_unfinish;
                        case 1:
                            return R.layout.item_statistics_by_number;
                        default:
                            return R.layout.item_statistics_by_number;
                    }
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Enough on reload because getItemCount and bindItem read the items field, which
            // onSuccess has already replaced.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists one question's options; it indexes the shared items at bind time instead of holding
     * its own copy.
     */
    private class QuestionOptionAdapter extends BaseAdapter {

        /**
         * Zero-based index into items, i.e. the outer row position minus one.
         */
        private int questionIndex;

        public QuestionOptionAdapter(int questionIndex) {
            this.questionIndex = questionIndex;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            TextView optionTV = (TextView) holder.getView(R.id.item_option_tv);
            LinearLayout itemOLayout = (LinearLayout) holder.getView(R.id.item_statistics_by_number_rv_lt);
            TextView rightOState = (TextView) holder.getView(R.id.item_renshu);
            // The entry at the same position supplies the option text, colours and counts.
            optionTV.setText(items.get(questionIndex).getSelect().get(position).getOption());
            // is_right 0 gives grey background and text; any other value gives the green style.
            if (items.get(questionIndex).getSelect().get(position).getIs_right() == 0) {
                itemOLayout.setBackgroundColor(getResources().getColor(R.color._ededed));
                optionTV.setTextColor(getResources().getColor(R.color._626262));
                rightOState.setTextColor(getResources().getColor(R.color._626262));
            } else {
                itemOLayout.setBackgroundColor(getResources().getColor(R.color._d6f6d7));
                optionTV.setTextColor(getResources().getColor(R.color._53d548));
                rightOState.setTextColor(getResources().getColor(R.color._53d548));
            }
            // The class count goes before the parentheses and the grade count inside them.
            rightOState.setText(String.format(countFormat,
                    items.get(questionIndex).getSelect().get(position).getClass_count(),
                    items.get(questionIndex).getSelect().get(position).getGrade_count()));
        }

        @Override
        public int getItemCount() {
            // Falls back to 2, the number of synthetic correct and wrong rows, when the question
            // has no option list.
            if (items.get(questionIndex).getSelect() == null || items.get(questionIndex).getSelect().size() == 0) {
                return 2;
            } else {
                return items.get(questionIndex).getSelect().size();
            }
        }

        @Override
        protected int getViewType(int position) {
            return R.layout.item_statistics_number;
        }
    }
}
