/*
 * Holds one page of a list response as parsed by Gson: summary counts and an accuracy text at the
 * top, a pagination block, and a list of per-record entries. Every data field carries @Expose, so
 * a Gson instance built to skip unannotated fields still reads and writes all of them. Under
 * Gson's default naming the snake_case field names are the JSON keys themselves, so renaming a
 * field changes the key it binds to. The outer class and both nested classes implement
 * Serializable, so the whole tree can travel as one Java-serialized object, and keys missing from
 * the JSON leave int fields at 0 and references null.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class KetangfenxiModel implements Serializable{
    @Expose
    private int total_num;
    @Expose
    private int total_question_num;
    @Expose
    private String total_question_accuracy;
    @Expose
    private int high_err_question;
    @Expose
    private PagenationBean pagenation;
    @Expose
    private List<ListBean> list;

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public int getTotal_question_num() {
        return total_question_num;
    }

    public void setTotal_question_num(int total_question_num) {
        this.total_question_num = total_question_num;
    }

    public String getTotal_question_accuracy() {
        return total_question_accuracy;
    }

    public void setTotal_question_accuracy(String total_question_accuracy) {
        this.total_question_accuracy = total_question_accuracy;
    }

    public int getHigh_err_question() {
        return high_err_question;
    }

    public void setHigh_err_question(int high_err_question) {
        this.high_err_question = high_err_question;
    }

    public PagenationBean getPagenation() {
        return pagenation;
    }

    public void setPagenation(PagenationBean pagenation) {
        this.pagenation = pagenation;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Only two ints; a missing key reads as 0, so a last_id of 0 cannot be told apart from one
     * that was never sent.
     */
    public static class PagenationBean implements Serializable{
        @Expose
        private int total;
        @Expose
        private int last_id;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getLast_id() {
            return last_id;
        }

        public void setLast_id(int last_id) {
            this.last_id = last_id;
        }
    }

    /**
     * One entry of the page. Flag-like values such as is_myself are ints, so Gson accepts JSON
     * numbers like 0 or 1 here, while a JSON true or false would fail to parse into these fields.
     */
    public static class ListBean implements Serializable{
        @Expose
        private int id;
        @Expose
        private String hash;
        @Expose
        private String title;
        @Expose
        private int type;
        @Expose
        private int score_mode;
        @Expose
        private int content_id;
        @Expose
        private int is_myself;
        /**
         * A long rather than an int, so values past 2,147,483,647 still fit; an int field would
         * make Gson throw on such a number.
         */
        @Expose
        private long create_time;
        @Expose
        private String weekday;
        @Expose
        private int question_count;
        @Expose
        private String question_accuracy;
        /**
         * Text like the accuracy fields, so it must be parsed before being compared or summed as a
         * number.
         */
        @Expose
        private String avg_score;
        @Expose
        private String record_key;
        @Expose
        private int duration;
        /**
         * An int, so it holds values only up to 2,147,483,647; a larger JSON number makes the
         * whole parse fail.
         */
        @Expose
        private int filesize;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getScore_mode() {
            return score_mode;
        }

        public void setScore_mode(int score_mode) {
            this.score_mode = score_mode;
        }

        public int getContent_id() {
            return content_id;
        }

        public void setContent_id(int content_id) {
            this.content_id = content_id;
        }

        public int getIs_myself() {
            return is_myself;
        }

        public void setIs_myself(int is_myself) {
            this.is_myself = is_myself;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public String getWeekday() {
            return weekday;
        }

        public void setWeekday(String weekday) {
            this.weekday = weekday;
        }

        public int getQuestion_count() {
            return question_count;
        }

        public void setQuestion_count(int question_count) {
            this.question_count = question_count;
        }

        public String getQuestion_accuracy() {
            return question_accuracy;
        }

        public void setQuestion_accuracy(String question_accuracy) {
            this.question_accuracy = question_accuracy;
        }

        public String getAvg_score() {
            return avg_score;
        }

        public void setAvg_score(String avg_score) {
            this.avg_score = avg_score;
        }

        public String getRecord_key() {
            return record_key;
        }

        public void setRecord_key(String record_key) {
            this.record_key = record_key;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getFilesize() {
            return filesize;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }
    }
}
