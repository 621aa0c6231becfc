/*
 * Serializable bean that pairs a name with a list of ClassListEntity items nested in
 * LianxiBeikeObjectModel, read and written through plain getters and setters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class LianxiBeikeModel implements Serializable{

    private List<LianxiBeikeObjectModel.ClassListEntity> list;
    private String name;

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getList.
     */
    public LianxiBeikeModel(List<LianxiBeikeObjectModel.ClassListEntity> list, String name) {
        this.list = list;
        this.name = name;
    }

    /**
     * Leaves both list and name null until the setters are called.
     */
    public LianxiBeikeModel() {
    }

    public List<LianxiBeikeObjectModel.ClassListEntity> getList() {
        return list;
    }

    public void setList(List<LianxiBeikeObjectModel.ClassListEntity> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
