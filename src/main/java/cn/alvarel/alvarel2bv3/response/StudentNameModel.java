/*
 * Carries a list of students, each ListEntity holding line_number, student_id, sequence_no and
 * student_name, all marked @Expose for Gson. The same four fields recur inside the rows of
 * StudentFinalScoreModel, which add score data.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StudentNameModel implements Serializable {


    /**
     * Null when the response lacks a list key.
     */
    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity implements Serializable {

        /**
         * line_number and student_id are ints and default to 0 when absent; sequence_no is a
         * String, so a value such as "007" keeps its text as sent.
         */
        @Expose
        private int line_number;
        @Expose
        private int student_id;
        @Expose
        private String sequence_no;
        @Expose
        private String student_name;

        public int getLine_number() {
            return line_number;
        }

        public void setLine_number(int line_number) {
            this.line_number = line_number;
        }

        public int getStudent_id() {
            return student_id;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }
    }
}
