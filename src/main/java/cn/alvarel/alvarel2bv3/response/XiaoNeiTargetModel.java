/*
 * Pairs a teacher_id with a name, and each setter returns this so a value can be built in one
 * chained expression, such as new XiaoNeiTargetModel().setTeacher_id(5).setName(n).
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

public class XiaoNeiTargetModel implements Serializable{

    private int teacher_id;
    private String name;

    public int getTeacher_id() {
        return teacher_id;
    }

    public XiaoNeiTargetModel setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
        return this;
    }

    public String getName() {
        return name;
    }

    public XiaoNeiTargetModel setName(String name) {
        this.name = name;
        return this;
    }
}
