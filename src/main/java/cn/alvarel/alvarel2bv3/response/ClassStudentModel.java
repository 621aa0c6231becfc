/*
 * Holds a list of students, each with an int id, a name and a sequence number as a string,
 * read-only through getters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Students of a class.
 */
public class ClassStudentModel {
    /**
     * Null until filled, so check before iterating.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int student_id;
        private String student_name;
        private String sequence_no;

        public int getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public String getSequence_no() {
            return sequence_no;
        }
    }
}
