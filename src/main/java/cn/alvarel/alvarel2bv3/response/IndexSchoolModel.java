/*
 * Lists functions, each with an id, a name, an untreated count and an is_admin flag kept as an
 * int.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * School affairs functions and their untreated counts.
 */
public class IndexSchoolModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int function_id;
        private String function_name;
        /**
         * untreated is an int that defaults to 0 when not supplied, so a zero count and a missing
         * count look the same.
         */
        private int untreated;
        private int is_admin;

        public int getFunction_id() {
            return function_id;
        }

        public String getFunction_name() {
            return function_name;
        }

        public int getUntreated() {
            return untreated;
        }

        public int getIs_admin() {
            return is_admin;
        }
    }
}
