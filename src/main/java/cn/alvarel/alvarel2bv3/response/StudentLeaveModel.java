/*
 * Read-only list whose entries each carry only an int count, which defaults to 0 when never
 * filled.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class StudentLeaveModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
