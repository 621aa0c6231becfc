/*
 * Holds a three-level tree of grades, each grade's courses, and each course's classes, read
 * through getters. The only values that can change are the isChecked flags on courses and on
 * classes. The nested ListEntity, CourseEntity and ClassListEntity types are Serializable with a
 * fixed serialVersionUID, but the outer wrapper is not. So only the nested entries can go where
 * Java serialization is required.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class LianxiObjectResponse {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private int grade_id;
        private String grade_name;
        /**
         * course and layeredclass_course are two separate lists of the same CourseEntity type.
         * Nothing here merges them, so a caller wanting every course of a grade has to read both.
         */
        private List<CourseEntity> course;
        private List<CourseEntity> layeredclass_course;

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public List<CourseEntity> getCourse() {
            return course;
        }

        public List<CourseEntity> getLayeredclass_course() {
            return layeredclass_course;
        }

        public static class CourseEntity implements Serializable {
            private static final long serialVersionUID = 1L;
            private int course_id;
            private String course_name;
            /**
             * Setting this flag does not touch the isChecked flags of the entries in class_list.
             * Callers must keep a course and its classes in step themselves.
             */
            private boolean isChecked;
            private List<ClassListEntity> class_list;

            public int getCourse_id() {
                return course_id;
            }

            public String getCourse_name() {
                return course_name;
            }

            public boolean isChecked() {
                return isChecked;
            }

            public void setIsChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            public List<ClassListEntity> getClass_list() {
                return class_list;
            }

            /**
             * Each class keeps its own isChecked flag, which starts false on an object built with
             * new.
             */
            public static class ClassListEntity implements Serializable {
                private static final long serialVersionUID = 1L;
                private int class_id;
                private String class_name;
                private boolean isChecked;

                public int getClass_id() {
                    return class_id;
                }

                public String getClass_name() {
                    return class_name;
                }

                public boolean isChecked() {
                    return isChecked;
                }

                public void setIsChecked(boolean isChecked) {
                    this.isChecked = isChecked;
                }
            }
        }
    }
}
