/*
 * Holds a student's answer sheet as two separate lists: subject strings, and QuestionsEntity items
 * giving each question's type, answer and correctness.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * A student's answer sheet of a guided-learning lesson.
 */
public class DaoxueStuDajuanModel {
    private List<String> subject;
    private List<QuestionsEntity> questions;

    public List<String> getSubject() {
        return subject;
    }

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public static class QuestionsEntity {
        private int type;
        private String answer;
        /**
         * is_right is a String rather than a boolean, so callers compare it as text.
         */
        private String is_right;

        public int getType() {
            return type;
        }

        public String getAnswer() {
            return answer;
        }

        public String getIs_right() {
            return is_right;
        }
    }
}
