/*
 * Carries two independent lists, classes and courses, each entry read-only through getters; a
 * class ties its id to a grade id, and a course carries an int grade mode beside its id and name.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Quiz analysis filter: the teacher's classes and courses.
 */
public class CeYanShaixuanModel {
    /**
     * Neither list has an initializer, so either stays null if nothing fills it; check before
     * iterating.
     */
    private List<ClassListBean> class_list;
    private List<CourseListBean> course_list;

    public List<ClassListBean> getClass_list() {
        return class_list;
    }

    public List<CourseListBean> getCourse_list() {
        return course_list;
    }

    public static class ClassListBean {
        private int class_id;
        private int grade_id;
        private String class_name;

        public int getClass_id() {
            return class_id;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public String getClass_name() {
            return class_name;
        }
    }

    public static class CourseListBean {
        private int course_id;
        private String course_name;
        /**
         * An int with no named values here; an entry filled without it reads 0.
         */
        private int grade_mode;

        public int getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public int getGrade_mode() {
            return grade_mode;
        }
    }
}
