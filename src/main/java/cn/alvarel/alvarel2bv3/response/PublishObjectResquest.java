/*
 * Tree of selections with setters on every field, so it can be built in code. It holds a nullable
 * grade_id and a list of classes, and each class has a class_id and a list of group ids.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublishObjectResquest {
    /**
     * grade_id is a boxed Integer, so it can be left null, while the int ids below default to 0
     * when unset.
     */
    private Integer grade_id;
    /**
     * Gson reads and writes this field under the JSON key "class". The Java name has to differ
     * because class is a reserved word.
     */
    @SerializedName("class")
    private List<ClassBean> classX;

    public Integer getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(Integer grade_id) {
        this.grade_id = grade_id;
    }

    public List<ClassBean> getClassX() {
        return classX;
    }

    public void setClassX(List<ClassBean> classX) {
        this.classX = classX;
    }

    public static class ClassBean {
        private int class_id;
        private List<GroupBean> group;

        public int getClass_id() {
            return class_id;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public List<GroupBean> getGroup() {
            return group;
        }

        public void setGroup(List<GroupBean> group) {
            this.group = group;
        }

        public static class GroupBean {
            private int group_id;

            public int getGroup_id() {
                return group_id;
            }

            public void setGroup_id(int group_id) {
                this.group_id = group_id;
            }
        }
    }
}
