/*
 * Wraps a score mode and a list of per-student rows. Each row has an id, sequence number and name,
 * a score against full_score, a right count against total_num and an attend code. Gson maps each
 * field by its own name, so the JSON keys are score_mode, list, student_id and so on. Values are
 * only stored and returned; nothing here computes a rate or total.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class StuWebModel {

    /**
     * Primitive int, so an absent key reads as 0.
     */
    @Expose
    private int score_mode;
    @Expose
    private List<ListEntity> list;

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Inner, non-static class, so Java code creating a ListEntity needs an enclosing StuWebModel,
     * as in outer.new ListEntity().
     */
    public class ListEntity {
        @Expose
        private int student_id;
        @Expose
        private int right_num;
        /**
         * Pairs with right_num: 8 right of 10 total gives 0.8 when a caller divides them, and such
         * a caller must handle total_num 0.
         */
        @Expose
        private int total_num;
        @Expose
        private String sequence_no;
        /**
         * score and full_score are doubles, so fractional marks such as 7.5 of 10.0 are kept.
         */
        @Expose
        private double score;
        @Expose
        private int attend;
        @Expose
        private String name;
        @Expose
        private double full_score;

        public void setScore(double score) {
            this.score = score;
        }

        public void setAttend(int attend) {
            this.attend = attend;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public void setFull_score(double full_score) {
            this.full_score = full_score;
        }

        public void setRight_num(int right_num) {
            this.right_num = right_num;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public double getScore() {
            return score;
        }

        public int getAttend() {
            return attend;
        }

        public int getTotal_num() {
            return total_num;
        }

        public String getName() {
            return name;
        }

        public int getStudent_id() {
            return student_id;
        }

        public double getFull_score() {
            return full_score;
        }

        public int getRight_num() {
            return right_num;
        }

        public String getSequence_no() {
            return sequence_no;
        }
    }
}
