/*
 * Gson model of the exercise navigation reply: three role sections, each with a group id and a
 * nested set of classes. The subject and head teacher sections list classes directly, while the
 * lesson preparer section nests grade, then course, then class. A role missing from the JSON
 * leaves its getter returning null, and missing numbers and flags read as 0 and false. The select
 * flags on grades and courses and the ClassBean setters let callers change those values in place
 * after parsing.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Exercise entrance navigation: the roles (subject teacher, lesson preparer, head teacher) and their classes.
 */
public class AppNaviGationResponse {
    /**
     * Field names match the JSON keys, since no SerializedName is given for them.
     */
    private CourseTeacherBean course_teacher;
    private BeikeTeacherBean beike_teacher;
    private ClassTeacherBean class_teacher;

    public CourseTeacherBean getCourse_teacher() {
        return course_teacher;
    }

    public BeikeTeacherBean getBeike_teacher() {
        return beike_teacher;
    }

    public ClassTeacherBean getClass_teacher() {
        return class_teacher;
    }

    public static class CourseTeacherBean {
        private int group_id;
        /**
         * "class" is a Java keyword, so the JSON key is mapped onto the field classX.
         */
        @SerializedName("class")
        private List<ClassBean> classX;

        public int getGroup_id() {
            return group_id;
        }

        public List<ClassBean> getClassX() {
            return classX;
        }
    }

    public static class ClassTeacherBean {
        private int group_id;
        @SerializedName("class")
        private List<ClassBean> classX;

        public int getGroup_id() {
            return group_id;
        }

        public List<ClassBean> getClassX() {
            return classX;
        }
    }

    public static class BeikeTeacherBean {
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
             * Read from the JSON when present, otherwise false; setSelect changes it in place.
             */
            private boolean select;

            public int getGrade_id() {
                return grade_id;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public List<CourseBean> getCourse() {
                return course;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }

            public static class CourseBean {
                private int course_id;
                private String course_name;
                /**
                 * Same keyword mapping as in the role sections.
                 */
                @SerializedName("class")
                private List<ClassBean> classX;
                private boolean select;

                public int getCourse_id() {
                    return course_id;
                }

                public String getCourse_name() {
                    return course_name;
                }

                public List<ClassBean> getClassX() {
                    return classX;
                }

                public boolean isSelect() {
                    return select;
                }

                public void setSelect(boolean select) {
                    this.select = select;
                }
            }
        }
    }

    /**
     * Shared by all three role sections, so a class has the same shape whether reached directly or
     * through a grade and course.
     */
    public static class ClassBean {
        private int class_id;
        private String class_name;
        private int grade_id;
        private String grade_name;
        private int course_id;
        private String course_name;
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

        /**
         * Unlike the ids and names above, the grade and course fields are writable, so callers can
         * fill them in after parsing.
         */
        public void setGrade_id(int grade_id) {
            this.grade_id = grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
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

        /**
         * Only a getter here: unlike the grade and course beans, this flag cannot be changed after
         * parsing.
         */
        public boolean isSelect() {
            return select;
        }
    }
}
