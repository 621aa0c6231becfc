/*
 * Pairs a role, given by group_id and group_name fixed at construction, with a list of
 * GroupClassModel items holding each class's name and course. The class list starts null and is
 * set only by setGroupClassModels, so callers must assign it before iterating or check for null.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * One of the teacher's roles with its classes, shown in the drawer.
 */
public class GroupRoleModel {
    private int group_id;
    private String group_name;
    private List<GroupClassModel> groupClassModels;

    public GroupRoleModel(int group_id, String group_name) {
        this.group_id = group_id;
        this.group_name = group_name;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public List<GroupClassModel> getGroupClassModels() {
        return groupClassModels;
    }

    public void setGroupClassModels(List<GroupClassModel> groupClassModels) {
        this.groupClassModels = groupClassModels;
    }

    /**
     * Every field has a setter and there is no constructor with arguments, so items are built
     * empty and filled field by field.
     */
    public static class GroupClassModel {
        private String class_name;
        private String course_name;
        private int course_id;
        /**
         * showCourse is separate from course_name and course_id; it defaults to false and changes
         * only through setShowCourse.
         */
        private boolean showCourse;

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public int getCourse_id() {
            return course_id;
        }

        public void setCourse_id(int course_id) {
            this.course_id = course_id;
        }

        public boolean isShowCourse() {
            return showCourse;
        }

        public void setShowCourse(boolean showCourse) {
            this.showCourse = showCourse;
        }
    }
}
