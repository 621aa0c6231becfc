/*
 * Read-only list of entries, each an int term_id with a semester_list.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class StudentXueNian {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int term_id;
        /**
         * Elements are typed Object, so callers must test their runtime type before casting.
         */
        private List<Object> semester_list;

        public int getTerm_id() {
            return term_id;
        }

        public List<Object> getSemester_list() {
            return semester_list;
        }
    }
}
