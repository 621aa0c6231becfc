/*
 * Holds a list of class entries, each carrying its id, name and a student id string; only that
 * student id can be changed after the object is built, and nothing here sets the list itself.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Classes to choose students from when publishing a growth record.
 */
public class CZJLClassListModel {
    private List<ClassListEntity> class_list;

    public List<ClassListEntity> getClass_list() {
        return class_list;
    }

    public static class ClassListEntity {
        private String class_id;
        private String class_name;
        private String stu_id;

        public String getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getStu_id() {
            return stu_id;
        }

        public void setStu_id(String stu_id) {
            this.stu_id = stu_id;
        }
    }
}
