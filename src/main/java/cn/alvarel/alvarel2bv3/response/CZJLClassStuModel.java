/*
 * Wraps a list of students, each with an int id, a name, a sequence number kept as a string, and a
 * checked flag.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Students of one class for a growth record.
 */
public class CZJLClassStuModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int student_id;
        private String student_name;
        private String sequence_no;
        /**
         * This is the only field with a setter, and it starts false, so a student counts as
         * unchecked until setChecked(true) is called.
         */
        private boolean checked;

        public int getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
