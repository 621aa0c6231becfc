/*
 * Holds a summary of results that Gson maps from JSON: question, attendance and total counts, a
 * score mode, the students who attended and who did not, a total score, a title, an average score
 * and accuracy, and a list of sections with counts. Every field carries @Expose, so a Gson
 * instance built to handle only exposed fields still reads and writes all of them. Under Gson's
 * default naming, the snake_case field names are the JSON keys. The accessors only store and
 * return values, with no checks.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ZhaiYaoModel {
    @Expose
    private int question_num;
    @Expose
    private int attend_num;
    @Expose
    private int total_num;
    @Expose
    private int score_mode;
    @Expose
    private List<String> not_attend_student;
    @Expose
    private List<String> attend_student;
    /**
     * Average accuracy and average score are kept as text while total_score is a double, so
     * callers must parse these two before doing arithmetic on them.
     */
    @Expose
    private String avg_question_accuracy;
    @Expose
    private double total_score;
    @Expose
    private String title;
    @Expose
    private String avg_score;
    @Expose
    private List<ListEntity> list;

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setAttend_num(int attend_num) {
        this.attend_num = attend_num;
    }

    public void setNot_attend_student(List<String> not_attend_student) {
        this.not_attend_student = not_attend_student;
    }

    public void setAvg_question_accuracy(String avg_question_accuracy) {
        this.avg_question_accuracy = avg_question_accuracy;
    }

    public void setTotal_score(double total_score) {
        this.total_score = total_score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public void setAttend_student(List<String> attend_student) {
        this.attend_student = attend_student;
    }

    public void setAvg_score(String avg_score) {
        this.avg_score = avg_score;
    }

    public void setQuestion_num(int question_num) {
        this.question_num = question_num;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public int getTotal_num() {
        return total_num;
    }

    public int getAttend_num() {
        return attend_num;
    }

    public List<String> getNot_attend_student() {
        return not_attend_student;
    }

    public String getAvg_question_accuracy() {
        return avg_question_accuracy;
    }

    public double getTotal_score() {
        return total_score;
    }

    public String getTitle() {
        return title;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public List<String> getAttend_student() {
        return attend_student;
    }

    public String getAvg_score() {
        return avg_score;
    }

    public int getQuestion_num() {
        return question_num;
    }

    /**
     * One entry of list, pairing a count num with a section label; as a non-static inner class,
     * each instance is bound to an enclosing ZhaiYaoModel.
     */
    public class ListEntity {
        @Expose
        private int num;
        @Expose
        private String section;

        public void setNum(int num) {
            this.num = num;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public int getNum() {
            return num;
        }

        public String getSection() {
            return section;
        }
    }
}
