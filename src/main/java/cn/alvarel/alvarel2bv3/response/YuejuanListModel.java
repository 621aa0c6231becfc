/*
 * List of entries, each with an int paper id, two names, an int count and a long created value.
 * setList swaps in the caller's own list.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * 某年级某学科的阅卷试卷列表（管理员菜单进入）
 */
public class YuejuanListModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {
        private int exam_paper_id;
        private String name;
        private String course_name;
        private int count;
        /**
         * The only long field here; narrowing it to int would lose any value above
         * Integer.MAX_VALUE.
         */
        private long created;

        public int getExam_paper_id() {
            return exam_paper_id;
        }

        public String getName() {
            return name;
        }

        public String getCourse_name() {
            return course_name;
        }

        public int getCount() {
            return count;
        }

        public long getCreated() {
            return created;
        }
    }
}
