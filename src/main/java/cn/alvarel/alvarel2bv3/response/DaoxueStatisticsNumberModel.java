/*
 * Holds per-item statistics parsed by Gson: for each entry identified by a uuid, paired class and
 * grade counts plus a breakdown per option in select. Every level implements Serializable so the
 * whole tree can be written with Java serialization. Each nested type must stay Serializable, or
 * writing the outer object throws NotSerializableException.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class DaoxueStatisticsNumberModel implements Serializable {
    /**
     * No initializer, so a response without this key leaves it null; callers must check before
     * iterating.
     */
    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * Counts come in class_ and grade_ pairs, mirrored in each SelectEntity's class_count and
     * grade_count.
     */
    public static class ListEntity implements Serializable {
        @Expose
        private int class_right_count;
        @Expose
        private int class_use_count;
        @Expose
        private int grade_right_count;
        @Expose
        private int grade_use_count;
        @Expose
        private String uuid;
        /**
         * Also null when absent from the JSON, like the outer list.
         */
        @Expose
        private List<SelectEntity> select;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getClass_right_count() {
            return class_right_count;
        }

        public void setClass_right_count(int class_right_count) {
            this.class_right_count = class_right_count;
        }

        public int getClass_use_count() {
            return class_use_count;
        }

        public void setClass_use_count(int class_use_count) {
            this.class_use_count = class_use_count;
        }

        public int getGrade_right_count() {
            return grade_right_count;
        }

        public void setGrade_right_count(int grade_right_count) {
            this.grade_right_count = grade_right_count;
        }

        public int getGrade_use_count() {
            return grade_use_count;
        }

        public void setGrade_use_count(int grade_use_count) {
            this.grade_use_count = grade_use_count;
        }

        public List<SelectEntity> getSelect() {
            return select;
        }

        public void setSelect(List<SelectEntity> select) {
            this.select = select;
        }

        /**
         * is_right arrives as an int, so it is compared as a number rather than read as a boolean.
         */
        public static class SelectEntity implements Serializable {
            @Expose
            private String option;
            @Expose
            private int class_count;
            @Expose
            private int grade_count;
            @Expose
            private int is_right;

            /**
             * The only constructor, used for building entries in code. Because there is no
             * no-argument constructor, Gson allocates SelectEntity without calling this one.
             * Parsed entries therefore take their field values straight from the JSON, and any
             * keys the JSON lacks stay 0 or null.
             */
            public SelectEntity(String option, int class_count, int grade_count, int is_right) {
                this.option = option;
                this.class_count = class_count;
                this.grade_count = grade_count;
                this.is_right = is_right;
            }

            public String getOption() {
                return option;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public int getClass_count() {
                return class_count;
            }

            public void setClass_count(int class_count) {
                this.class_count = class_count;
            }

            public int getGrade_count() {
                return grade_count;
            }

            public void setGrade_count(int grade_count) {
                this.grade_count = grade_count;
            }

            public int getIs_right() {
                return is_right;
            }

            public void setIs_right(int is_right) {
                this.is_right = is_right;
            }
        }
    }
}
