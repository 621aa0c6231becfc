/*
 * Holds one list of class entries whose ids, grade ids, display name and head teacher are all kept
 * as strings, read-only through getters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Growth record tabs: the teacher's classes.
 */
public class ChengZhangJiLuTabModel {
    /**
     * No initializer, so the list is null until it is filled.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String grade_id;
        private String class_id;
        private String name;
        private String head_teacher;

        public String getGrade_id() {
            return grade_id;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getName() {
            return name;
        }

        public String getHead_teacher() {
            return head_teacher;
        }
    }
}
