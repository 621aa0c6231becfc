/*
 * Models one class of parents in the contacts: class id, name and type, checked and expanded
 * flags, a count, and the list of ParentModel entries. Both levels are mutable beans with a setter
 * for every field, and both are Serializable, so a class with its parents can be written out as
 * one object. Checked flags live on both levels and nothing here keeps them in step, so a caller
 * that toggles a class must update its parents itself.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class of parents in the contacts, with its students' parents.
 */
public class ImParentModel implements Serializable {
    private String classId;
    private String className;
    private String classType;
    private boolean isChecked;
    private boolean isExpand;
    /**
     * jihuoCount is stored apart from the parents' jihuo flags and is not recomputed from them; it
     * changes only through setJihuoCount.
     */
    private int jihuoCount;
    /**
     * parentModels starts as an empty list rather than null, and the getter hands out the list
     * itself, so changes made to it change this model.
     */
    private ArrayList<ParentModel> parentModels = new ArrayList<>();

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public int getJihuoCount() {
        return jihuoCount;
    }

    public void setJihuoCount(int jihuoCount) {
        this.jihuoCount = jihuoCount;
    }

    public ArrayList<ParentModel> getParentModels() {
        return parentModels;
    }

    public void setParentModels(ArrayList<ParentModel> parentModels) {
        this.parentModels = parentModels;
    }

    public static class ParentModel implements Serializable {
        private String id;
        private String name;
        private String sex;
        private String avartar;
        private boolean isChecked;
        private boolean jihuo;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAvartar() {
            return avartar;
        }

        public void setAvartar(String avartar) {
            this.avartar = avartar;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public boolean isJihuo() {
            return jihuo;
        }

        public void setJihuo(boolean jihuo) {
            this.jihuo = jihuo;
        }
    }
}
