/*
 * One page of records with a last_id for paging. Each record holds a title, a weekday string, a
 * long create_time and counts. All fields are read-only.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * One page of a student's classroom records.
 */
public class KetangFenxiStuListModel {
    private PagenationBean pagenation;
    private List<ListBean> list;

    public PagenationBean getPagenation() {
        return pagenation;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class PagenationBean {
        private int last_id;

        public int getLast_id() {
            return last_id;
        }
    }

    public static class ListBean {
        private String title;
        private String weekday;
        private long create_time;
        private int attend;
        private int score_mode;
        /**
         * score and full_score are Strings and need parsing before arithmetic.
         */
        private String score;
        private String full_score;
        /**
         * Both counts are ints, so a ratio must be computed in floating point. With 8 right of 10,
         * 8 / 10 in Java is 0, while 8.0 / 10 is 0.8.
         */
        private int right_question_count;
        private int question_count;
        /**
         * type and content_id are plain ints. No meaning is attached to them in this class.
         */
        private int type;
        private int content_id;

        public String getTitle() {
            return title;
        }

        public String getWeekday() {
            return weekday;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getAttend() {
            return attend;
        }

        public int getScore_mode() {
            return score_mode;
        }

        public String getScore() {
            return score;
        }

        public String getFull_score() {
            return full_score;
        }

        public int getRight_question_count() {
            return right_question_count;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public int getType() {
            return type;
        }

        public int getContent_id() {
            return content_id;
        }
    }
}
