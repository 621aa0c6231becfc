/*
 * Serializable container for one question group. It holds a QuestionTitleModel header and a list
 * of QuestionItemModel entries, and each item carries a list of XuanzeAnswerModel options, each
 * with text and an is_answer flag. All four classes implement Serializable with serialVersionUID
 * 1L, so the whole graph can be written with Java serialization. Every type referenced from these
 * fields must stay Serializable, or writing the graph fails.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionAnswerModel implements Serializable {
    /**
     * Fixed version id. Changing it, or changing fields incompatibly, makes older serialized data
     * fail to read with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stays null until setQuestionTitleModel is called.
     */
    private QuestionTitleModel questionTitleModel;
    /**
     * Starts as an empty ArrayList and has no setter. Items are added through the list that the
     * getter returns, which is this internal list itself, not a copy.
     */
    private List<QuestionItemModel> questionItemModels = new ArrayList<>();

    public QuestionTitleModel getQuestionTitleModel() {
        return questionTitleModel;
    }

    public List<QuestionItemModel> getQuestionItemModels() {
        return questionItemModels;
    }

    public void setQuestionTitleModel(QuestionTitleModel questionTitleModel) {
        this.questionTitleModel = questionTitleModel;
    }

    public static class QuestionTitleModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private int typeId;
        private String typeName;
        private String questionTitleNo;
        /**
         * managed and isChecked are independent flags, both false by default. isChecked is read by
         * isChecked() and written by setIsChecked().
         */
        private boolean managed;
        private boolean isChecked;

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getQuestionTitleNo() {
            return questionTitleNo;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setQuestionTitleNo(String questionTitleNo) {
            this.questionTitleNo = questionTitleNo;
        }

        public boolean isManaged() {
            return managed;
        }

        public void setManaged(boolean managed) {
            this.managed = managed;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }

    public static class QuestionItemModel implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * title, knowledge and ability have setters but no getters here, so their values cannot be
         * read back through this class's methods.
         */
        private String title;
        private String knowledge;
        private String ability;
        private boolean isChecked;
        private boolean isChildQuestion;
        /**
         * Both positions are ints that default to 0, so an unset position looks the same as the
         * first position.
         */
        private int groupPosition;
        private int childPosition;
        /**
         * Unlike questionItemModels, this list has no initial value and stays null until setAnswer
         * runs. setAnswer keeps the caller's list, so later changes the caller makes to it show
         * here.
         */
        private List<XuanzeAnswerModel> answer;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setKnowledge(String knowledge) {
            this.knowledge = knowledge;
        }

        public void setAbility(String ability) {
            this.ability = ability;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public boolean isChildQuestion() {
            return isChildQuestion;
        }

        public void setIsChildQuestion(boolean isChildQuestion) {
            this.isChildQuestion = isChildQuestion;
        }

        public int getGroupPosition() {
            return groupPosition;
        }

        public void setGroupPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        public int getChildPosition() {
            return childPosition;
        }

        public void setChildPosition(int childPosition) {
            this.childPosition = childPosition;
        }

        public List<XuanzeAnswerModel> getAnswer() {
            return answer;
        }

        public void setAnswer(List<XuanzeAnswerModel> answer) {
            this.answer = answer;
        }
    }

    public static class XuanzeAnswerModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private String text;
        /**
         * is_answer is an int flag, and any value is stored as given because nothing checks its
         * range.
         */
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
