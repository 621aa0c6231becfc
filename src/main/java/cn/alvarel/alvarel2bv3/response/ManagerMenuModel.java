/*
 * One row of a flat menu list, marked either as a header by isHeader or as an ordinary row, with
 * its sectionFirstPos and the group, grade, course and class it belongs to. All values come
 * through the single constructor, and no setters exist. An entry therefore cannot change after it
 * is created.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

public class ManagerMenuModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int type;
    private String name;
    private boolean isHeader;
    private int sectionFirstPos;
    private String parameter;
    private int groupId;
    private int gradeId;
    private String gradle_name;
    private String course_name;
    private String url;
    private String groupName;
    private String class_name;
    private int courseId;
    private int class_id;
    private int number;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public int getSectionFirstPos() {
        return sectionFirstPos;
    }

    public String getParameter() {
        return parameter;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public String getGradle_name() {
        return gradle_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getUrl() {
        return url;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getClass_id() {
        return class_id;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Takes fourteen values in a fixed positional order. Many neighbours share a type: groupId,
     * gradeId, courseId and class_id are ints, and most other arguments are Strings. Swapping two
     * of them still compiles. For example, passing the course id where gradeId belongs gives a row
     * whose getGradeId returns that course id.
     */
    public ManagerMenuModel(int type, String name, boolean isHeader, int sectionFirstPos, String parameter, int groupId,
                            int gradeId, String gradle_name, String course_name, String url, String groupName,
                            String class_name, int courseId, int class_id) {
        this.type = type;
        this.name = name;
        this.isHeader = isHeader;
        this.sectionFirstPos = sectionFirstPos;
        this.parameter = parameter;
        this.groupId = groupId;
        this.gradeId = gradeId;
        this.gradle_name = gradle_name;
        this.course_name = course_name;
        this.url = url;
        this.groupName = groupName;
        this.class_name = class_name;
        this.courseId = courseId;
        this.class_id = class_id;
    }
}
