/*
 * Shows per-student results for one exercise as a sortable list. After the views are bound,
 * setupViews reads type_id and content_id from the arguments, starts the request in loadData and
 * wires the three header selectors. A successful response goes through handleData into
 * bindStudents, which keeps attending students, turns their score or right-count values into
 * display text and sorts them by sequence number. sortStudents reorders the shared students list
 * in place and calls refreshList, which builds the adapter once and afterwards only notifies it.
 * The header callbacks share the sortColumn and ascending fields so that repeated taps on one
 * header flip the sort direction.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KeTangFenXiStuAnswerActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SPStudentModel;
import cn.alvarel.alvarel2bv3.response.StuWebModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.SortSelectorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The layout is inflated through the annotation; statData's score_mode picks score columns when it
 * equals 1 and right-count columns for any other value, and that choice is made again when
 * building rows, when sorting and when binding items.
 */
@EFragment(R.layout.fragment_ketangfenxi_stu_tongji_layout)
public class KeTangFenXiStuTongjiFragment extends Fragment {

    /**
     * Header for the sequence-and-name column; tapping it sorts by sequence number.
     */
    @ViewById(R.id.tv_number)
    SortSelectorView sequenceSorter;

    /**
     * Header for the second column, titled for score or right count depending on score_mode.
     */
    @ViewById(R.id.tv_correct_number)
    SortSelectorView rightNumSorter;

    /**
     * Header for the rate column, titled for score rate or right rate depending on score_mode.
     */
    @ViewById(R.id.tv_correct_rate)
    SortSelectorView rightRateSorter;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewById(R.id.ll_recycler)
    LinearLayout recyclerContainer;

    /**
     * Loading indicator, hidden once the request reports success, failure or no data.
     */
    @ViewById(R.id.load_data)
    View loadDataView;

    /**
     * Shown in place of recyclerContainer on failure, on no data, or when no attending student is
     * left.
     */
    @ViewById(R.id.empty_data)
    View emptyDataView;

    /**
     * Last response payload; sortStudents and the adapter read its score_mode again, so both rely
     * on handleData having stored it first.
     */
    private StuWebModel statData;
    /**
     * Request parameters taken from the arguments; both are also passed on to the answer screen
     * when a row is tapped.
     */
    private int typeId;
    private int contentId;
    /**
     * Created on the first refreshList call that has rows, then reused.
     */
    private BaseAdapter adapter;

    /**
     * Sort state shared by the three header callbacks: sortColumn is 0 for sequence, 2 for the
     * second column and 3 for the rate column, while sortStudents itself uses 1 for sequence;
     * ascending is the direction last applied to that column.
     */
    private boolean ascending = true;
    private int sortColumn = 0;
    /**
     * Rows in display order; bindStudents clears and refills it and sortStudents sorts it in
     * place, so adapter positions index this same list.
     */
    private List<SPStudentModel> students = new ArrayList();

    public static KeTangFenXiStuTongjiFragment newInstance(int typeId, int contentId) {
        Bundle args = new Bundle();
        KeTangFenXiStuTongjiFragment_ fragment = new KeTangFenXiStuTongjiFragment_();
        args.putInt("type_id", typeId);
        args.putInt("content_id", contentId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after view injection, so the selectors exist before their callbacks are set; loadData
     * returns at once and the data arrives later on its callback.
     */
    @AfterViews
    void setupViews() {
        typeId = getArguments().getInt("type_id");
        contentId = getArguments().getInt("content_id");
        loadData();

        // If sequence is already the active column, each tap flips the direction; otherwise it
        // becomes active in ascending order. E.g. after sorting by rate, one tap gives ascending
        // sequence and a second tap gives descending.
        sequenceSorter.setOnTouchCallback(new SortSelectorView.OnTouchCallback() {

            @Override
            public void onTouched() {
                // Set the other two headers to state -1 so only the tapped header keeps its own
                // indicator.
                rightNumSorter.setSquareState(-1);

                rightRateSorter.setSquareState(-1);

                if (sortColumn == 0) {
                    if (ascending) {
                        ascending = false;
                        sortStudents(-1, 1);
                    } else {
                        ascending = true;
                        sortStudents(1, 1);
                    }
                } else {
                    sortColumn = 0;
                    ascending = true;
                    sortStudents(1, 1);
                }

            }
        });

        // Same toggle rule as the sequence header, using sortColumn 2 and sortStudents column 2,
        // which sorts by score or by right count depending on score_mode.
        rightNumSorter.setOnTouchCallback(new SortSelectorView.OnTouchCallback() {
            @Override
            public void onTouched() {
                rightRateSorter.setSquareState(-1);
                sequenceSorter.setSquareState(-1);
                if (sortColumn == 2) {
                    if (ascending) {
                        ascending = false;
                        sortStudents(-1, 2);
                    } else {
                        ascending = true;
                        sortStudents(1, 2);
                    }
                } else {
                    sortColumn = 2;
                    ascending = true;
                    sortStudents(1, 2);
                }
            }
        });

        // Same toggle rule again for the rate column, using sortColumn 3 and sortStudents column
        // 3.
        rightRateSorter.setOnTouchCallback(new SortSelectorView.OnTouchCallback() {
            @Override
            public void onTouched() {
                rightNumSorter.setSquareState(-1);
                sequenceSorter.setSquareState(-1);
                if (sortColumn == 3) {
                    if (ascending) {
                        ascending = false;
                        sortStudents(-1, 3);
                    } else {
                        ascending = true;
                        sortStudents(1, 3);
                    }
                } else {
                    sortColumn = 3;
                    ascending = true;
                    sortStudents(1, 3);
                }
            }
        });
    }

    /**
     * Sends type_id and content_id as strings to the exercise statistics route; the callback
     * either builds rows from the payload or hides the list and shows the empty view.
     */
    private void loadData() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "", "lesson_record/exercise_student_statistics")
                .addHeader("k12av", "1.1")
                .addParams("type_id", typeId + "").addParams("content_id", contentId + "")
                .build().execute(new NormalCallBack<BaseModel<StuWebModel>>() {
            @Override
            public void onSuccess(BaseModel<StuWebModel> data) {
               handleData(data);
            }

            @Override
            public void onFail(ws_ret retMessage) {
                // Leaves the screen untouched when the views are not bound and loadDataView is
                // still null.
                if (loadDataView == null) return;
                loadDataView.setVisibility(View.GONE);
                recyclerContainer.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
            }


            // Stores the payload and builds the rows. Any exception, for example from a null
            // payload reaching bindStudents, is caught and printed; loadDataView then stays
            // visible, because hiding it comes after bindStudents.
            public void handleData(BaseModel<StuWebModel> model) {
                try {
                    statData = model.getData();
                    bindStudents();
                    loadDataView.setVisibility(View.GONE);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            // No data is shown the same way as a failure: the loader and list are hidden and the
            // empty view appears.
            @Override
            public void onNoData(ws_ret retMessage) {
                if (loadDataView == null) return;
                loadDataView.setVisibility(View.GONE);
                recyclerContainer.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds students from statData. Header titles follow score_mode, only entries whose attend
     * equals 1 become rows, and the list ends sorted by ascending sequence number, with the
     * sequence header in state 0 and the others in state -1.
     */
    private void bindStudents() {
        students.clear();
            sequenceSorter.setmTitleText("学号");
            if (statData.getScore_mode() == 1) {
                rightNumSorter.setmTitleText("得分");
                rightRateSorter.setmTitleText("得分率");
            } else {
                rightNumSorter.setmTitleText("正确题数");
                rightRateSorter.setmTitleText("正确率");
        }
        // Entries whose attend is not 1 are skipped, so they are neither shown nor sorted.
        for (int i = 0; i < statData.getList().size(); i++) {
            if (statData.getList().get(i).getAttend() == 1) {
                SPStudentModel student = new SPStudentModel();
                student.setSequence_no(statData.getList().get(i).getSequence_no());
                student.setStudentName(statData.getList().get(i).getName());
                student.setStudent_id(statData.getList().get(i).getStudent_id());
                if (statData.getScore_mode() == 1) {
                    double score = statData.getList().get(i).getScore();
                    double fullScore = statData.getList().get(i).getFull_score();
                    // A full score of 0 would make the rate a division by zero, so it is fixed at
                    // 0% and the raw score is still shown.
                    if (fullScore == 0) {
                        student.setStudent_scores(statData.getList().get(i).getScore() + "");
                        student.setStudent_scorerate("0%");
                    } else {
                        student.setStudent_scores(statData.getList().get(i).getScore() + "");
                        // Rounded to one decimal with Locale.US so the separator is '.', which the
                        // substring below and Double.parseDouble in the comparators depend on.
                        // E.g. 7 of 8 gives 87.5, shown as '87.5%'.
                        String scoreRate = String.format(Locale.US, "%.1f", score / fullScore * 100);
                        // "%.1f" always leaves exactly one digit after the point, so a trailing 0
                        // means a whole number and it is cut together with the point: 3 of 4 gives
                        // '75.0', shown as '75%'; 10 of 10 gives '100.0', shown as '100%'.
                        if (scoreRate.endsWith("0")) {
                            scoreRate = scoreRate.substring(0, scoreRate.indexOf(".")) + "%";
                            student.setStudent_scorerate(scoreRate);
                        } else {
                            student.setStudent_scorerate(scoreRate + "%");
                        }
                    }

                } else {
                    double result = statData.getList().get(i).getRight_num();
                    // Zero total questions would divide by zero, so the rate is fixed at 0% while
                    // the right count is still shown.
                    if (statData.getList().get(i).getTotal_num() == 0) {
                        student.setRightNum(statData.getList().get(i).getRight_num() + "");
                        student.setRightRate("0%");
                    } else {
                        // result is a double, so this is floating-point division; e.g. 2 right of
                        // 3 gives 66.666…, formatted below as '66.7%'.
                        double rightRate = result / statData.getList().get(i).getTotal_num() * 100;
                        student.setRightNum(statData.getList().get(i).getRight_num() + "");
                        String rightRateStr = String.format(Locale.US, "%.1f", rightRate);
                        if (rightRateStr.endsWith("0")) {
                            rightRateStr = rightRateStr.substring(0, rightRateStr.indexOf(".")) + "%";
                            student.setRightRate(rightRateStr);
                        } else {
                            student.setRightRate(rightRateStr + "%");
                        }

                    }
                }
                students.add(student);
            }
        }


        // Header states are set to match the ascending sequence order applied next. The explicit
        // refreshList after the sort still matters when students is empty, because sortStudents
        // then returns early without refreshing.
        sequenceSorter.setSquareState(0);
        rightNumSorter.setSquareState(-1);
        rightRateSorter.setSquareState(-1);
        sortStudents(1, 1);
        refreshList();
    }

    /**
     * Switches between the list and the empty view, then creates the adapter on the first call or
     * notifies it on later calls.
     */
    private void refreshList() {
        if (students.size() == 0) {
            recyclerContainer.setVisibility(View.GONE);
            emptyDataView.setVisibility(View.VISIBLE);
            return;
        } else {
            recyclerContainer.setVisibility(View.VISIBLE);
            emptyDataView.setVisibility(View.GONE);
        }

        // The adapter reads students and statData directly instead of holding a copy, so a notify
        // after an in-place sort is enough to show the new order.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public void bindItem(BaseViewHolder holder, int position) {
                    // Marks holders as not recyclable, so RecyclerView does not reuse their views
                    // for other positions.
                    holder.setIsRecyclable(false);
                    TextView Tv_number = (TextView) holder.getView(R.id.tv_number);
                    TextView Tv_correct_number = (TextView) holder.getView(R.id.tv_correct_number);
                    TextView Tv_correct_rate = (TextView) holder.getView(R.id.tv_correct_rate);
                    // First column shows the sequence number, a space, then the student's name.
                    Tv_number.setText((students.get(position).getSequence_no() + " " + students.get(position).getStudentName()));
                    // Chooses the same pair of fields that bindStudents filled for this
                    // score_mode; the other pair was never set.
                    if (statData.getScore_mode() == 1) {
                        Tv_correct_number.setText(students.get(position).getStudent_scores());
                        Tv_correct_rate.setText(students.get(position).getStudent_scorerate());
                    } else {
                        Tv_correct_number.setText(students.get(position).getRightNum());
                        Tv_correct_rate.setText(students.get(position).getRightRate());
                    }

                }

                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                public int getViewType(int position) {
                    // Every position uses the same row layout.
                    return R.layout.teach_item_student_analysis;
                }
            };
            // Position refers to the current sorted order, so the student passed on is the one
            // shown in the tapped row at that moment.
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    KeTangFenXiStuAnswerActivity_.intentBuilder(getActivity())
                            .extra("title", students.get(position).getStudentName())
                            .extra("type_id", typeId)
                            .extra("content_id", contentId)
                            .extra("student_id", students.get(position).getStudent_id())
                            .start();
                }
            });
            // Vertical list, set up once together with the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    // method: 1 ascending, -1 descending; col: 1 sequence number, 2 score or right count, 3 rate
    public void sortStudents(int method, int col) {
        // Returns without sorting or refreshing when there are no rows. Otherwise picks one
        // comparator from method, col and, for columns 2 and 3, score_mode, then sorts in place
        // and refreshes. A method or col outside the listed values leaves the order unchanged but
        // still refreshes.
        if (this.students == null || this.students.size() == 0) {
            return;
        }

        // Collections.sort is stable, so rows that compare equal keep their earlier relative
        // order.
        if (method == 1) {// ASCENDING SORT
            if (col == 1) {
                // Column 1 is sorted by sequence number.
                Collections.sort(students, new SequenceNoAscComparator());
            } else if (col == 2) {
                // Column 2 is sorted by score text in score mode and by right count otherwise.
                if (statData.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreAscComparator());
                } else {
                    Collections.sort(students, new RightNumAscComparator());
                }

            } else if (col == 3) {
                if (statData.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreRateAscComparator());
                } else {
                    Collections.sort(students, new RightRateAscComparator());
                }

            }
        } else if (method == -1) {// DESC SORT
            if (col == 1) {
                Collections.sort(students, new SequenceNoDescComparator());
            } else if (col == 2) {
                if (statData.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreDescComparator());
                } else {
                    Collections.sort(students, new RightNumDescComparator());
                }
            } else if (col == 3) {
                if (statData.getScore_mode() == 1) {
                    Collections.sort(students, new ScoreRateDescComparator());
                } else {
                    Collections.sort(students, new RightRateDescComparator());
                }
            }
        }
        refreshList();
    }

    /**
     * Compares sequence numbers as integers after removing any '%'. An empty value counts as -1
     * and sorts first; any other value must parse with Integer.parseInt. As a static class it
     * holds no reference to the fragment.
     */
    public static class SequenceNoAscComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            // Comparing numbers rather than text matters: '3' against '12' gives 3 < 12 and
            // returns -1, while a text comparison would put '12' first.
            String s1 = TextUtils.isEmpty(student1.getSequence_no()) ? "-1" : student1.getSequence_no().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getSequence_no()) ? "-1" : student2.getSequence_no().replace("%", "");

            if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                return 1;
            } else if (Integer.parseInt(s1) == Integer.parseInt(s2)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Compares score text such as '7.0' as doubles after removing any '%'; an empty score counts
     * as -1 and sorts first.
     */
    private class ScoreAscComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getStudent_scores()) ? "-1" : student1.getStudent_scores().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getStudent_scores()) ? "-1" : student2.getStudent_scores().replace("%", "");

            if (Double.parseDouble(s1) > Double.parseDouble(s2)) {
                return 1;
            } else if (Double.parseDouble(s1) == Double.parseDouble(s2)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Parses with Integer.parseInt, so the right-count text stored by bindStudents has to be
     * whole-number text such as '5'; empty counts as -1.
     */
    private class RightNumAscComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getRightNum()) ? "-1" : student1.getRightNum().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getRightNum()) ? "-1" : student2.getRightNum().replace("%", "");

            if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                return 1;
            } else if (Integer.parseInt(s1) == Integer.parseInt(s2)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Strips the '%' added in bindStudents, so '87.5%' compares as 87.5 and '75%' as 75; empty
     * counts as -1.
     */
    private class RightRateAscComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getRightRate()) ? "-1" : student1.getRightRate().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getRightRate()) ? "-1" : student2.getRightRate().replace("%", "");

            if (Double.parseDouble(s1) > Double.parseDouble(s2)) {
                return 1;
            } else if (Double.parseDouble(s1) == Double.parseDouble(s2)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Same as the right-rate comparison but on the score-rate text, e.g. '66.7%' compares as 66.7.
     */
    private class ScoreRateAscComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getStudent_scorerate()) ? "-1" : student1.getStudent_scorerate().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getStudent_scorerate()) ? "-1" : student2.getStudent_scorerate().replace("%", "");

            if (Double.parseDouble(s1) > Double.parseDouble(s2)) {
                return 1;
            } else if (Double.parseDouble(s1) == Double.parseDouble(s2)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Reverse of the ascending sequence comparison: larger numbers come first and an empty value,
     * counted as -1, sorts last.
     */
    private class SequenceNoDescComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getSequence_no()) ? "-1" : student1.getSequence_no().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getSequence_no()) ? "-1" : student2.getSequence_no().replace("%", "");
            if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                return -1;
            } else if (Integer.parseInt(s1) == Integer.parseInt(s2)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Highest score first; an empty score counts as -1 and ends up last.
     */
    private class ScoreDescComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getStudent_scores()) ? "-1" : student1.getStudent_scores().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getStudent_scores()) ? "-1" : student2.getStudent_scores().replace("%", "");

            if (Double.parseDouble(s1) > Double.parseDouble(s2)) {
                return -1;
            } else if (Double.parseDouble(s1) == Double.parseDouble(s2)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Largest right count first; the text must parse as an integer, and empty counts as -1 and
     * ends up last.
     */
    private class RightNumDescComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getRightNum()) ? "-1" : student1.getRightNum().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getRightNum()) ? "-1" : student2.getRightNum().replace("%", "");
            if (Integer.parseInt(s1) > Integer.parseInt(s2)) {
                return -1;
            } else if (Integer.parseInt(s1) == Integer.parseInt(s2)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Highest right rate first after stripping '%'; empty counts as -1 and ends up last.
     */
    private class RightRateDescComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getRightRate()) ? "-1" : student1.getRightRate().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getRightRate()) ? "-1" : student2.getRightRate().replace("%", "");
            if (Double.parseDouble(s1) > Double.parseDouble(s2)) {
                return -1;
            } else if (Double.parseDouble(s1) == Double.parseDouble(s2)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Highest score rate first after stripping '%'; e.g. '100%' sorts before '87.5%', and empty
     * counts as -1 and ends up last.
     */
    private class ScoreRateDescComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            SPStudentModel student1 = (SPStudentModel) o1;
            SPStudentModel student2 = (SPStudentModel) o2;
            return compareModels(student1, student2);
        }

        public int compareModels(SPStudentModel student1, SPStudentModel student2) {
            String s1 = TextUtils.isEmpty(student1.getStudent_scorerate()) ? "-1" : student1.getStudent_scorerate().replace("%", "");
            String s2 = TextUtils.isEmpty(student2.getStudent_scorerate()) ? "-1" : student2.getStudent_scorerate().replace("%", "");
            if (Double.parseDouble(s1) > Double.parseDouble(s2)) {
                return -1;
            } else if (Double.parseDouble(s1) == Double.parseDouble(s2)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

}
