/*
 * Describes one grade by id and name with two class lists of the same ClassListEntity type, plus
 * selection flags used for select-all state. Only the grade and class fields carry @Expose; the
 * flags do not, so under expose-only Gson they are neither read nor written and start false, yet
 * as non-transient fields they survive Java serialization. No method ties the flags together:
 * changing an entity's isChecked never updates isAllChecked or isMovingAllChecked, so callers must
 * keep them in step.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class LianxiBeikeObjectModel implements Serializable {

    @Expose
    private int grade_id;
    @Expose
    private String grade_name;
    @Expose
    private List<ClassListEntity> class_list;
    /**
     * Same entity type as class_list, but its select-all state lives in isMovingAllChecked rather
     * than isAllChecked.
     */
    @Expose
    private List<ClassListEntity> layeredclass_list;

    private boolean isAllChecked;   //班级全选标识
    private boolean isMovingAllChecked; //层次班级全选标识

    public List<ClassListEntity> getLayeredclass_list() {
        return layeredclass_list;
    }

    public void setLayeredclass_list(List<ClassListEntity> layeredclass_list) {
        this.layeredclass_list = layeredclass_list;
    }

    public boolean isAllChecked() {
        return isAllChecked;
    }

    public void setIsAllChecked(boolean isAllChecked) {
        this.isAllChecked = isAllChecked;
    }

    public boolean isMovingAllChecked() {
        return isMovingAllChecked;
    }

    public void setMovingAllChecked(boolean movingAllChecked) {
        isMovingAllChecked = movingAllChecked;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public void setClass_list(List<ClassListEntity> class_list) {
        this.class_list = class_list;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public List<ClassListEntity> getClass_list() {
        return class_list;
    }

    /**
     * Each entity carries its own isChecked, so the selection is stored on the entities of each
     * list separately.
     */
    public static class ClassListEntity implements Serializable{

        @Expose
        private int class_id;
        @Expose
        private String class_name;

        /**
         * Not annotated, so after parsing it is false for every entity until a caller sets it.
         */
        private boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }
    }
}
