/*
 * Shows a horizontal row of a practice paper's answers and lets the teacher mark each one, either
 * by typing a score or by cycling a right/wrong state. The host calls setAnswers, and optionally
 * setScoreListener, before the view is created. onActivityCreated then builds the adapter once,
 * and later calls only refresh it. Binding picks the mode from the first answer's total score and
 * stores it in scoreMode, which the click handler reads. Each change updates the answer model in
 * place, redraws its item and reports it through OnScoreSubmitListener.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.LianXiAnswerChildModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lianxi_correct)
public class LianxiCorrectFragment extends BaseFragment {

    @ViewById(R.id.lianxi_correct_rv)
    RecyclerView recyclerView;
    private BaseAdapter adapter;

    /**
     * Holds the answers passed to setAnswers; the adapter reads it by position and clicks edit its
     * items in place, so the item objects are shared with the caller but the list is not.
     */
    private ArrayList<LianXiAnswerChildModel> answers = new ArrayList<>();
    /**
     * "0" means score entry and "1" means right/wrong marking; it is set on every bind, so it has
     * a value only after at least one item has been bound.
     */
    private String scoreMode;
    private int paperId;

    /**
     * Returns the AndroidAnnotations subclass, which inflates the layout and injects recyclerView;
     * a plain LianxiCorrectFragment would leave recyclerView null.
     */
    public static LianxiCorrectFragment newInstance() {
        return new LianxiCorrectFragment_();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Also decides whether items are clickable: setupAdapter attaches the click handler only if
     * this is non-null when the adapter is first built.
     */
    OnScoreSubmitListener scoreListener;

    public void setScoreListener(OnScoreSubmitListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    /**
     * Replaces the list rather than appending to it; it does not notify the adapter, so the view
     * shows the new data only when setupAdapter next runs.
     */
    public void setAnswers(List<LianXiAnswerChildModel> answers, int paperId) {
        this.answers.clear();
        this.answers.addAll(answers);
        this.paperId = paperId;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
    }

    /**
     * Builds the adapter, layout manager and click handler only on the first call after the view
     * is created; any later call just redraws all items from answers.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return answers.size();
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    // The first answer's total score decides between score entry and right/wrong marking
                    if (Double.valueOf(answers.get(0).getScore()) > 0) {
                        // A total above zero, such as "5", selects score mode, while "0" selects
                        // marking mode; both this and getViewType read answers.get(0), so answers
                        // must not be empty when items bind.
                        scoreMode = "0";
                        TextView numberTxv = (TextView) holder.getView(R.id.number);
                        TextView mScoreTxv = (TextView) holder.getView(R.id.item_lianxi_fufen_tv);
                        numberTxv.setText(answers.get(position).getNumber() + ".");
                        mScoreTxv.setText(answers.get(position).getMy_score() + "分");
                    } else {
                        scoreMode = "1";
                        TextView myScoreTxv = (TextView) holder.getView(R.id.item_lianxi_correct_tv);
                        myScoreTxv.setText(answers.get(position).getNumber());
                        // is_right is stored as a string and parsed here; 0 or any value outside 1
                        // to 3 keeps the bg_weipi background.
                        int is_right = Integer.valueOf(answers.get(position).getIs_right());
                        int colorResId = R.drawable.bg_weipi;
                        switch (is_right) {
                            case 1:
                                colorResId = R.drawable.lianxi_cuowu;
                                break;
                            case 2:
                                colorResId = R.drawable.lianxi_bancuowu;
                                break;
                            case 3:
                                colorResId = R.drawable.lianxi_dingzhengdui;
                                break;
                        }
                        myScoreTxv.setBackgroundResource(colorResId);
                    }
                }

                @Override
                protected int getViewType(int position) {
                    // Uses the same test as bindItem, so the inflated layout has the views that
                    // bindItem looks up.
                    if (Double.valueOf(answers.get(0).getScore()) > 0) {
                        return R.layout.item_lianxi_fufen_tv;
                    } else {
                        return R.layout.item_lianxi_correct_tv;
                    }
                }
            };

            // The horizontal orientation shows the answers as one scrolling row, and auto-measure
            // lets the RecyclerView size itself to its items.
            LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            lm.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);

            if (scoreListener != null) {
                adapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (scoreMode.equals("0")) {
                            showScoreDialog(position, answers.get(position).getMy_score(), Double.valueOf(answers.get(position).getScore()));
                        } else {


                            // Cycle the marking state on each click
                            int is_right = Integer.valueOf(answers.get(position).getIs_right());
                            // Maps 0 or 1 to 3, 3 to 2 and 2 to 1, so repeated clicks on an item
                            // cycle 3, 2, 1, 3; any other value resets to 0.
                            int mode;
                            switch (is_right) {
                                case 0:
                                case 1:
                                    mode = 3;
                                    break;
                                case 2:
                                    mode = 1;
                                    break;
                                case 3:
                                    mode = 2;
                                    break;
                                default:
                                    mode = 0;
                            }
                            answers.get(position).setIs_right(mode + "");
                            // 修改对应item的视图
                            adapter.notifyItemChanged(position);

                            // Marking mode sends an empty score string because no points are
                            // entered.
                            scoreListener.saveScore(position, paperId, mode, "");
                        }

                    }
                });
            }


        } else {
            // Reuses the existing adapter, so new contents of answers are shown without rebuilding
            // the click handler.
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Holds the last score entered in the dialog and the state derived from it; both are used only
     * within a single positive-button click.
     */
    private double score;
    private String correctState;

    /**
     * copy prefills the input with the item's current my_score; the parameter score is the item's
     * total and shadows the field of the same name, which the handler reaches through
     * LianxiCorrectFragment.this.
     */
    private void showScoreDialog(final int position, String copy, final double score) {
        final EditText editText = new EditText(getActivity());
        editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
        // Caps input at four characters, enough for values such as "10.5".
        InputFilter[] filters = {new InputFilter.LengthFilter(4)};
        editText.setFilters(filters);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.setText(copy);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setCancelable(false)
                .setTitle("本小题总分" + score + ",请填写分数")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // Left empty because the real handler is attached after show().
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        // Requests the soft keyboard once the dialog is visible, so the prefilled field can be
        // edited straight away.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();

        // Replaces the default handler so the dialog stays open on invalid input
        Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns the button only after show(), so this must follow dialog.show(); the
        // default listener would close the dialog before any validation.
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = editText.getText();
                if (TextUtils.isEmpty(editable)) {
                    showToast("分值不能为空");
                } else {
                    try {
                        // Input such as "." is accepted by the numeric keyboard but throws here
                        // and ends in the catch block.
                        LianxiCorrectFragment.this.score = Double.valueOf(editable.toString());
                        if (LianxiCorrectFragment.this.score < 0.0) {
                            showToast("分值不能小于0");
                        } else if (LianxiCorrectFragment.this.score % 0.5 != 0) {
                            showToast("分值得是0.5的整数倍");
                        } else if (LianxiCorrectFragment.this.score > score) {
                            showToast("分值不能超过题目总分" + score);
                        } else {
                            // With a total of 5, entering 5 gives state "3", 2.5 gives "2" and 0
                            // gives "1", the same states that marking mode cycles through.
                            if (LianxiCorrectFragment.this.score == score) {
                                correctState = "3";
                            } else if (LianxiCorrectFragment.this.score > 0.0 && LianxiCorrectFragment.this.score < score) {
                                correctState = "2";
                            } else {
                                correctState = "1";
                            }
                            answers.get(position).setMy_score(LianxiCorrectFragment.this.score + "");
                            answers.get(position).setIs_right(correctState);
                            // Sends the state as an int and the score as text such as "2.5"; the
                            // dialog is only reachable through the click handler, which exists
                            // only when scoreListener is set.
                            scoreListener.saveScore(position, paperId, Integer.valueOf(correctState), LianxiCorrectFragment.this.score+"");
                            dialog.dismiss();
                            // Redraws only the edited item so its label shows the new score.
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    } catch (Exception e) {
                        showToast("题分不合法");
                    }
                }

            }
        });

    }


    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Receives every change: the item position, the paper id from setAnswers, the state 1 to 3 (or
     * 0 from marking mode) and the score text, which is empty when marking.
     */
    public interface OnScoreSubmitListener {
        void saveScore(int currentPosition, int paperId, int isRight, String myScore);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter together with the destroyed view, so the next onActivityCreated builds
        // a new one bound to the new RecyclerView.
        this.adapter = null;
    }
}
