/*
 * Holds a list of courses, each a string id and name plus a select flag that starts false and is
 * the only field changed after building.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's courses (subject filters).
 */
public class CourseNameModel {
    /**
     * Starts as an empty list, so getCourse returns an empty list rather than null before filling.
     */
    private List<CourseBean> course = new ArrayList<>();

    public List<CourseBean> getCourse() {
        return course;
    }

    public static class CourseBean implements Serializable {
        private String id;
        private String name;
        private boolean select;

        public CourseBean() {
        }

        /**
         * Sets only id and name; select stays false.
         */
        public CourseBean(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
