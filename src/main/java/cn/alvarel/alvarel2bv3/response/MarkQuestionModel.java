/*
 * Holds one student's marking sheet: a student_id, is_read and have_read values, exist_last and
 * exist_next ints, and a three-level tree of questions. ListBean is the top level, ChildBeanX the
 * middle and ChildBean the bottom, and each level keeps score and student_score as Strings.
 * ChildBeanX is fully editable, ListBean allows only student_score to be set, and ChildBean is
 * read-only. So values entered by a user can be stored on the top two levels but not on the bottom
 * one.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class MarkQuestionModel {
    private int is_read;
    private int have_read;
    private int student_id;
    private int exist_last;
    private int exist_next;
    private List<ListBean> list;

    public int getIs_read() {
        return is_read;
    }

    public int getHave_read() {
        return have_read;
    }

    public int getStudent_id() {
        return student_id;
    }

    public int getExist_last() {
        return exist_last;
    }

    public int getExist_next() {
        return exist_next;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int id;
        private String name;
        /**
         * Scores are Strings, so any sum or comparison needs parsing by the caller. A blank or
         * non-numeric value is kept as it is.
         */
        private String score;
        private String student_score;
        private int select;
        private int is_choose;
        private int optional_number;
        private int question_type;
        private List<ChildBeanX> child;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public String getStudent_score() {
            return student_score;
        }

        /**
         * This is the only writable field of ListBean. Setting it changes no student_score in
         * child, and changing a child's score does not update this one.
         */
        public void setStudent_score(String student_score) {
            this.student_score = student_score;
        }

        public int getSelect() {
            return select;
        }

        public int getIs_choose() {
            return is_choose;
        }

        public int getOptional_number() {
            return optional_number;
        }

        public int getQuestion_type() {
            return question_type;
        }

        public List<ChildBeanX> getChild() {
            return child;
        }

        public static class ChildBeanX {
            private int id;
            private int sid;
            private String name;
            private String score;
            private String student_score;
            /**
             * selected is a boolean, unlike the int flags on ListBean. It starts false on a
             * ChildBeanX built with new.
             */
            private boolean selected;
            private int mode;
            private List<ChildBean> child;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getSid() {
                return sid;
            }

            public void setSid(int sid) {
                this.sid = sid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getStudent_score() {
                return student_score;
            }

            public void setStudent_score(String student_score) {
                this.student_score = student_score;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public int getMode() {
                return mode;
            }

            public void setMode(int mode) {
                this.mode = mode;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            /**
             * ChildBean has getters only, so its student_score cannot be changed through this
             * class.
             */
            public static class ChildBean {
                private int id;
                private String name;
                private String score;
                private String student_score;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getScore() {
                    return score;
                }

                public String getStudent_score() {
                    return student_score;
                }
            }
        }
    }
}
