/*
 * Holds a class id, name and type as mutable strings; the no-argument constructor leaves all three
 * null, while the three-argument one sets them in id, name, type order.
 */
package cn.alvarel.alvarel2bv3.response;

/**
 * A class of the local contacts (classType 1 admin class, 2 moving class, 3 header).
 */
public class ClassModel {
    private String classId;
    private String className;
    /**
     * A string, so the type codes in the class comment compare as text, such as "1" rather than 1.
     */
    private String classType;

    public ClassModel() {
    }

    public ClassModel(String classId, String className, String classType) {
        this.classId = classId;
        this.className = className;
        this.classType = classType;
    }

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
}
