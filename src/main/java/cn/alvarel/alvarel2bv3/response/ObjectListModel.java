/*
 * Serializable carrier for five values that together describe one target: an exercise id, class
 * id, class group id, grade id and a name. It is built in one step by its constructor and read
 * back through getters. It has no no-argument constructor and no Gson annotations.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

public class ObjectListModel implements Serializable {
    /**
     * The only constructor, so every instance starts with all five values set. The order is
     * exercise id, class id, group id, grade id, name.
     */
    public ObjectListModel(String exercise_id, int class_id, int class_group_id, int grade_id,String name) {
        this.exercise_id = exercise_id;
        this.class_id = class_id;
        this.class_group_id = class_group_id;
        this.grade_id = grade_id;
        this.name = name;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(int grade_id) {
        this.grade_id = grade_id;
    }

    /**
     * Declared after its accessors. Field order does not affect behaviour.
     */
    private int grade_id;
    /**
     * The only id kept as a String. The class, group and grade ids are ints.
     */
    private String exercise_id;
    private int class_id;
    private int class_group_id;
    private String name;

    public String getExercise_id() {
        return exercise_id;
    }

    public void setExercise_id(String exercise_id) {
        this.exercise_id = exercise_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public int getClass_group_id() {
        return class_group_id;
    }

    public void setClass_group_id(int class_group_id) {
        this.class_group_id = class_group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
