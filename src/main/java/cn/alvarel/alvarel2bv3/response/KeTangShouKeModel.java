/*
 * List of questions. Each has objective options (AnswerEntity, with an is_answer flag and the
 * names of students who picked it) and subjective answers (text with student names). Every field
 * is read-only.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Questions taught in a lesson with the students' answers.
 */
public class KeTangShouKeModel {
    private List<QuestionEntity> question;

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public static class QuestionEntity {
        private int question_item_id;
        private int type_id;
        /**
         * number, question_accuracy and error are Strings, so numeric use requires parsing.
         */
        private String number;
        private String title;
        private String title_key;
        private String parse;
        private String parse_key;
        private String question_accuracy;
        /**
         * multiple is an int, not a boolean.
         */
        private int multiple;
        private String error;
        private List<AnswerEntity> answer;
        private List<SubjectiveAnswerEntity> subjective_answer;

        public int getQuestion_item_id() {
            return question_item_id;
        }

        public int getType_id() {
            return type_id;
        }

        public String getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_key() {
            return title_key;
        }

        public String getParse() {
            return parse;
        }

        public String getParse_key() {
            return parse_key;
        }

        public String getQuestion_accuracy() {
            return question_accuracy;
        }

        public int getMultiple() {
            return multiple;
        }

        public String getError() {
            return error;
        }

        public List<AnswerEntity> getAnswer() {
            return answer;
        }

        public List<SubjectiveAnswerEntity> getSubjective_answer() {
            return subjective_answer;
        }

        /**
         * is_answer is an int flag, not a boolean. student holds names, not ids.
         */
        public static class AnswerEntity {
            private String text;
            private int is_answer;
            private List<String> student;

            public String getText() {
                return text;
            }

            public int getIs_answer() {
                return is_answer;
            }

            public List<String> getStudent() {
                return student;
            }
        }

        /**
         * Subjective answers carry no is_answer flag, only the text and the students who gave it.
         */
        public static class SubjectiveAnswerEntity {
            private String text;
            private List<String> student;

            public String getText() {
                return text;
            }

            public List<String> getStudent() {
                return student;
            }
        }
    }
}
