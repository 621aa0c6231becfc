/*
 * One page: pagenation holds last_id, and list holds lesson entries. Entries are Serializable and
 * the outer model is not.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * One page of recorded lessons.
 */
public class KeTangListModel {
    private PagenationEntity pagenation;
    private List<ListEntity> list;

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class PagenationEntity {
        /**
         * last_id is the only paging value and is 0 when absent.
         */
        private int last_id;

        public int getLast_id() {
            return last_id;
        }
    }

    public static class ListEntity implements Serializable {
        private int lesson_id;
        private String uuid;
        private String title;
        private int question_count;
        /**
         * create_time is a long, unlike the int ids and count.
         */
        private long create_time;

        public int getLesson_id() {
            return lesson_id;
        }

        public String getUuid() {
            return uuid;
        }

        public String getTitle() {
            return title;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
