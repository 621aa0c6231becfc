/*
 * Plain holder for one selectable type with an id, a name and a checked flag; being Serializable,
 * it can travel in an Intent or Bundle.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

public class SportPublishTypeModel implements Serializable {
    /**
     * A fixed id keeps the serialized form readable after fields change.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private boolean checked;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
