/*
 * Read-only page of list items with the counters count, finish and recommend, plus last_id. No
 * field has a setter, so values arrive only through reflective filling such as JSON parsing.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class StuFileActivityModel {
    private int count;
    private int finish;
    private int recommend;
    /**
     * Nothing in this class relates last_id to the items in list, so any paging by it happens in
     * callers.
     */
    private int last_id;
    private List<ListEntity> list;

    public int getCount() {
        return count;
    }

    public int getFinish() {
        return finish;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String title;
        private int is_recommend;
        private String subclass_name;
        /**
         * A long, so values beyond the int range fit; this class fixes no unit for it.
         */
        private long created;
        private String teacher_name;

        public String getTitle() {
            return title;
        }

        public int getIs_recommend() {
            return is_recommend;
        }

        public String getSubclass_name() {
            return subclass_name;
        }

        public long getCreated() {
            return created;
        }

        public String getTeacher_name() {
            return teacher_name;
        }
    }
}
