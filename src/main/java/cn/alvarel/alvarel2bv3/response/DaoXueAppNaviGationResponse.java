/*
 * Holds two role blocks of the same shape, each with an int group id and a list of courses. A
 * course reaches classes two ways: directly through its own class list, and through its grades,
 * each of which holds a class list too. Courses, grades and classes each carry a select flag
 * starting false. Grades and classes also let their grade id and name be set, and a grade's class
 * list can be replaced.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Guided learning navigation: courses of the subject-teacher and lesson-preparer roles.
 */
public class DaoXueAppNaviGationResponse {
    private TeacherBean course_teacher;
    /**
     * Same TeacherBean type as course_teacher; either block is null if absent.
     */
    private TeacherBean beike_teacher;

    public TeacherBean getCourse_teacher() {
        return course_teacher;
    }

    public TeacherBean getBeike_teacher() {
        return beike_teacher;
    }

    public static class TeacherBean {
        private int group_id;
        private List<CourseBeanX> course;

        public int getGroup_id() {
            return group_id;
        }

        public List<CourseBeanX> getCourse() {
            return course;
        }
    }

    public static class CourseBeanX {
        private int course_id;
        private String course_name;
        private boolean select;
        /**
         * Gson maps the JSON key class here, because class is reserved in Java; GradeBean uses the
         * same mapping.
         */
        @SerializedName("class")
        private List<ClassBean> classX;
        /**
         * Nothing here links classes in this list to those under grade; select flags on them are
         * set independently.
         */
        private List<GradeBean> grade;

        public int getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public List<ClassBean> getClassX() {
            return classX;
        }

        public List<GradeBean> getGrade() {
            return grade;
        }

        public static class GradeBean {
            private int grade_id;
            private String grade_name;
            @SerializedName("class")
            private List<ClassBean> classX;
            private boolean select;

            public int getGrade_id() {
                return grade_id;
            }

            public void setGrade_id(int grade_id) {
                this.grade_id = grade_id;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public void setGrade_name(String grade_name) {
                this.grade_name = grade_name;
            }

            public List<ClassBean> getClassX() {
                return classX;
            }

            /**
             * Replaces the whole class list reference; the list passed in is stored as is, not
             * copied.
             */
            public void setClassX(List<ClassBean> classX) {
                this.classX = classX;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }

    public static class ClassBean {
        private int class_id;
        private String class_name;
        /**
         * A class keeps its own grade id and name, both settable independently of any enclosing
         * GradeBean.
         */
        private int grade_id;
        private String grade_name;
        private boolean select;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public void setGrade_id(int grade_id) {
            this.grade_id = grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
