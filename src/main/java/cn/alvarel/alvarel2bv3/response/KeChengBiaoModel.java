/*
 * Mutable row that callers build up through the setters, unlike the read-only response models.
 * lists is created empty at construction, so getLists returns a usable list unless setLists(null)
 * is called. No setter checks type against the other fields, so keeping type, times and items
 * consistent is up to the caller.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One timetable row as drawn (type 1 course, 2 course and teacher, 3 common time).
 */
public class KeChengBiaoModel {
    private String id;
    private String start_time;
    private String end_time;
    /**
     * Kept apart from start_time and end_time. Nothing here clears the other fields when this one
     * is set.
     */
    private String common_time;
    private int type;
    /**
     * The initializer gives every new row its own empty mutable list, so items can be added
     * straight away with getLists().add(...).
     */
    private List<KeChengBiaoItemModel> lists = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCommon_time() {
        return common_time;
    }

    public void setCommon_time(String common_time) {
        this.common_time = common_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<KeChengBiaoItemModel> getLists() {
        return lists;
    }

    /**
     * Replaces the list by reference. Passing null makes getLists return null afterwards.
     */
    public void setLists(List<KeChengBiaoItemModel> lists) {
        this.lists = lists;
    }

    /**
     * Item with course and teacher names, both null until set.
     */
    public static class KeChengBiaoItemModel {
        private String course_name;
        private String teacher_name;

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }
    }
}
