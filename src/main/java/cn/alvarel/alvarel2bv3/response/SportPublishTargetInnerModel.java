/*
 * Serializable selectable target with a String id, a name, a checked flag and an int
 * xingzhen_type. SportPublishModel and SportTargetParentModel hold lists of these.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

public class SportPublishTargetInnerModel implements Serializable {
    /**
     * Fixed version id for Java serialization. Incompatible field changes will break reading data
     * serialized earlier.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private boolean checked;
    private int xingzhen_type;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getXingzhen_type() {
        return xingzhen_type;
    }

    public void setXingzhen_type(int xingzhen_type) {
        this.xingzhen_type = xingzhen_type;
    }

    /**
     * Leaves every field at its default: null strings, false and 0.
     */
    public SportPublishTargetInnerModel() {
    }

    /**
     * Arguments come name first, then id. Both are Strings, so swapping them at a call site still
     * compiles. xingzhen_type is left at 0.
     */
    public SportPublishTargetInnerModel(String name, String id, boolean checked) {
        this.name = name;
        this.id = id;
        this.checked = checked;
    }
}
