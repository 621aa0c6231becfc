/*
 * Describes one student's graded answer sheet for a piece of work marked "Lianxi", in a shape Gson
 * can fill from or write to JSON. The top level holds the sheet-wide numbers: status, type, score,
 * right and wrong counts, percentage, and the next student's name and id. Below it sit two trees
 * of nested static classes. One is SubjectEntity holding AnswerEntity items. The other is
 * QuestionEntity, which holds DetailsEntity items, which can hold ChildEntity items. No key has a
 * @SerializedName, so each JSON key must match the Java field name exactly. Every class in the
 * tree is Serializable, so a whole filled object can go through Java serialization.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Plain data holder with no logic. A key missing from the JSON leaves an int field at 0 and a
 * String or List field at null, so callers must check for null before using text or lists.
 */
public class LianxiStudentAnswerResultModel implements Serializable{

    /**
     * Holds the answer texts as a separate object, apart from the per-question tree in question.
     */
    @Expose private SubjectEntity subject;
    /**
     * Integer code kept exactly as delivered. No shown code gives any of its values a meaning.
     */
    @Expose private int status;
    @Expose private int type;
    /**
     * Kept as text rather than a number, so any arithmetic on it needs a parse that can fail on
     * empty or non-numeric input.
     */
    @Expose private String score;//分数
    /**
     * An int flag read through getIs_score and written through setIs_score. Those two accessors
     * sit further down, between getScore and getNext_student_name.
     */
    @Expose private int is_score;
    /**
     * Paired with next_student_id. When the response has no next student, this is null and the id
     * is 0.
     */
    @Expose private String next_student_name;
    @Expose private int next_student_id;//下一个学生的id
    /**
     * Stored as delivered. Nothing here compares it with the length of question or correct.
     */
    @Expose private int size;
    /**
     * Not recomputed from the question list, so it can differ from question.size() if the server
     * sends different numbers.
     */
    @Expose private int question_count;//题目的个数
    /**
     * Together with err_count, kept as sent and never checked against question_count. For example,
     * 10 questions with 7 right and 2 wrong keeps 7 and 2 as they are, with no third count for the
     * remainder.
     */
    @Expose private int right_count;
    @Expose private int err_count;
    /**
     * Text, not a number, so "85%" and "85" are both stored unchanged. Any display or calculation
     * must handle whatever format the server uses.
     */
    @Expose private String percentage;
    /**
     * Separate from score. Both are Strings and neither is derived from the other in this class.
     */
    @Expose private String student_score;
    /**
     * Kept as a String, so ordering by it is text ordering. For example, "10" sorts before "9".
     */
    @Expose private String sequence_no;
    @Expose private String student_name;
    /**
     * Per-question breakdown. Each entry carries its own score, count and list of answered items.
     */
    @Expose private List<QuestionEntity> question;
    /**
     * A flat list of strings kept next to question. No code here links its entries to particular
     * questions.
     */
    @Expose private List<String> correct;

    public void setSubject(SubjectEntity subject) {
        this.subject = subject;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setNext_student_name(String next_student_name) {
        this.next_student_name = next_student_name;
    }

    public void setNext_student_id(int next_student_id) {
        this.next_student_id = next_student_id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setQuestion_count(int question_count) {
        this.question_count = question_count;
    }

    public void setRight_count(int right_count) {
        this.right_count = right_count;
    }

    public void setErr_count(int err_count) {
        this.err_count = err_count;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public void setStudent_score(String student_score) {
        this.student_score = student_score;
    }

    public void setSequence_no(String sequence_no) {
        this.sequence_no = sequence_no;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    /**
     * Stores the caller's list reference itself. Later changes to that list show through
     * getQuestion, and the reverse is also true.
     */
    public void setQuestion(List<QuestionEntity> question) {
        this.question = question;
    }

    public void setCorrect(List<String> correct) {
        this.correct = correct;
    }

    public SubjectEntity getSubject() {
        return subject;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getScore() {
        return score;
    }

    /**
     * Accessor pair for is_score. It is declared among the getters, unlike the other setters,
     * which are grouped above.
     */
    public int getIs_score() {
        return is_score;
    }

    public void setIs_score(int is_score) {
        this.is_score = is_score;
    }

    public String getNext_student_name() {
        return next_student_name;
    }

    public int getNext_student_id() {
        return next_student_id;
    }

    public int getSize() {
        return size;
    }

    public int getQuestion_count() {
        return question_count;
    }

    public int getRight_count() {
        return right_count;
    }

    public int getErr_count() {
        return err_count;
    }

    public String getPercentage() {
        return percentage;
    }

    public String getStudent_score() {
        return student_score;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public String getStudent_name() {
        return student_name;
    }

    /**
     * Returns the stored list itself, or null when the key was absent. Callers should not assume
     * it is empty rather than null.
     */
    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public List<String> getCorrect() {
        return correct;
    }

    /**
     * Wrapper whose only content is the answer list. It is nested so the JSON key "subject" maps
     * to an object that contains "answer".
     */
    public static class SubjectEntity implements Serializable {

        /**
         * May be null if the "answer" key is missing inside "subject".
         */
        @Expose private List<AnswerEntity> answer;

        public void setAnswer(List<AnswerEntity> answer) {
            this.answer = answer;
        }

        public List<AnswerEntity> getAnswer() {
            return answer;
        }

        /**
         * Leaf object with two text fields, original and postil. Both are null when not sent.
         */
        public static class AnswerEntity implements Serializable{

            @Expose private String original;
            @Expose private String postil;

            public void setOriginal(String original) {
                this.original = original;
            }

            public void setPostil(String postil) {
                this.postil = postil;
            }

            public String getOriginal() {
                return original;
            }

            public String getPostil() {
                return postil;
            }
        }
    }

    /**
     * One question on the sheet. Its details list holds the answered items, and each item can hold
     * child items.
     */
    public static class QuestionEntity implements Serializable{

        /**
         * Identifier of the question as an int. It is 0 when absent, which a caller cannot tell
         * apart from a real id of 0.
         */
        @Expose private int question_id;
        @Expose private int number;
        @Expose private int type_id;
        /**
         * Kept with type_id. Both come from the server and are not checked against each other.
         */
        @Expose private String type_name;
        /**
         * Per-question score as text, independent of the sheet-level score field.
         */
        @Expose private String score;
        /**
         * Stored as given. It is not tied to details.size().
         */
        @Expose private int count;
        @Expose private List<DetailsEntity> details;

        public void setQuestion_id(int question_id) {
            this.question_id = question_id;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDetails(List<DetailsEntity> details) {
            this.details = details;
        }

        public int getQuestion_id() {
            return question_id;
        }

        public int getNumber() {
            return number;
        }

        public int getType_id() {
            return type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public String getScore() {
            return score;
        }

        public int getCount() {
            return count;
        }

        public List<DetailsEntity> getDetails() {
            return details;
        }

        /**
         * One answered item within a question. The expected answer, the student's answer and the
         * right/wrong mark travel together as Strings.
         */
        public static class DetailsEntity implements Serializable{

            /**
             * The only int key field at this level. number, uuid and the other fields are text.
             */
            @Expose private int question_item_id;
            /**
             * Text here, while the parent QuestionEntity keeps number as an int. The same JSON key
             * therefore parses differently at the two levels.
             */
            @Expose private String number;
            @Expose private String uuid;
            @Expose private String option;
            @Expose private String answer;
            @Expose private String my_answer;
            /**
             * A String, not a boolean, so any test of correctness must compare text values.
             */
            @Expose private String is_right;
            @Expose private String voice_key;
            @Expose private String voice_size;
            /**
             * Text flag kept as delivered. No shown code interprets it.
             */
            @Expose private String if_evaluate;
            /**
             * The student's score for this item. score below holds the item's own score value.
             * Both are text.
             */
            @Expose private String my_score;
            @Expose private String score;
            /**
             * Int field kept as delivered. No shown code interprets it.
             */
            @Expose private int weike;
            /**
             * Sub-items of this item, or null when the key is absent. The ChildEntity type has no
             * list of its own, so the tree ends one level below here.
             */
            @Expose private List<ChildEntity> child;

            public void setQuestion_item_id(int question_item_id) {
                this.question_item_id = question_item_id;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public void setMy_answer(String my_answer) {
                this.my_answer = my_answer;
            }

            public void setIs_right(String is_right) {
                this.is_right = is_right;
            }

            public void setVoice_key(String voice_key) {
                this.voice_key = voice_key;
            }

            public void setVoice_size(String voice_size) {
                this.voice_size = voice_size;
            }

            public void setIf_evaluate(String if_evaluate) {
                this.if_evaluate = if_evaluate;
            }

            public void setMy_score(String my_score) {
                this.my_score = my_score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setWeike(int weike) {
                this.weike = weike;
            }

            public void setChild(List<ChildEntity> child) {
                this.child = child;
            }

            public int getQuestion_item_id() {
                return question_item_id;
            }

            public String getNumber() {
                return number;
            }

            public String getUuid() {
                return uuid;
            }

            public String getOption() {
                return option;
            }

            public String getAnswer() {
                return answer;
            }

            public String getMy_answer() {
                return my_answer;
            }

            public String getIs_right() {
                return is_right;
            }

            public String getVoice_key() {
                return voice_key;
            }

            public String getVoice_size() {
                return voice_size;
            }

            public String getIf_evaluate() {
                return if_evaluate;
            }

            public String getMy_score() {
                return my_score;
            }

            public String getScore() {
                return score;
            }

            public int getWeike() {
                return weike;
            }

            public List<ChildEntity> getChild() {
                return child;
            }

            /**
             * Carries the same thirteen keys as DetailsEntity but no child list. Any deeper
             * nesting in the JSON is therefore dropped during parsing.
             */
            public static class ChildEntity implements Serializable{

                @Expose private int question_item_id;
                @Expose private String number;
                @Expose private String uuid;
                @Expose private String option;
                @Expose private String answer;
                @Expose private String my_answer;
                /**
                 * Text, like the parent's is_right, and compared the same way.
                 */
                @Expose private String is_right;
                @Expose private String voice_key;
                @Expose private String voice_size;
                @Expose private String if_evaluate;
                @Expose private String my_score;
                @Expose private String score;
                @Expose private int weike;

                public void setQuestion_item_id(int question_item_id) {
                    this.question_item_id = question_item_id;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public void setUuid(String uuid) {
                    this.uuid = uuid;
                }

                public void setOption(String option) {
                    this.option = option;
                }

                public void setAnswer(String answer) {
                    this.answer = answer;
                }

                public void setMy_answer(String my_answer) {
                    this.my_answer = my_answer;
                }

                public void setIs_right(String is_right) {
                    this.is_right = is_right;
                }

                public void setVoice_key(String voice_key) {
                    this.voice_key = voice_key;
                }

                public void setVoice_size(String voice_size) {
                    this.voice_size = voice_size;
                }

                public void setIf_evaluate(String if_evaluate) {
                    this.if_evaluate = if_evaluate;
                }

                public void setMy_score(String my_score) {
                    this.my_score = my_score;
                }

                public void setScore(String score) {
                    this.score = score;
                }

                public void setWeike(int weike) {
                    this.weike = weike;
                }

                public int getQuestion_item_id() {
                    return question_item_id;
                }

                public String getNumber() {
                    return number;
                }

                public String getUuid() {
                    return uuid;
                }

                public String getOption() {
                    return option;
                }

                public String getAnswer() {
                    return answer;
                }

                public String getMy_answer() {
                    return my_answer;
                }

                public String getIs_right() {
                    return is_right;
                }

                public String getVoice_key() {
                    return voice_key;
                }

                public String getVoice_size() {
                    return voice_size;
                }

                public String getIf_evaluate() {
                    return if_evaluate;
                }

                public String getMy_score() {
                    return my_score;
                }

                public String getScore() {
                    return score;
                }

                /**
                 * Last accessor of the deepest level. Like every getter in this file, it returns
                 * the stored field without any conversion.
                 */
                public int getWeike() {
                    return weike;
                }
            }
        }
    }
}
