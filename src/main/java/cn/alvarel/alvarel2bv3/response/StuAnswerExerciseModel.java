/*
 * Read-only structure with three levels. The top holds score_mode, pic entries, question_pic
 * strings and a list of question groups. Each group has a question_type, a question_name and its
 * own list of ItemEntity. Each item carries sort, judge, the given and right answers, an answer
 * picture, score and full_score, and title and parse text with paired _key strings. No code here
 * assigns any field, so every value comes from outside the class and any list may be null.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class StuAnswerExerciseModel {
    private int score_mode;
    private List<PicEntity> pic;
    private List<String> question_pic;
    private List<ListEntity> list;

    public int getScore_mode() {
        return score_mode;
    }

    public List<PicEntity> getPic() {
        return pic;
    }

    public List<String> getQuestion_pic() {
        return question_pic;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class PicEntity {
        /**
         * PicEntity wraps a single key string, while question_pic holds bare strings, so the two
         * picture lists have different shapes.
         */
        private String key;

        public String getKey() {
            return key;
        }
    }

    public static class ListEntity {
        private int question_type;
        private String question_name;
        /**
         * Has the same getter name, getList, as the outer class, but returns items rather than
         * groups.
         */
        private List<ItemEntity> list;

        public int getQuestion_type() {
            return question_type;
        }

        public String getQuestion_name() {
            return question_name;
        }

        public List<ItemEntity> getList() {
            return list;
        }

        public static class ItemEntity {
            /**
             * sort, score and full_score are Strings, so ordering or summing items needs parsing.
             * Compared as text, a sort of "10" comes before "2".
             */
            private String sort;
            /**
             * judge is the only int in an item, and this class gives its values no meaning.
             */
            private int judge;
            private String answer;
            private String right_answer;
            private String subject_answer_pic;
            private String score;
            private String full_score;
            private String pid_title;
            /**
             * Each text field has a matching _key String (pid_title and pid_title_key, title and
             * title_key, parse and parse_key). The class stores each pair side by side without
             * linking them.
             */
            private String pid_title_key;
            private String title;
            private String title_key;
            private String parse;
            private String parse_key;

            public String getSort() {
                return sort;
            }

            public int getJudge() {
                return judge;
            }

            public String getAnswer() {
                return answer;
            }

            public String getRight_answer() {
                return right_answer;
            }

            public String getSubject_answer_pic() {
                return subject_answer_pic;
            }

            public String getScore() {
                return score;
            }

            public String getFull_score() {
                return full_score;
            }

            public String getPid_title() {
                return pid_title;
            }

            public String getPid_title_key() {
                return pid_title_key;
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
        }
    }
}
