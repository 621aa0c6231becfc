/*
 * Names one group of courses, tagged with an int type, holding CourseEntity items from
 * LianxiObjectResponse. The list is stored by reference. If it holds the same CourseEntity objects
 * as a response, toggling isChecked here changes them there too.
 */
package cn.alvarel.alvarel2bv3.response;

import cn.alvarel.alvarel2bv3.response.LianxiObjectResponse.ListEntity.CourseEntity;

import java.io.Serializable;
import java.util.List;

public class LianxiRenkeModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private int type;
    private List<CourseEntity> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CourseEntity> getList() {
        return list;
    }

    public void setList(List<CourseEntity> list) {
        this.list = list;
    }
}
