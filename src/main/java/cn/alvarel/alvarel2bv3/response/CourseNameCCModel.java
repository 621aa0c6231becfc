/*
 * Holds a list of courses, each with a string id, a name and an int grade mode; only the course
 * entries are Serializable, not the wrapper.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Courses offered in the quiz course filter.
 */
public class CourseNameCCModel {
    private List<CourseBean> course;

    public List<CourseBean> getCourse() {
        return course;
    }

    public static class CourseBean implements Serializable {
        private String id;
        private String name;
        private int grade_mode;

        public CourseBean() {
        }

        /**
         * Lets code build an entry directly instead of filling one; the no-argument constructor
         * leaves id and name null and grade mode 0.
         */
        public CourseBean(String id, String name, int grade_mode) {
            this.id = id;
            this.name = name;
            this.grade_mode = grade_mode;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getGrade_mode() {
            return grade_mode;
        }
    }
}
