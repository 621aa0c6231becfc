/*
 * Decodes an allowed count and a list of ListEntity student rows through Gson's @Expose mapping.
 * Each row has string ids and a name plus an int select_num, and no logic links the count to the
 * rows.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class XingquClassStuModel {
    @Expose
    private int grade_allow_num;
    @Expose
    private List<ListEntity> list;

    public int getGrade_allow_num() {
        return grade_allow_num;
    }

    public void setGrade_allow_num(int grade_allow_num) {
        this.grade_allow_num = grade_allow_num;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {

        @Expose
        private String student_id;
        @Expose
        private String sequence_no;
        @Expose
        private String student_name;
        @Expose
        private int select_num;


        public String getStudent_id() {
            return student_id;
        }

        public void setStudent_id(String student_id) {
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

        public int getSelect_num() {
            return select_num;
        }

        public void setSelect_num(int select_num) {
            this.select_num = select_num;
        }
    }
}
