/*
 * Per-question right, error and waiver counts as separate ints. No total is kept, so any total or
 * rate has to be computed by the caller.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Question statistics of a lesson.
 */
public class KetangStuModel {
    private List<QuestionsEntity> questions;

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public static class QuestionsEntity {
        private String uuid;
        private String cpj_area_name;
        private int right_count;
        private int error_count;
        private int waiver_count;

        public String getUuid() {
            return uuid;
        }

        public String getCpj_area_name() {
            return cpj_area_name;
        }

        public int getRight_count() {
            return right_count;
        }

        public int getError_count() {
            return error_count;
        }

        public int getWaiver_count() {
            return waiver_count;
        }
    }
}
