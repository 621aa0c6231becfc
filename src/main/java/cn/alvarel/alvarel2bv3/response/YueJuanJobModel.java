/*
 * Models a JSON response as a Serializable tree: top-level counters and flags, a paper name, a
 * student hash string, and a list of ListBean entries, each of which may hold its own list of
 * ChildBean entries. Gson binds each JSON key to the field with the same name. Score values stay
 * as strings, so any parsing into numbers is left to callers. All three classes implement
 * Serializable so the whole graph can go through Java serialization, provided the lists are
 * serializable, as the ArrayList Gson creates by default is.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class YueJuanJobModel implements Serializable {

    @Expose
    private int count;
    @Expose
    private String student_hash;
    /**
     * exist_last and exist_next are ints, not booleans, and read as 0 when their keys are missing.
     */
    @Expose
    private int exist_last;
    @Expose
    private int exist_next;
    @Expose
    private int is_read;
    @Expose
    private int have_read;
    @Expose
    private String exam_paper_name;
    /**
     * Null when the key is absent; callers must check before reading entries.
     */
    @Expose
    private List<ListBean> list;

    public String getExam_paper_name() {
        return exam_paper_name;
    }

    public void setExam_paper_name(String exam_paper_name) {
        this.exam_paper_name = exam_paper_name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStudent_hash() {
        return student_hash;
    }

    public void setStudent_hash(String student_hash) {
        this.student_hash = student_hash;
    }

    public int getExist_last() {
        return exist_last;
    }

    public void setExist_last(int exist_last) {
        this.exist_last = exist_last;
    }

    public int getExist_next() {
        return exist_next;
    }

    public void setExist_next(int exist_next) {
        this.exist_next = exist_next;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getHave_read() {
        return have_read;
    }

    public void setHave_read(int have_read) {
        this.have_read = have_read;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static so Gson can create elements without an outer instance; it must stay Serializable or
     * serializing the parent fails with NotSerializableException.
     */
    public static class ListBean implements Serializable {
        @Expose
        private String number;
        @Expose
        private int question_type;
        /**
         * Scores are strings, so a JSON number here is kept as its text form.
         */
        @Expose
        private String score;
        @Expose
        private String student_score;
        @Expose
        private int marking_count;
        /**
         * May be null or empty; nothing here requires an entry to have children.
         */
        @Expose
        private List<ChildBean> child;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(int question_type) {
            this.question_type = question_type;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getStudent_score() {
            return student_score;
        }

        public void setStudent_score(String student_score) {
            this.student_score = student_score;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public void setMarking_count(int marking_count) {
            this.marking_count = marking_count;
        }

        public List<ChildBean> getChild() {
            return child;
        }

        public void setChild(List<ChildBean> child) {
            this.child = child;
        }

        public static class ChildBean implements Serializable {
            @Expose
            private String number;
            @Expose
            private String score;
            @Expose
            private String student_score;
            private int mode;

            public int getMode() {
                return mode;
            }

            public void setMode(int mode) {
                this.mode = mode;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getStudent_score() {
                return student_score;
            }

            public void setStudent_score(String student_score) {
                this.student_score = student_score;
            }
        }
    }
}
