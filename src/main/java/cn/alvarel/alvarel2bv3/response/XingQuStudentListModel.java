/*
 * Serializable list of students with class names and marks, plus a top-level allow_mark int. mark
 * is the only settable value, so it can be edited on an entry and the whole model then passed on
 * through Java serialization.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class XingQuStudentListModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The class does not consult allow_mark before setMark, so any such check belongs to callers.
     */
    private int allow_mark;
    private List<ListEntity> list;

    public int getAllow_mark() {
        return allow_mark;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private int student_id;
        private String student_name;
        private String class_name;
        private int mark;

        public int getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }
    }
}
