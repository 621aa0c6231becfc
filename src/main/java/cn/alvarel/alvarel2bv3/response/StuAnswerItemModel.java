/*
 * Mutable holder for one answered question: every field has a getter and a setter, so callers can
 * build it field by field instead of relying on a parsed response. It has no logic, and values are
 * stored and returned unchanged.
 */
package cn.alvarel.alvarel2bv3.response;

public class StuAnswerItemModel {
    /**
     * Kept as an int, while number below is a String. The two are independent, and nothing here
     * keeps them in step.
     */
    private int postion;
    private String number;
    private int judge;
    private int questionType;
    private String questionName;
    private String answer;
    private String pictures;
    /**
     * score and fullscore are Strings, so any sum or comparison must parse them first. A null or
     * non-numeric value would fail at that parse, not here.
     */
    private String score;
    private String fullscore;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getJudge() {
        return judge;
    }

    public void setJudge(int judge) {
        this.judge = judge;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getFullscore() {
        return fullscore;
    }

    public void setFullscore(String fullscore) {
        this.fullscore = fullscore;
    }
}
