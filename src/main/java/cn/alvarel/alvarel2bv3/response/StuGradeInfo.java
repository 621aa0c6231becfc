/*
 * Read-only list of grade entries, each pairing an int grade_id with its grade_name; list stays
 * null if never filled.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class StuGradeInfo {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }
    }
}
