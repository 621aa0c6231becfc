/*
 * Renders a two-level scoring list. Header rows (view type 0) show a question group's label and
 * question count, and question rows (view type 1) show an editable per-question score. A question
 * row gets a default score from its parent group's type id and the number of its sub-questions,
 * then keeps any score already stored on the model. Rows with sub-questions show the sum of the
 * sub-scores and a nested QuestionfufenChildAdapter; leaf rows change their score through
 * add/delete buttons or a tap-to-edit dialog, limited to 1..100. Every edit writes the score back
 * to the model and calls notifyDataSetChanged, so all rows rebind from model data.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class LianXiFufenAdapter extends BaseMultiItemQuickAdapter {

    private List<LianxiPublishQuestionModel> questions;
    /**
     * Replaced with a new instance each time a question row with sub-questions is bound, so each
     * nested list gets its own adapter and this field holds only the most recent one.
     */
    private QuestionfufenChildAdapter childAdapter;
    private Context context;
    /**
     * Reassigned to the bound row's score view on every question-row bind; toasts are anchored on
     * it, and each edit is followed by notifyDataSetChanged so every row redraws from its model
     * score.
     */
    private TextView scoreView;
    /**
     * Compared with "1" on each question-row bind, so it must not be null; "1" shows the scoring
     * controls.
     */
    private String mode;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (MultiItemEntity)o);
    }

    /**
     * Maps view type 0 to the group layout and type 1 to the question layout; each item in data
     * must report one of these two types.
     */
    public LianXiFufenAdapter(Context context, List<MultiItemEntity> data, List<LianxiPublishQuestionModel> questions, String mode) {
        super(data);
        addItemType(0,R.layout.item_fufen);
        addItemType(1,R.layout.item_fufen_child);
        this.questions = questions;
        this.mode = mode;
        this.context = context;
    }

    protected void bindItem(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
        switch (baseViewHolder.getItemViewType()) {
            case 0:
                LianxiPublishQuestionModel questionModel = (LianxiPublishQuestionModel)multiItemEntity;
                // Group label: the group's type number converted by Utils.toChineseNumber, a
                // separator, then the type name.
                String leixing = Utils.toChineseNumber(questionModel.getType_number()) + "\u3001" + questionModel.getType_name();
                baseViewHolder.setText(R.id.question_group_count_tv, String.format(context.getResources().getString(R.string.count_question_number), questionModel.getQuestionList().size()));
                baseViewHolder.setText(R.id.tv_subject_name, leixing);
                break;
            case 1:
                final LianxiPublishQuestionModel.QuestionModel question = (LianxiPublishQuestionModel.QuestionModel)multiItemEntity;
                // Finds the enclosing header row in the adapter data; the cast assumes that row is
                // a group model.
                int parentPosition = getParentPosition(question);
                LianxiPublishQuestionModel questionModelTwo = (LianxiPublishQuestionModel)getData().get(parentPosition);
                // Subtracts the headers above this row, assuming type_number is the group's
                // 1-based order. Example: group 1 header at 0 with questions at 1..3, group 2
                // header at 4 with type_number 2; its first question at position 5 gets 5 - 2 + 1
                // = 4.
                String title = (baseViewHolder.getAdapterPosition() - questionModelTwo.getType_number() + 1) + "";
                question.setTitle(title);
                scoreView = baseViewHolder.getView(R.id.tv_question_num);
                baseViewHolder.setText(R.id.tv_subject_name, title);
                // Default score is 5 per sub-question for type ids above 3, and 3 otherwise; a
                // question with no sub-questions counts as one. Example: 4 sub-questions under
                // type id 5 gives 20.
                if(questionModelTwo.getType_id() > 3) {
                    if(question.getChild().size() > 0) {
                        scoreView.setText(question.getChild().size()*5+"");
                    } else {
                        scoreView.setText(5+"");
                    }
                } else {
                    if(question.getChild().size() > 0) {
                        scoreView.setText(question.getChild().size()*3+"");
                    } else {
                        scoreView.setText(3+"");
                    }
                }
                // The default is stored only when the model has no score yet, so edited scores
                // survive rebinding.
                if (TextUtils.isEmpty(question.getScore())) {
                    question.setScore(scoreView.getText().toString());
                }
                scoreView.setText(question.getScore());


                if (mode.equals("1")) {
                    baseViewHolder.getView(R.id.fufen_linear).setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.getView(R.id.fufen_linear).setVisibility(View.GONE);
                }
                // Listeners are set again on every bind so they capture this row's question model.
                baseViewHolder.setOnClickListener(R.id.question_Number_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        increaseScore(question);
                    }
                }).setOnClickListener(R.id.question_Number_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decreaseScore(question);
                    }
                });
                if (question.getChild().size() > 0) {
                    // In mode "1" the score is derived, so the buttons are hidden and the text is
                    // overwritten with the sum of the sub-scores.
                    if (mode.equals("1")) {
                        baseViewHolder.getView(R.id.question_Number_delete).setVisibility(View.GONE);
                        baseViewHolder.getView(R.id.question_Number_add).setVisibility(View.GONE);
                        baseViewHolder.setText(R.id.tv_question_num, getTotalScore(question) + "");
                    }
                    // Removes any tap-to-edit listener a recycled holder may carry, because this
                    // score is not edited directly.
                    scoreView.setOnClickListener(null);
                    baseViewHolder.getView(R.id.rv_list).setVisibility(View.VISIBLE);
                    // A new layout manager and child adapter are created on every bind, using the
                    // sub-question list, title, mode and group type id.
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    RecyclerView rc = baseViewHolder.getView(R.id.rv_list);
                    rc.setLayoutManager(manager);
                    childAdapter = new QuestionfufenChildAdapter(question.getChild(), title, mode, questionModelTwo.getType_id(), context);
                    rc.setAdapter(childAdapter);
                } else {
                    baseViewHolder.getView(R.id.question_Number_delete).setVisibility(View.VISIBLE);
                    baseViewHolder.getView(R.id.question_Number_add).setVisibility(View.VISIBLE);
                    // Leaf questions open the edit dialog prefilled with the model's current
                    // score.
                    scoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showScoreDialog(question.getScore(), question);
                        }
                    });
                    baseViewHolder.getView(R.id.rv_list).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Sums the sub-questions' scores parsed with Integer.valueOf and returns 0 for null or empty
     * children; an empty or non-numeric sub-score throws NumberFormatException. Example:
     * sub-scores 3, 3 and 4 give 10.
     */
    public int getTotalScore(LianxiPublishQuestionModel.QuestionModel questionModel) {
        int score = 0;
        if(questionModel != null && questionModel.getChild() != null && questionModel.getChild().size() > 0) {
            for(int i=0; i<questionModel.getChild().size(); i++) {
                score += Integer.valueOf(questionModel.getChild().get(i).getScore());
            }
        }
        return score;
    }

    /**
     * Lowers the score by one but never below 1; at 1 it shows a toast and changes nothing. The
     * stored score must be numeric.
     */
    private void decreaseScore(LianxiPublishQuestionModel.QuestionModel question) {
        int score = Integer.valueOf(question.getScore());
        if (score == 1) {
            ToastUtils.showToast(scoreView, "\u9898\u76ee\u5206\u6570\u4e0d\u80fd\u5c0f\u4e8e1");
            return;
        } else {
            score--;
            scoreView.setText(score + "");
            question.setScore(score + "");
            // Rebinding all rows also refreshes any sums that depend on this score.
            notifyDataSetChanged();
        }
    }

    /**
     * Raises the score by one up to 100; a result of 101 shows a toast and keeps 100.
     */
    private void increaseScore(LianxiPublishQuestionModel.QuestionModel question) {
        int score = Integer.valueOf(question.getScore()) + 1;
        if (score > 100) {
            ToastUtils.showToast(scoreView, "\u9898\u76ee\u5206\u6570\u4e0d\u80fd\u5927\u4e8e100");
            return;
        } else {
            scoreView.setText(score + "");
            question.setScore(score + "");
            notifyDataSetChanged();
        }
    }

    /**
     * Input accepts digits only and at most three characters, so values range from 0 to 999 before
     * validation.
     */
    private void showScoreDialog(String score, final LianxiPublishQuestionModel.QuestionModel question) {
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        editText.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        editText.setText(score);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(editText)
                .setCancelable(false)
                .setTitle("\u8bf7\u586b\u5199\u9898\u5206")
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    // Left empty because the real handler is attached after show(); a handler set
                    // here would close the dialog on every press.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        // show() must run first, because getButton returns the dialog's button only after the
        // dialog has been created and shown.
        dialog.show();
        // Validation runs in a custom listener so the dialog stays open on invalid input
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = editText.getText();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showToast(scoreView, "\u9898\u76ee\u5206\u6570\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                try {
                    // A value of 0 is rejected by the first check, and 101..999 by the second.
                    int score = Integer.valueOf(text.toString());
                    if (score <= 0) {
                        ToastUtils.showToast(scoreView, "\u9898\u76ee\u5206\u6570\u4e0d\u80fd\u5c0f\u4e8e1");
                        return;
                    }
                    if (score > 100) {
                        ToastUtils.showToast(scoreView, "\u9898\u76ee\u5206\u6570\u4e0d\u80fd\u5927\u4e8e100");
                        return;
                    }
                    scoreView.setText(score + "");
                    question.setScore(score + "");
                    // The dialog is dismissed only after a value in 1..100 has been stored.
                    dialog.dismiss();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    ToastUtils.showToast(scoreView, "\u9898\u76ee\u5206\u6570\u8fdd\u6cd5");
                }
            }
        });
    }
}
