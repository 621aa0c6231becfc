/*
 * Holds the parsed form of a nested JSON response for Gson. The top level carries two int counts,
 * a list of picture strings and a list of question groups. Each group holds a list of items, and
 * each item holds choice answers, subjective answers and an untyped child list. Every field
 * carries @Expose, so all of them are read and written even when the Gson instance excludes
 * unannotated fields. With no @SerializedName, the snake_case field names are the JSON keys
 * themselves, and nothing here validates or computes values.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Gson sets these fields directly by reflection through the implicit no-arg constructor, so the
 * setters matter only to code that builds or edits an instance by hand. A missing key leaves an
 * int at 0 and a list at null.
 */
public class KeTangLianXiModel {
    @Expose
    private int score_mode;
    @Expose
    private int student_num;
    /**
     * Picture entries stay as raw strings; nothing here parses or checks them, and they are not
     * linked by index to the question groups.
     */
    @Expose
    private List<String> question_pic;
    @Expose
    private List<QuestionEntity> question;

    public void setQuestion_pic(List<String> question_pic) {
        this.question_pic = question_pic;
    }

    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setStudent_num(int student_num) {
        this.student_num = student_num;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this model.
     * Callers must check for null before iterating.
     */
    public List<String> getQuestion_pic() {
        return question_pic;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public int getStudent_num() {
        return student_num;
    }

    /**
     * One group of items. Its count is a separate JSON value and is never derived from or checked
     * against list.size(), so the two can disagree.
     */
    public static class QuestionEntity {

        /**
         * This number is an int, while ListEntity.number is a String. Code that matches a group to
         * its items by number must convert one side first.
         */
        @Expose
        private int number;
        @Expose
        private String type_name;
        @Expose
        private int type_id;
        @Expose
        private int count;
        @Expose
        private List<ListEntity> list;

        public void setNumber(int number) {
            this.number = number;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getNumber() {
            return number;
        }

        public String getType_name() {
            return type_name;
        }

        public int getType_id() {
            return type_id;
        }

        public int getCount() {
            return count;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * One item within a group. Both the answer and subjective_answer lists can be null when
         * their keys are absent, so callers need a null check on each before reading it.
         */
        public static class ListEntity {

            @Expose
            private List<AnswerEntity> answer;
            @Expose
            private List<SubjectiveAnswerEntity> subjective_answer;
            @Expose
            private int error_count;  // 答错人数
            @Expose
            private String title;  // 题目
            /**
             * full_score, avg_score and accuracy are kept as text, so any arithmetic or sorting
             * needs a parse by the caller that handles null and non-numeric strings.
             */
            @Expose
            private String full_score;
            @Expose
            private String number;  // 序号
            @Expose
            private String pid_title_key;
            @Expose
            private String parse;
            @Expose
            private int weike;
            @Expose
            private int multiple;
            @Expose
            private String parse_key;
            @Expose
            private int question_item_id;  // 题目id
            @Expose
            private String avg_score;
            /**
             * With an unbounded wildcard, Gson uses its default Object mapping for the elements:
             * objects become LinkedTreeMap, arrays become lists and numbers become Double. Callers
             * must cast each element.
             */
            @Expose
            private List<?> child;
            @Expose
            private String pid_title;
            @Expose
            private String title_key;
            @Expose
            private String accuracy;
            @Expose
            private String uuid;
            /**
             * error is a String kept apart from error_count. The code keeps no link between the
             * two, so neither can be inferred from the other.
             */
            @Expose
            private String error;

            public void setTitle_key(String title_key) {
                this.title_key = title_key;
            }

            public void setMultiple(int multiple) {
                this.multiple = multiple;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }

            public void setWeike(int weike) {
                this.weike = weike;
            }

            public void setQuestion_item_id(int question_item_id) {
                this.question_item_id = question_item_id;
            }

            public void setParse(String parse) {
                this.parse = parse;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setError(String error) {
                this.error = error;
            }

            public void setError_count(int error_count) {
                this.error_count = error_count;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setPid_title(String pid_title) {
                this.pid_title = pid_title;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setParse_key(String parse_key) {
                this.parse_key = parse_key;
            }

            public void setAnswer(List<AnswerEntity> answer) {
                this.answer = answer;
            }

            public List<SubjectiveAnswerEntity> getSubjective_answer() {
                return subjective_answer;
            }

            public void setSubjective_answer(List<SubjectiveAnswerEntity> subjective_answer) {
                this.subjective_answer = subjective_answer;
            }

            public void setPid_title_key(String pid_title_key) {
                this.pid_title_key = pid_title_key;
            }

            public void setFull_score(String full_score) {
                this.full_score = full_score;
            }

            public void setAvg_score(String avg_score) {
                this.avg_score = avg_score;
            }

            public void setChild(List<?> child) {
                this.child = child;
            }

            public String getTitle_key() {
                return title_key;
            }

            public int getMultiple() {
                return multiple;
            }

            public String getAccuracy() {
                return accuracy;
            }

            public int getWeike() {
                return weike;
            }

            public int getQuestion_item_id() {
                return question_item_id;
            }

            public String getParse() {
                return parse;
            }

            public String getTitle() {
                return title;
            }

            public String getError() {
                return error;
            }

            public int getError_count() {
                return error_count;
            }

            public String getUuid() {
                return uuid;
            }

            public String getPid_title() {
                return pid_title;
            }

            public String getNumber() {
                return number;
            }

            public String getParse_key() {
                return parse_key;
            }

            public List<AnswerEntity> getAnswer() {
                return answer;
            }

            public String getPid_title_key() {
                return pid_title_key;
            }

            public String getFull_score() {
                return full_score;
            }

            public String getAvg_score() {
                return avg_score;
            }

            public List<?> getChild() {
                return child;
            }

            /**
             * One entry in an item's answer list. is_answer is an int rather than a boolean, so
             * callers compare it with a number. Its count is read straight from the JSON and not
             * computed from the other entries.
             */
            public static class AnswerEntity {

                @Expose
                private int is_answer;
                @Expose
                private String student;
                @Expose
                private int count;
                @Expose
                private String text;

                public void setIs_answer(int is_answer) {
                    this.is_answer = is_answer;
                }

                public void setStudent(String student) {
                    this.student = student;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public int getIs_answer() {
                    return is_answer;
                }

                public String getStudent() {
                    return student;
                }

                public int getCount() {
                    return count;
                }

                public String getText() {
                    return text;
                }
            }

            /**
             * Text-only entry in an item's subjective_answer list, with no flag or count field.
             * Either string may be null when its key is absent.
             */
            public static class SubjectiveAnswerEntity {

                @Expose
                private String student;
                @Expose
                private String text;

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public String getStudent() {
                    return student;
                }

                public void setStudent(String student) {
                    this.student = student;
                }
            }
        }
    }
}
