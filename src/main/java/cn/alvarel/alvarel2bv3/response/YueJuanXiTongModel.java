/*
 * Read-only list of entries, except for setList, which replaces the whole list reference at once.
 * Each entry carries an int id, three names, a student count and an int is_suspend field.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * 阅卷系统：当前老师可查看的阅卷列表
 */
public class YueJuanXiTongModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through getList.
     */
    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity {
        private int id;
        private String marking_name;
        private String grade_name;
        private String course_name;
        private int student_count;
        private int is_suspend;

        public int getId() {
            return id;
        }

        public String getMarking_name() {
            return marking_name;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public String getCourse_name() {
            return course_name;
        }

        public int getStudent_count() {
            return student_count;
        }

        public int getIs_suspend() {
            return is_suspend;
        }
    }
}
