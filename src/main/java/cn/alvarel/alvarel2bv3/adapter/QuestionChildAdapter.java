/*
 * Shows a list of sub-question rows, labelling each with the prefix, a dot and its one-based row
 * position, and writing that label back into the row's model as its title. Each row's delete
 * button removes that row from the adapter's data.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class QuestionChildAdapter extends BaseQuickAdapter {

    /**
     * Stem of every row label; set once in the constructor.
     */
    private String prefix;

    public QuestionChildAdapter(@Nullable List<LianxiPublishQuestionModel.QuestionChildModel> data, String prefix) {
        super(R.layout.item_editext_subject, data);
        this.prefix = prefix;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        LianxiPublishQuestionModel.QuestionChildModel model = (LianxiPublishQuestionModel.QuestionChildModel) item;
        bindChild(helper,model);
    }


    protected void bindChild(final BaseViewHolder helper, final LianxiPublishQuestionModel.QuestionChildModel questionChild) {
        // With prefix "3", the first row (position 0) gets "3.1". The title is recomputed on each
        // bind, so it follows the row's current position.
        questionChild.setTitle(prefix+"."+(helper.getAdapterPosition()+1));
        helper.setText(R.id.tv_subject_name,prefix+"."+(helper.getAdapterPosition()+1))
                .setVisible(R.id.tv_change_name, false)
                .setOnClickListener(R.id.tv_subject_delet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it stays correct after
                        // earlier rows have been removed.
                        remove(helper.getAdapterPosition());
                    }
                });
    }

}
