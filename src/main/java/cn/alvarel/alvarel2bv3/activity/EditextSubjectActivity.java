/*
 * Edits a two-level list of exercise questions and hands it back to the calling screen. initData
 * reads the list from the "lists" extra, copies each big question's small questions into its
 * expandable sub-items and shows them fully expanded. The adapter calls back here to add blank
 * small questions or to report deletions. The done menu returns the edited list under the same
 * "lists" key with RESULT_OK, while back asks for confirmation and closes without setting a
 * result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.storage.StoragePaths;
import cn.alvarel.alvarel2bv3.adapter.EditextSubjectAdapter;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_editext_subject)
public class EditextSubjectActivity extends BaseActivity implements EditextSubjectAdapter.AddQuestionListener, EditextSubjectAdapter.DataChangeListener{
    @ViewById(R.id.rv_list)
    RecyclerView recyclerView;
    private List<LianxiPublishQuestionModel> questions;
    private EditextSubjectAdapter adapter;
    private MessageDialog dialog;
    /**
     * Recomputed from zero on every countQuestions call.
     */
    private int questionCount = 0;

    @Override
    public void menuClick(View v) {
        super.menuClick(v);
        // Uses the same extra key as the input, so the caller reads the edited list the way it
        // sent it.
        Intent intent = new Intent();
        intent.putExtra("lists", (Serializable) questions);
        setResult(RESULT_OK,intent);
        finish();
    }

    @AfterViews
    void initData() {
        setLeftIcon(getResources().getString(R.string.cancel));
        setCenterTitle("编辑题目");
        setRightIcon("完成");

        questions =  (List<LianxiPublishQuestionModel>) getIntent().getSerializableExtra("lists");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // buildItems must run first, so that each big question already holds its sub-items when
        // the adapter gets them.
        adapter = new EditextSubjectAdapter(buildItems(),questions);
        recyclerView.setAdapter(adapter);
        adapter.expandAll();
        adapter.setAddListener(this);
        adapter.setDataChangeListener(this);
    }

    /**
     * Each big question gets its small questions as sub-items, and the big question itself goes
     * into the flat list in its original order.
     */
    private ArrayList<MultiItemEntity> buildItems() {
        ArrayList<MultiItemEntity> newModels = new ArrayList<>();
        for (int i = 0;i<questions.size();i++){
            for (int j = 0;j<questions.get(i).getQuestionList().size();j++){
                questions.get(i).addSubItem(questions.get(i).getQuestionList().get(j));
            }
            newModels.add(questions.get(i));
        }
        return newModels;
    }

    @Override
    public void onBackPressed() {
        // Choosing confirm finishes without calling setResult, so the caller gets Android's
        // default RESULT_CANCELED and none of the edits.
        dialog = MessageDialog.builder(this)
                .setMessage("尚未保存此次编辑，确定要退出吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Adds `level` blank small questions to the big question at index parentPosition - 1. For
     * example, parentPosition 1 targets questions.get(0). Each new question goes into that big
     * question's question list, into its sub-items and into the adapter at `position`.
     */
    private void addQuestions(final int level, int parentPosition, int position) {
        for (int j = 0; j < level; j++) {
            LianxiPublishQuestionModel.QuestionModel model = new LianxiPublishQuestionModel.QuestionModel();
            model.setChild(new ArrayList<LianxiPublishQuestionModel.QuestionModel>());
            model.setWeike("");
            model.setTitle("");
            model.setIsShow(true);
            model.setRole(0);
            model.setIsChecked(false);
            // The big question's type decides the preset answers. Types 3 and 4 get an empty
            // answer list, type 1 gets four unmarked options labelled from
            // StoragePaths.optionLabels[0..3], and type 2 gets two unmarked options with text "1"
            // and "0". Any other type leaves the answers unset.
            switch (questions.get(parentPosition - 1).getType_id()) {
                case 3:
                case 4:
                    model.setAnswer(new ArrayList<LianxiPublishQuestionModel.AnswerModel>());
                    break;
                case 1:
                    List<LianxiPublishQuestionModel.AnswerModel> answers1 = new ArrayList<>();
                    for (int k = 0; k < 4; k++) {
                        LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                        answerModel.setIs_answer(0);
                        answerModel.setText(StoragePaths.optionLabels[k]);
                        answers1.add(answerModel);
                    }
                    model.setAnswer(answers1);
                    break;
                case 2:
                    List<LianxiPublishQuestionModel.AnswerModel> answers2 = new ArrayList<>();
                    for (int k = 0; k < 2; k++) {
                        LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                        answerModel.setIs_answer(0);
                        if (k == 0) {
                            answerModel.setText("1");
                        } else {
                            answerModel.setText("0");
                        }
                        answers2.add(answerModel);
                    }
                    model.setAnswer(answers2);
                    break;
            }
            questions.get(parentPosition - 1).getQuestionList().add(model);
            questions.get(parentPosition - 1).addSubItem(model);
            // Every pass inserts at the same `position`, so later blanks end up above earlier ones
            // in the adapter.
            adapter.addData(position, model);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加题目
     * @param level 要添加的小题数量
     * @param parentPosition 大题在列表里的位置
     * @param position 新添加的小题在列表里的位置
     */
    @Override
    public void onAddQuestions(int level, int parentPosition, int position) {
        // Fullness is checked once before the whole batch, against a limit of 200 counted by
        // countQuestions.
        if (isFull()){
            ToastUtils.show(recyclerView,"题目总数已满200，不能再添加题目");
        } else {
            addQuestions(level,parentPosition,position);
        }
    }

    @Override
    public void onDataChanged(int level) {
        // Only when the adapter reports level 0 with no big questions left does the screen return
        // the empty list and close.
        if (level == 0 && (questions == null || questions.size() == 0)){
            Intent intent = new Intent();
            intent.putExtra("lists", (Serializable) questions);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    private boolean isFull() {
        int total = countQuestions();
        return total >= 200;
    }

    /**
     * A small question with no children counts as one question. A small question with children
     * counts as one question per child. For example, a big question holding 3 childless questions
     * plus another holding one question with 4 children gives 3 + 4 = 7.
     */
    private int countQuestions() {
        questionCount = 0;
        for (int i = 0;i<questions.size();i++){
            // A big question whose question list is null makes the whole count 0.
            if (questions.get(i).getQuestionList() == null) {
                return 0;
            }
            for (int j = 0;j<questions.get(i).getQuestionList().size();j++){
                if (questions.get(i).getQuestionList().get(j).getChild() == null || questions.get(i).getQuestionList().get(j).getChild().size() == 0){
                    questionCount++;
                } else {
                    for (int k = 0; k<questions.get(i).getQuestionList().get(j).getChild().size();k++){
                        questionCount++;
                    }
                }
            }
        }
        return questionCount;
    }
}
