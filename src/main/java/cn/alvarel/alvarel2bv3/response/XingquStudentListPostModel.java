/*
 * Write-only pair of a student id and an int mark: it has setters and no getters.
 */
package cn.alvarel.alvarel2bv3.response;

public class XingquStudentListPostModel {
    private int student_id;
    private int mark;

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }
}
