/*
 * Holds a parsed JSON response: three name strings, a student count, and two lists of nested
 * entities built from MarkingListEntity and ArbitrationListEntity. Gson fills the fields by
 * reflection, binding each JSON key to the field of exactly the same name, underscores included,
 * so renaming a field changes the key it reads unless @SerializedName or a naming policy is added.
 * Every field carries @Expose, so the data still binds when the Gson instance excludes unannotated
 * fields. Getters hand back the stored references and setters replace them, with no checks.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class YueJuanDetailModel {

    @Expose
    private String marking_name;
    @Expose
    private String grade_name;
    @Expose
    private String course_name;
    /**
     * Whole-response count, kept apart from the per-entry student_count in MarkingListEntity; a
     * missing key leaves it at 0 rather than failing.
     */
    @Expose
    private int student_count;
    /**
     * Stays null, not empty, when the JSON lacks this key, so callers must null-check before
     * iterating; Gson fills a List field with an ArrayList by default.
     */
    @Expose
    private List<MarkingListEntity> marking_list;
    /**
     * Like marking_list, this is null when the key is absent and is never defaulted to an empty
     * list here.
     */
    @Expose
    private List<ArbitrationListEntity> arbitration_list;

    public String getMarking_name() {
        return marking_name;
    }

    public void setMarking_name(String marking_name) {
        this.marking_name = marking_name;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public int getStudent_count() {
        return student_count;
    }

    public void setStudent_count(int student_count) {
        this.student_count = student_count;
    }

    public List<MarkingListEntity> getMarking_list() {
        return marking_list;
    }

    public void setMarking_list(List<MarkingListEntity> marking_list) {
        this.marking_list = marking_list;
    }

    public List<ArbitrationListEntity> getArbitration_list() {
        return arbitration_list;
    }

    public void setArbitration_list(List<ArbitrationListEntity> arbitration_list) {
        this.arbitration_list = arbitration_list;
    }

    /**
     * Declared static so instances can be built without an enclosing YueJuanDetailModel, which
     * Gson needs to create list elements.
     */
    public static class MarkingListEntity {
        @Expose
        private int id;
        @Expose
        private String name;
        /**
         * These flag and mode fields are plain ints with no allowed values defined here; a numeric
         * JSON value binds, but a JSON boolean in their place makes Gson throw during parsing.
         */
        @Expose
        private int is_addition;
        @Expose
        private int is_choose;
        @Expose
        private int marking_mode;
        @Expose
        private int marking_count;
        @Expose
        private int student_count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIs_addition() {
            return is_addition;
        }

        public void setIs_addition(int is_addition) {
            this.is_addition = is_addition;
        }

        public int getIs_choose() {
            return is_choose;
        }

        public void setIs_choose(int is_choose) {
            this.is_choose = is_choose;
        }

        public int getMarking_mode() {
            return marking_mode;
        }

        public void setMarking_mode(int marking_mode) {
            this.marking_mode = marking_mode;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public void setMarking_count(int marking_count) {
            this.marking_count = marking_count;
        }

        public int getStudent_count() {
            return student_count;
        }

        public void setStudent_count(int student_count) {
            this.student_count = student_count;
        }
    }

    /**
     * Repeats the id, name, flag, mode and marking_count keys of MarkingListEntity and adds
     * arbitration_count and all_marking_count; the two classes share no base type, so a change to
     * a shared key must be made in both.
     */
    public static class ArbitrationListEntity {
        @Expose
        private int id;
        @Expose
        private String name;
        @Expose
        private int is_addition;
        @Expose
        private int is_choose;
        @Expose
        private int arbitration_count;
        @Expose
        private int marking_count;
        /**
         * Separate from marking_count; nothing here ties the two values together or checks them
         * against each other.
         */
        @Expose
        private int all_marking_count;
        @Expose
        private int marking_mode;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIs_addition() {
            return is_addition;
        }

        public void setIs_addition(int is_addition) {
            this.is_addition = is_addition;
        }

        public int getIs_choose() {
            return is_choose;
        }

        public void setIs_choose(int is_choose) {
            this.is_choose = is_choose;
        }

        public int getArbitration_count() {
            return arbitration_count;
        }

        public void setArbitration_count(int arbitration_count) {
            this.arbitration_count = arbitration_count;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public void setMarking_count(int marking_count) {
            this.marking_count = marking_count;
        }

        public int getAll_marking_count() {
            return all_marking_count;
        }

        public void setAll_marking_count(int all_marking_count) {
            this.all_marking_count = all_marking_count;
        }

        public int getMarking_mode() {
            return marking_mode;
        }

        public void setMarking_mode(int marking_mode) {
            this.marking_mode = marking_mode;
        }
    }
}
