/*
 * Represents one class entry with grade and class ids, a display name, a sort order and a checked
 * flag, each readable and settable.
 */
package cn.alvarel.alvarel2bv3.response;

/**
 * A class of the teacher's groups in the student leave filter; equal when grade and class are.
 */
public class GroupDetailModel {
    private int grade_id;
    private int class_id;
    private String full_name;
    private int listorder;
    private boolean checked;

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public int getListorder() {
        return listorder;
    }

    public void setListorder(int listorder) {
        this.listorder = listorder;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Equality uses only grade_id and class_id, so two entries with different names, listorder or
     * checked state still match; contains or remove on a list therefore finds a class whatever its
     * checked state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupDetailModel)) return false;
        GroupDetailModel other = (GroupDetailModel) o;
        return grade_id == other.grade_id && class_id == other.class_id;
    }

    /**
     * hashCode mixes the same two ids, keeping it consistent with equals; grade 3, class 5 gives
     * 31*3+5 = 98. Distinct pairs can share a hash, such as grade 0 with class 98.
     */
    @Override
    public int hashCode() {
        return 31 * grade_id + class_id;
    }
}
