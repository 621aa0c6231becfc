/*
 * Models question groups for an expandable list adapter from the BaseRecyclerViewAdapterHelper
 * library. Each LianxiPublishQuestionModel is a group header, and QuestionModel is its expandable
 * child item. Headers report item type 0 and QuestionModel reports 1, which is how a multi-type
 * adapter tells the two rows apart. QuestionModel extends QuestionChildModel, so a top-level
 * question has the same title, score, answer and flag fields as its sub-questions, plus a child
 * list and an added-question count. Every list field starts as an empty ArrayList, so list getters
 * return non-null until a setter stores null.
 */
package cn.alvarel.alvarel2bv3.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LianxiPublishQuestionModel extends AbstractExpandableItem<LianxiPublishQuestionModel.QuestionModel> implements MultiItemEntity, Serializable {
    private static final long serialVersionUID = 1L;
    private int type_id;
    private String type_name;
    private int type_number;
    private boolean isChecked;
    /**
     * questionList belongs to this class alone. Nothing here copies it into the sub-items that the
     * AbstractExpandableItem base keeps for expansion, so callers using both must keep them in
     * step.
     */
    private List<QuestionModel> questionList = new ArrayList<>();

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public int getType_number() {
        return type_number;
    }

    public void setType_number(int type_number) {
        this.type_number = type_number;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<QuestionModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionModel> questionList) {
        this.questionList = questionList;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public static class QuestionChildModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String title;
        private String score;
        private String weike;
        private String knowledge;
        private String ability;
        private int role;
        private boolean isShow;
        private boolean isChecked;
        /**
         * Each question or sub-question owns its answer list. AnswerModel.is_answer is an int
         * stored with no range check.
         */
        private List<AnswerModel> answer = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getWeike() {
            return weike;
        }

        public void setWeike(String weike) {
            this.weike = weike;
        }

        public String getKnowledge() {
            return knowledge;
        }

        public void setKnowledge(String knowledge) {
            this.knowledge = knowledge;
        }

        public String getAbility() {
            return ability;
        }

        public void setAbility(String ability) {
            this.ability = ability;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setIsShow(boolean isShow) {
            this.isShow = isShow;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public List<AnswerModel> getAnswer() {
            return answer;
        }

        public void setAnswer(List<AnswerModel> answer) {
            this.answer = answer;
        }
    }

    /**
     * Because QuestionModel implements MultiItemEntity itself, it can sit in the adapter's flat
     * data list beside its header and be told apart by item type 1.
     */
    public static class QuestionModel extends QuestionChildModel implements MultiItemEntity, Serializable {
        private static final long serialVersionUID = 1L;
        private int addQuestionCount;
        private List<QuestionChildModel> child = new ArrayList<>();

        public int getAddQuestionCount() {
            return addQuestionCount;
        }

        public void setAddQuestionCount(int addQuestionCount) {
            this.addQuestionCount = addQuestionCount;
        }

        public List<QuestionChildModel> getChild() {
            return child;
        }

        /**
         * Accepts a list of any QuestionChildModel subtype, QuestionModel included, and copies it
         * into a new ArrayList. Later changes to the caller's list therefore do not show here. A
         * null argument is stored as null rather than as an empty list.
         */
        public void setChild(List<? extends QuestionChildModel> child) {
            this.child = child == null ? null : new ArrayList<QuestionChildModel>(child);
        }

        @Override
        public int getItemType() {
            return 1;
        }
    }

    public static class AnswerModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String text;
        private int is_answer;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIs_answer() {
            return is_answer;
        }

        public void setIs_answer(int is_answer) {
            this.is_answer = is_answer;
        }
    }
}
