/*
 * Per-student answer pictures. Each student entry has a name and a list of picture strings, plus
 * per-question entries that link a question_item_id to a single pictures string.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Students' answer pictures of the questions of a lesson.
 */
public class KeTangFenXiTiMuTongJiDetailModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String student_name;
        /**
         * Here pictures is a list for the student, while QuestionsEntity.pictures is one String.
         * The two levels need different handling.
         */
        private List<String> pictures;
        private List<QuestionsEntity> questions;

        public String getStudent_name() {
            return student_name;
        }

        public List<String> getPictures() {
            return pictures;
        }

        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        public static class QuestionsEntity {
            private int question_item_id;
            private String pictures;

            public int getQuestion_item_id() {
                return question_item_id;
            }

            public String getPictures() {
                return pictures;
            }
        }
    }
}
