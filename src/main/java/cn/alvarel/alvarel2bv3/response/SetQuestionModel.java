/*
 * Carries one question-type row: a name, a number, an int id, a count and a title number stored as
 * strings, plus isChecked and isManaged flags changed through setters. No field has @Expose, so a
 * Gson built with excludeFieldsWithoutExposeAnnotation would fill none of them.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class SetQuestionModel {

    private String typeName;
    private String typeNo;

    private int typeId;
    private String questionCount;
    private String questionTitleNo;
    private boolean isChecked;
    private boolean isManaged;

    public boolean isChecked() {

        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isManaged() {
        return isManaged;
    }

    public void setIsManaged(boolean isManaged) {
        this.isManaged = isManaged;
    }

    public String getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(String questionCount) {
        this.questionCount = questionCount;
    }

    public String getQuestionTitleNo() {
        return questionTitleNo;
    }

    public void setQuestionTitleNo(String questionTitleNo) {
        this.questionTitleNo = questionTitleNo;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(String typeNo) {
        this.typeNo = typeNo;
    }

    /**
     * Constant: always false, whatever the fields hold.
     */
    public boolean isInitiallyExpanded() {
        return false;
    }

    /**
     * Always returns null rather than an empty list, so any caller that iterates the result must
     * check for null first.
     */
    public List<?> getChildItemList() {
        return null;
    }

}
