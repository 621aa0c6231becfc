/*
 * Models a three-level score response: the root holds entylist, and each EntylistEntity carries an
 * order number, a url string and a list of per-student ListEntity rows. A ListEntity combines the
 * fields of StudentNameModel.ListEntity (line_number, student_id, sequence_no, student_name) with
 * those of StudentScoreModel.ListDataEntity (score, score_line, evaluate), so one row holds both
 * identity and score data. Every level implements Serializable, which the whole tree needs for
 * Java serialization to succeed.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StudentFinalScoreModel implements Serializable {

    @Expose
    private List<EntylistEntity> entylist;

    public List<EntylistEntity> getEntylist() {
        return entylist;
    }

    public void setEntylist(List<EntylistEntity> entylist) {
        this.entylist = entylist;
    }


    /**
     * Must stay Serializable along with ListEntity; a non-serializable element anywhere in the
     * list would make serializing the root throw NotSerializableException.
     */
    public static class EntylistEntity implements Serializable {
        /**
         * An int, so a missing order key in the JSON leaves it 0 rather than null.
         */
        @Expose
        private int order;
        @Expose
        private String url;
        /**
         * Left null, not empty, when the JSON has no list key, so callers must check for null
         * before iterating.
         */
        @Expose
        private List<ListEntity> list;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public static class ListEntity implements Serializable {
            @Expose
            private int line_number;
            @Expose
            private int student_id;
            /**
             * score is a String while score_line and evaluate are ints; a missing score stays
             * null, and a missing int stays 0.
             */
            @Expose
            private String score;
            @Expose
            private int score_line;
            @Expose
            private int evaluate;
            @Expose
            private String sequence_no;
            @Expose
            private String student_name;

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

            public int getLine_number() {
                return line_number;
            }

            public void setLine_number(int line_number) {
                this.line_number = line_number;
            }

            public int getStudent_id() {
                return student_id;
            }

            public void setStudent_id(int student_id) {
                this.student_id = student_id;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public int getScore_line() {
                return score_line;
            }

            public void setScore_line(int score_line) {
                this.score_line = score_line;
            }

            public int getEvaluate() {
                return evaluate;
            }

            public void setEvaluate(int evaluate) {
                this.evaluate = evaluate;
            }
        }
    }
}
