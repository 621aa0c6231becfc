/*
 * Carries one student's result: id, sequence number, score strings, score rate, linked count,
 * name, an optional SpModel and an answer flag. Only fields marked @Expose take part when Gson is
 * built to require the annotation. rightNum, rightRate, note, right_rate_d and class_id are then
 * kept only in memory. The setters for spModel, student_score and right_rate_d return this so they
 * can be chained, while the other setters return void.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

public class SPStudentModel {

    @Expose
    private SpModel spModel;
    @Expose
    private int student_id;
    @Expose
    private String sequence_no;
    /**
     * Scores are held as strings, so any arithmetic on them must parse them first; student_score
     * and student_scores are separate JSON keys.
     */
    @Expose
    private String student_score;
    @Expose
    private String student_scores;
    @Expose
    private String totalScore;
    @Expose
    private String student_scorerate;
    @Expose
    private String linkedNum;
    @Expose
    private String studentName;
    private String rightNum;
    private String rightRate;
    private String note;
    /**
     * Starts false through the field initializer; Gson uses the field name "isHaveAnswer" as the
     * key, while the accessors drop the "is" prefix.
     */
    @Expose
    private boolean isHaveAnswer = false;

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getLinkedNum() {
        return linkedNum;
    }

    public void setLinkedNum(String linkedNum) {
        this.linkedNum = linkedNum;
    }

    public boolean isHaveAnswer() {
        return isHaveAnswer;
    }

    public void setHaveAnswer(boolean haveAnswer) {
        isHaveAnswer = haveAnswer;
    }

    public String getStudent_scores() {
        return student_scores;
    }

    public void setStudent_scores(String student_scores) {
        this.student_scores = student_scores;
    }

    public String getStudent_scorerate() {
        return student_scorerate;
    }

    public void setStudent_scorerate(String student_scorerate) {
        this.student_scorerate = student_scorerate;
    }

    /**
     * Double form of a right rate, kept apart from the rightRate string; nothing here keeps the
     * two in step.
     */
    private double right_rate_d;
    private int class_id;

    public SpModel getSpModel() {
        return spModel;
    }

    /**
     * Returns this so calls such as new SPStudentModel().setSpModel(m).setStudent_score("12") can
     * be chained.
     */
    public SPStudentModel setSpModel(SpModel spModel) {
        this.spModel = spModel;
        return this;
    }

    public String getStudent_score() {
        return student_score;
    }

    public SPStudentModel setStudent_score(String student_score) {
        this.student_score = student_score;
        return this;
    }

    public double getRight_rate_d() {
        return right_rate_d;
    }

    public SPStudentModel setRight_rate_d(double right_rate_d) {
        this.right_rate_d = right_rate_d;
        return this;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getRightNum() {
        return rightNum;
    }

    public void setRightNum(String rightNum) {
        this.rightNum = rightNum;
    }

    public String getRightRate() {
        return rightRate;
    }

    public void setRightRate(String rightRate) {
        this.rightRate = rightRate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
