/*
 * Carries two parallel lists: grades, each with its own list of courses, and classes, each tied
 * directly to a single course by id and name. Ids are held as strings, as is the leader field of a
 * grade, and both grade and class entries carry a url and an int type. Type is the only field with
 * a setter in either entry, so it alone can be overwritten after filling.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * The teacher's grades and classes with their courses (activities, evaluation).
 */
public class ClassCourse {
    private List<GradeListBean> grade_list;
    private List<ClassListBean> class_list;

    public List<GradeListBean> getGrade_list() {
        return grade_list;
    }

    public List<ClassListBean> getClass_list() {
        return class_list;
    }

    public static class GradeListBean {
        private String grade_id;
        private String grade_name;
        /**
         * A string, not a boolean, so compare its text; it is null if never filled.
         */
        private String is_leader;
        private String url;
        /**
         * Reads 0 until it is filled or set; no values are named here.
         */
        private int type;
        private List<CourseListBean> course_list;

        public String getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public String getIs_leader() {
            return is_leader;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<CourseListBean> getCourse_list() {
            return course_list;
        }

        public static class CourseListBean {
            private String course_id;
            private String course_name;

            public String getCourse_id() {
                return course_id;
            }

            public String getCourse_name() {
                return course_name;
            }
        }
    }

    public static class ClassListBean {
        private String class_id;
        private String class_name;
        /**
         * Each class entry names exactly one course, whereas a grade entry holds a list of them.
         */
        private String course_id;
        private String course_name;
        private String url;
        private int type;

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
