/*
 * Read-only task result made of a student id, a set of int status fields, one String teacher field
 * and a list of entries. Each entry nests its own child entries and a list of teacher and score
 * pairs. Every score is kept as a String while ids and flags are ints, so callers that need
 * arithmetic must parse scores themselves. No field has an initializer or a setter here. Each list
 * getter therefore returns null until something outside these methods fills the field, and
 * otherwise hands out the live list, not a copy.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class YueJuanTaskModel {
    private int student_id;
    private int is_arbitration;
    private int is_problem;
    private String problem_teacher;
    private int marking_position;
    private int is_read;
    private int have_read;
    private int is_completed;
    private int is_full;
    private int exist_last;
    private int exist_next;
    private List<ListEntity> list;

    public int getStudent_id() {
        return student_id;
    }

    public int getIs_arbitration() {
        return is_arbitration;
    }

    public int getIs_problem() {
        return is_problem;
    }

    public String getProblem_teacher() {
        return problem_teacher;
    }

    public int getMarking_position() {
        return marking_position;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getHave_read() {
        return have_read;
    }

    public int getIs_completed() {
        return is_completed;
    }

    public int getIs_full() {
        return is_full;
    }

    public int getExist_last() {
        return exist_last;
    }

    public int getExist_next() {
        return exist_next;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One entry of the task list: an int id and select value, a name, the student's score as text,
     * and two nested lists.
     */
    public static class ListEntity {
        private int id;
        private int select;
        private String name;
        private String student_score;
        private List<ChildEntity> child;
        private List<MarkingTeacherEntity> marking_teacher;

        public int getId() {
            return id;
        }

        public int getSelect() {
            return select;
        }

        public String getName() {
            return name;
        }

        public String getStudent_score() {
            return student_score;
        }

        public List<ChildEntity> getChild() {
            return child;
        }

        public List<MarkingTeacherEntity> getMarking_teacher() {
            return marking_teacher;
        }

        /**
         * Sub-entry of an entry. Its score and student_score are both Strings, unlike its int id.
         */
        public static class ChildEntity {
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

        public static class MarkingTeacherEntity {
            private String teacher_name;
            private String score;

            public String getTeacher_name() {
                return teacher_name;
            }

            public String getScore() {
                return score;
            }
        }
    }
}
