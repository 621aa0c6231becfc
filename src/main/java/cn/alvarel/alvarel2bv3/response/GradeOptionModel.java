/*
 * Lists selectable options, each pairing a grade_id with a term_id and a display name.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Grades (with term) a student's file or report can be shown for.
 */
public class GradeOptionModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Only the entry type is Serializable, so single options can be passed on while the outer
     * model cannot.
     */
    public static class ListEntity implements Serializable {
        private int grade_id;
        private int term_id;
        private String name;

        public int getGrade_id() {
            return grade_id;
        }

        public int getTerm_id() {
            return term_id;
        }

        public String getName() {
            return name;
        }
    }
}
