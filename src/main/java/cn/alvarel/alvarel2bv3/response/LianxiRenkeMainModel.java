/*
 * Groups LianxiRenkeModel entries under one grade, named by gradeId and gradeName. Setters store
 * values as given, including a null list. Every level down to CourseEntity is Serializable, so the
 * whole tree can pass through Java serialization if the list objects are serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class LianxiRenkeMainModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int gradeId;
    private String gradeName;
    private List<LianxiRenkeModel> list;

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public List<LianxiRenkeModel> getList() {
        return list;
    }

    public void setList(List<LianxiRenkeModel> list) {
        this.list = list;
    }
}
