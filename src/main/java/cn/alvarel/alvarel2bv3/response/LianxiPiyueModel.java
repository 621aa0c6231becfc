/*
 * Parses a response with a status summary and a list of per-student rows. status_list holds a
 * student count and a list of StatusAllBean entries (count, name, status), and each ListBean row
 * reuses that same StatusAllBean type for its class_status, so one class describes both the
 * overall breakdown and each row's breakdown. Every data field carries @Expose and every type is
 * Serializable, so it works under expose-only Gson and can be passed as one serialized object.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class LianxiPiyueModel implements Serializable{

    @Expose
    private StatusListBean status_list;
    @Expose
    private List<ListBean> list;

    public StatusListBean getStatus_list() {
        return status_list;
    }

    public void setStatus_list(StatusListBean status_list) {
        this.status_list = status_list;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Summary block; null when the response has no status_list key, and student_count reads 0 when
     * absent.
     */
    public static class StatusListBean implements Serializable{
        @Expose
        private int student_count;
        @Expose
        private List<StatusAllBean> status_all;

        public int getStudent_count() {
            return student_count;
        }

        public void setStudent_count(int student_count) {
            this.student_count = student_count;
        }

        public List<StatusAllBean> getStatus_all() {
            return status_all;
        }

        public void setStatus_all(List<StatusAllBean> status_all) {
            this.status_all = status_all;
        }

        /**
         * Has only a two-argument constructor and no no-argument one, so Gson builds parsed
         * instances without running any constructor and fills the fields straight from JSON; code
         * added to the constructor would not run for parsed objects.
         */
        public static class StatusAllBean implements Serializable{
            @Expose
            private int count;
            @Expose
            private String name;
            @Expose
            private int status;

            /**
             * Sets count and name only, so an entry built here, for example with count 3, reports
             * status 0 until setStatus is called.
             */
            public StatusAllBean(int count, String name) {
                this.count = count;
                this.name = name;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }
    }

    /**
     * One student row. Similar-looking values use different types: score and right_score are text
     * while error_count and count are ints, and if_late is an int while if_evaluate is text, so
     * each must be read with its own type.
     */
    public static class ListBean implements Serializable{
        @Expose
        private int student_id;
        @Expose
        private int user_id;
        @Expose
        private String grade_name;
        @Expose
        private String class_name;
        /**
         * Holds the same StatusAllBean type as the summary, so code that renders one breakdown can
         * render the other; null when the row has no such key.
         */
        @Expose
        private List<StatusListBean.StatusAllBean> class_status;
        @Expose
        private String sequence_no;
        @Expose
        private String student_name;
        @Expose
        private int if_late;
        /**
         * Text, so blank or non-numeric values pass through parsing untouched and must be checked
         * before numeric use.
         */
        @Expose
        private String score;
        @Expose
        private int status;
        @Expose
        private int error_count;
        @Expose
        private int count;
        @Expose
        private String right_score;
        /**
         * Text rather than a boolean or int, so callers compare it as a string against the exact
         * value received.
         */
        @Expose
        private String if_evaluate;
        /**
         * Paired with voice_key below; a missing key leaves the size at 0 and the key null.
         */
        @Expose
        private int voice_size;
        @Expose
        private String voice_key;

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public List<StatusListBean.StatusAllBean> getClass_status() {
            return class_status;
        }

        public void setClass_status(List<StatusListBean.StatusAllBean> class_status) {
            this.class_status = class_status;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getVoice_size() {
            return voice_size;
        }

        public void setVoice_size(int voice_size) {
            this.voice_size = voice_size;
        }

        public String getVoice_key() {
            return voice_key;
        }

        public void setVoice_key(String voice_key) {
            this.voice_key = voice_key;
        }

        public String getIf_evaluate() {
            return if_evaluate;
        }

        public void setIf_evaluate(String if_evaluate) {
            this.if_evaluate = if_evaluate;
        }

        public int getStudent_id() {
            return student_id;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public int getIf_late() {
            return if_late;
        }

        public void setIf_late(int if_late) {
            this.if_late = if_late;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getError_count() {
            return error_count;
        }

        public void setError_count(int error_count) {
            this.error_count = error_count;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getRight_score() {
            return right_score;
        }

        public void setRight_score(String right_score) {
            this.right_score = right_score;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

    }
}
