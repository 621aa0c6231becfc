/*
 * Read-only shape of an answer sheet: pic and question_pic hold images, and list holds one
 * ListEntity per question. Nothing in the class assigns its private fields, so they stay null or
 * zero unless filled reflectively, for example by a JSON mapper.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class StuAnswerKeTangModel {
    private List<PicEntity> pic;
    /**
     * Plain strings, whereas pic wraps each image in a PicEntity that exposes only a key.
     */
    private List<String> question_pic;
    private List<ListEntity> list;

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
        private String key;

        public String getKey() {
            return key;
        }
    }

    public static class ListEntity {
        private String sort;
        private int judge;
        private int question_type;
        private String answer;
        /**
         * answer and right_answer are both Strings, and any check of one against the other is left
         * to callers.
         */
        private String right_answer;
        private String subject_answer_pic;
        private String title;
        /**
         * title and parse each come with a companion *_key string, and the class keeps each pair
         * as separate fields.
         */
        private String title_key;
        private String parse;
        private String parse_key;

        public String getSort() {
            return sort;
        }

        public int getJudge() {
            return judge;
        }

        public int getQuestion_type() {
            return question_type;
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
