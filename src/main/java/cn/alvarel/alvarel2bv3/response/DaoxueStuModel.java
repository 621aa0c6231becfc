/*
 * Wraps the student list of a response parsed by Gson; each entry carries an id, a sequence number
 * string, a name and two counts.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DaoxueStuModel {
    /**
     * The JSON key is student, taken from the field name, while the accessors are named getList
     * and setList, so renaming the field changes the key Gson reads. It has no initializer, so a
     * missing key leaves it null.
     */
    @Expose
    private List<ListEntity> student;

    public List<ListEntity> getList() {
        return student;
    }

    public void setList(List<ListEntity> student) {
        this.student = student;
    }

    public static class ListEntity {
        @Expose
        private int id;
        /**
         * Kept as a String, so leading zeros or non-digits in the value are preserved.
         */
        @Expose
        private  String sequence_no;
        @Expose
        private String name;
        @Expose
        private int finish_count;
        @Expose
        private int curricula_count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getFinish_count() {
            return finish_count;
        }

        public void setFinish_count(int finish_count) {
            this.finish_count = finish_count;
        }

        public int getCurricula_count() {
            return curricula_count;
        }

        public void setCurricula_count(int curricula_count) {
            this.curricula_count = curricula_count;
        }
    }

}
