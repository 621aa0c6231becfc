/*
 * Read-only result: a list of rows, each with a course name, a class name and an int mark. Nothing
 * in the class sets the fields, so list stays null until something outside these methods fills it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class XingquStuScoreModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String course_name;
        private String class_name;
        private int mark;

        public String getCourse_name() {
            return course_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public int getMark() {
            return mark;
        }
    }
}
