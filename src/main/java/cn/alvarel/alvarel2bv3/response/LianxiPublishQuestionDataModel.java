/*
 * Question data grouped by type: each model is one type with id, name and score, holding a list of
 * ListEntity questions. Each question can in turn hold ChildEntity sub-questions that repeat the
 * same seven text fields but have no list of their own, so nesting stops at two levels. Every
 * value, ids and scores included, is a String, so numeric work must parse first. All three types
 * are Serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class LianxiPublishQuestionDataModel implements Serializable {

    /**
     * Text, so comparisons use equals rather than ==, and "01" and "1" count as different ids.
     */
    @Expose
    private String type_id;
    @Expose
    private String type_name;
    /**
     * Nothing here derives this from the item scores; it is whatever was received or set.
     */
    @Expose
    private String score;
    @Expose
    private List<ListEntity> list;

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public String getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getScore() {
        return score;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One question; its title and parse text each have a matching _key field, stored as plain
     * strings with nothing here linking the pair.
     */
    public static class ListEntity implements Serializable {
        @Expose
        private String title;
        @Expose
        private String title_key;
        @Expose
        private String option;
        @Expose
        private String answer;
        @Expose
        private String parse;
        @Expose
        private String parse_key;
        @Expose
        private String score;
        /**
         * Null until filled, so callers check it before iterating over sub-questions.
         */
        private List<ChildEntity> child;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitle_key(String title_key) {
            this.title_key = title_key;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setParse(String parse) {
            this.parse = parse;
        }

        public void setParse_key(String parse_key) {
            this.parse_key = parse_key;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setChild(List<ChildEntity> child) {
            this.child = child;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_key() {
            return title_key;
        }

        public String getOption() {
            return option;
        }

        public String getAnswer() {
            return answer;
        }

        public String getParse() {
            return parse;
        }

        public String getParse_key() {
            return parse_key;
        }

        public String getScore() {
            return score;
        }

        public List<ChildEntity> getChild() {
            return child;
        }

        /**
         * Mirrors the question fields one for one but has no child list, which caps the tree at
         * question and sub-question.
         */
        public static class ChildEntity implements Serializable{
            @Expose
            private String title;
            @Expose
            private String title_key;
            @Expose
            private String option;
            @Expose
            private String answer;
            @Expose
            private String parse;
            @Expose
            private String parse_key;
            @Expose
            private String score;

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTitle_key(String title_key) {
                this.title_key = title_key;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setParse(String parse) {
                this.parse = parse;
            }

            public void setParse_key(String parse_key) {
                this.parse_key = parse_key;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getTitle() {
                return title;
            }

            public String getTitle_key() {
                return title_key;
            }

            public String getOption() {
                return option;
            }

            public String getAnswer() {
                return answer;
            }

            public String getParse() {
                return parse;
            }

            public String getParse_key() {
                return parse_key;
            }

            public String getScore() {
                return score;
            }
        }
    }
}
