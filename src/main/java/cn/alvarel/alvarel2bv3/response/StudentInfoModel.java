/*
 * Read-only profile of one student: name, sex, avatar, sequence_no, and grade and class names.
 * There are no setters, so fields keep their defaults (null, 0) unless filled reflectively.
 */
package cn.alvarel.alvarel2bv3.response;

public class StudentInfoModel {
    private String name;
    private int sex;
    private String avatar;
    private String sequence_no;
    private String grade_name;
    private String class_name;

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSequence_no() {
        return sequence_no;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public String getClass_name() {
        return class_name;
    }
}
