/*
 * Holds a response whose course array becomes a list of CourseEntity rows, each with an int id, a
 * name and an int select value. Fields carry Gson's @Expose, and under Gson's default naming the
 * JSON keys must match the snake_case field names exactly.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class RenkeTeaModel {

    @Expose
    private List<CourseEntity> course;

    public void setCourse(List<CourseEntity> course) {
        this.course = course;
    }

    public List<CourseEntity> getCourse() {
        return course;
    }

    /**
     * Unlike most models in this package, neither this class nor its outer class implements
     * Serializable.
     */
    public static class CourseEntity {
        @Expose
        private int course_id;
        @Expose
        private String course_name;
        @Expose
        private int select;

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public void setSelect(int select) {
            this.select = select;
        }

        public int getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public int getSelect() {
            return select;
        }
    }
}
