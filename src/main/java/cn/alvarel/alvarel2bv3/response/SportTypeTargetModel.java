/*
 * Holds a course list whose entries carry an int course_id and a course_name. There are getters
 * only, so the list is null unless something outside the class fills it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class SportTypeTargetModel {
    private List<CourseEntity> course;

    public List<CourseEntity> getCourse() {
        return course;
    }

    public static class CourseEntity {
        private int course_id;
        private String course_name;

        public int getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }
    }
}
