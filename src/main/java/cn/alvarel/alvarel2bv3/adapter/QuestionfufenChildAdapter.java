/*
 * Lists the sub-questions of one question for scoring, naming each one "<title>.<n>" from its row
 * and giving an empty score a default. When mode is "1", the add and remove buttons change the
 * child's score string in place by one, kept within 1 to 100. Any other mode hides these controls
 * and only shows the score. Titles and scores are written onto the model objects, so the caller
 * reads the results back from the list it passed in.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 赋分 -- 小题的子题，mode 为 "1" 时可加减分
 */
public class QuestionfufenChildAdapter extends BaseQuickAdapter {

    private String title;
    private String mode;
    /**
     * Chooses the default score for unscored children: above 3 gives "5", otherwise "3".
     */
    private int typeId;

    public QuestionfufenChildAdapter(List<LianxiPublishQuestionModel.QuestionChildModel> data, String title, String mode, int typeId, Context context) {
        super(R.layout.item_fufen_child, data);
        this.title = title;
        this.mode = mode;
        this.typeId = typeId;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindChild(helper, (LianxiPublishQuestionModel.QuestionChildModel) item);
    }

    protected void bindChild(BaseViewHolder helper, final LianxiPublishQuestionModel.QuestionChildModel child) {
        // Written back into the model on every bind. For example, title "2" at adapter position 0
        // gives "2.1".
        String childTitle = title + "." + (helper.getAdapterPosition() + 1);
        child.setTitle(childTitle);
        // Only an empty score is defaulted, so a score changed with the buttons survives
        // rebinding.
        if (TextUtils.isEmpty(child.getScore())) {
            child.setScore(typeId > 3 ? "5" : "3");
        }
        final TextView scoreView = helper.getView(R.id.tv_question_num);
        helper.setText(R.id.tv_subject_name, childTitle);
        scoreView.setText(child.getScore());
        // Sub-questions have no further level, so the nested list in the shared layout is always
        // hidden.
        helper.getView(R.id.rv_list).setVisibility(View.GONE);
        if (!"1".equals(mode)) {
            helper.getView(R.id.fufen_linear).setVisibility(View.GONE);
            return;
        }
        helper.getView(R.id.fufen_linear).setVisibility(View.VISIBLE);
        helper.setOnClickListener(R.id.question_Number_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before storing. From "100", 101 is rejected with a toast
                // and the model keeps 100.
                int score = Integer.valueOf(child.getScore()) + 1;
                if (score > 100) {
                    ToastUtils.showToast(scoreView, "题目分数不能大于100");
                    return;
                }
                child.setScore(String.valueOf(score));
                scoreView.setText(child.getScore());
            }
        }).setOnClickListener(R.id.question_Number_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From "1", 0 is rejected, so a score never drops below 1.
                int score = Integer.valueOf(child.getScore()) - 1;
                if (score < 1) {
                    ToastUtils.showToast(scoreView, "题目分数不能小于1");
                    return;
                }
                child.setScore(String.valueOf(score));
                scoreView.setText(child.getScore());
            }
        });
    }
}
