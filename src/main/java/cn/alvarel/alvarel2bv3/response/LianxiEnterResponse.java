/*
 * Maps a teacher grade and course structure read from JSON. Three TeacherBean fields share one
 * shape: a group id and grades, each grade with courses and classes, and each course with its own
 * classes. ItemGradeBean is a separate mutable, Serializable holder for a grade's ids and names
 * plus course and class lists; its lists use the same nested types as the tree, so values can be
 * copied across. Gson's @SerializedName maps the JSON key "class" to classX because class is a
 * Java keyword.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LianxiEnterResponse {
    /**
     * All three fields use the same TeacherBean type, so code that walks one can walk the others.
     */
    private TeacherBean course_teacher;
    private TeacherBean beike_teacher;
    private TeacherBean class_teacher;

    public TeacherBean getCourse_teacher() {
        return course_teacher;
    }

    public TeacherBean getBeike_teacher() {
        return beike_teacher;
    }

    public TeacherBean getClass_teacher() {
        return class_teacher;
    }

    public static class TeacherBean {
        private int group_id;
        private List<GradeBean> grade;

        public int getGroup_id() {
            return group_id;
        }

        public List<GradeBean> getGrade() {
            return grade;
        }

        public static class GradeBean {
            private int grade_id;
            private String grade_name;
            private List<CourseBean> course;
            /**
             * Classes listed directly under a grade reuse CourseBean.ClassBean, the same type as
             * classes listed under a course.
             */
            @SerializedName("class")
            private List<CourseBean.ClassBean> classX;

            public int getGrade_id() {
                return grade_id;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public List<CourseBean> getCourse() {
                return course;
            }

            public List<CourseBean.ClassBean> getClassX() {
                return classX;
            }

            /**
             * Serializable, like ClassBean. These are the only tree types ItemGradeBean holds, so
             * serializing an ItemGradeBean reaches no TeacherBean or GradeBean.
             */
            public static class CourseBean implements Serializable {
                private static final long serialVersionUID = 1L;
                private int course_id;
                private String course_name;
                /**
                 * The JSON key is "class"; without this annotation Gson would look for a key named
                 * classX and leave the list null.
                 */
                @SerializedName("class")
                private List<ClassBean> classX;

                public int getCourse_id() {
                    return course_id;
                }

                /**
                 * course_id and course_name have setters, but classX can only be read.
                 */
                public void setCourse_id(int course_id) {
                    this.course_id = course_id;
                }

                public String getCourse_name() {
                    return course_name;
                }

                public void setCourse_name(String course_name) {
                    this.course_name = course_name;
                }

                public List<ClassBean> getClassX() {
                    return classX;
                }

                /**
                 * A class with its count, plus a course id and name that are set only by the
                 * two-argument constructor or filled from outside.
                 */
                public static class ClassBean implements Serializable {
                    private static final long serialVersionUID = 1L;
                    private int class_id;
                    private String class_name;
                    private int count;
                    private int course_id;
                    private String course_name;

                    public int getClass_id() {
                        return class_id;
                    }

                    public String getClass_name() {
                        return class_name;
                    }

                    public int getCount() {
                        return count;
                    }

                    public int getCourse_id() {
                        return course_id;
                    }

                    public String getCourse_name() {
                        return course_name;
                    }

                    /**
                     * Leaves every field at 0 or null.
                     */
                    public ClassBean() {
                    }

                    /**
                     * Sets only the course fields; class_id stays 0, class_name null and count 0.
                     * For example, new ClassBean(3, "x") has getClass_id() of 0.
                     */
                    public ClassBean(int course_id, String course_name) {
                        this.course_id = course_id;
                        this.course_name = course_name;
                    }
                }
            }
        }
    }

    /**
     * Mutable, Serializable holder with a setter for every field. Nothing is set at construction,
     * so its lists and strings start null.
     */
    public static class ItemGradeBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * group_id is a String here but an int in TeacherBean, so copying needs a conversion, e.g.
         * String.valueOf(12) gives "12".
         */
        private String group_id;
        private int grade_id;
        private String grade_name;
        private String item_name;
        private int course_id;
        private String course_name;
        private List<TeacherBean.GradeBean.CourseBean> course;
        /**
         * setItemLists stores the given list itself, so later changes to that list show up here.
         */
        private List<TeacherBean.GradeBean.CourseBean.ClassBean> itemLists;

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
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

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public int getCourse_id() {
            return course_id;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public List<TeacherBean.GradeBean.CourseBean> getCourse() {
            return course;
        }

        public void setCourse(List<TeacherBean.GradeBean.CourseBean> course) {
            this.course = course;
        }

        public List<TeacherBean.GradeBean.CourseBean.ClassBean> getItemLists() {
            return itemLists;
        }

        public void setItemLists(List<TeacherBean.GradeBean.CourseBean.ClassBean> itemLists) {
            this.itemLists = itemLists;
        }
    }
}
