/*
 * Lists sub-questions as "第N题" labels, adding an accuracy value to the label when one is present.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.LianxiDetailNetModel;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 选择题目 -- 小题列表（题号和正确率）
 */
public class SelectSubjectAdapter extends BaseQuickAdapter {

    public SelectSubjectAdapter(@Nullable List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> data) {
        super(R.layout.item_lianxi_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child = (LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity) item;
        String text = "第" + child.getNumber() + "题";
        // Number 3 with no accuracy gives "第3题"; with an accuracy, two spaces, the label 正确率 and
        // the value follow.
        if (child.getAccuracy() != null) {
            text += "  正确率 " + child.getAccuracy();
        }
        helper.setText(R.id.tv_subject_name, text);
    }
}
