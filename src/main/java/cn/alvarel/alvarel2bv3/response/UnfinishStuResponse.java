/*
 * Read-only result holding a total question_count and one entry per student with right_count,
 * post_time and feedback.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class UnfinishStuResponse {
    private int question_count;
    private List<ListEntity> list;

    public int getQuestion_count() {
        return question_count;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Serializable with a fixed serialVersionUID, so entries can pass through Java serialization
     * on their own.
     */
    public static class ListEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private int student_id;
        private String student_name;
        private String post_time;
        /**
         * Held separately from question_count, and nothing here checks one against the other, so
         * computing a ratio must guard against question_count being 0.
         */
        private int right_count;
        private String feedback;

        public int getStudent_id() {
            return student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public String getPost_time() {
            return post_time;
        }

        public int getRight_count() {
            return right_count;
        }

        public String getFeedback() {
            return feedback;
        }
    }
}
