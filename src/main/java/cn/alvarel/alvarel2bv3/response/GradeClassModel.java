/*
 * Lists grades, each with a grade name and its classes by id and name; every level is
 * Serializable, so the whole tree can be written out in one piece.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The school's grades and their classes.
 */
public class GradeClassModel implements Serializable {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private String grade_name;
        @SerializedName("class")
        private List<ClassEntity> classX;

        public String getGrade_name() {
            return grade_name;
        }

        public List<ClassEntity> getClassX() {
            return classX;
        }

        public static class ClassEntity implements Serializable {
            private int class_id;
            private String class_name;

            public int getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }
        }
    }
}
