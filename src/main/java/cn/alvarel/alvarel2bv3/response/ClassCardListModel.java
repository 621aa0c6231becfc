/*
 * Pairs one page of notice entries with a pagination block holding last_id; each notice carries
 * its id, title, author name and avatar, a target list, start and end times as strings, a picture
 * key and an int power value.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Class card notices: one page of notices.
 */
public class ClassCardListModel {
    /**
     * Null until filled; when present, last_id reads 0 if it was never set.
     */
    private PagenationEntity pagenation;
    private List<ListBean> list;

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class PagenationEntity {
        private int last_id;

        public int getLast_id() {
            return last_id;
        }
    }

    public static class ListBean {
        private int id;
        private String title;
        private String teacher_name;
        private String avatar;
        /**
         * A list of plain strings rather than objects; like the other lists here, it is null until
         * filled.
         */
        private List<String> object;
        private String start_time;
        private String end_time;
        private String pic_key;
        private int power;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public List<String> getObject() {
            return object;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getPic_key() {
            return pic_key;
        }

        public int getPower() {
            return power;
        }
    }
}
