/*
 * Read-only roster split into two lists, list and moving_list, that share the StudentEntity shape,
 * so code written for one works on the other. Each student carries its class and a nested list of
 * parent contacts.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class StudentModel {
    private List<StudentEntity> list;
    /**
     * Separate from list, and nothing here keeps the two lists disjoint, so one student could
     * appear in both.
     */
    private List<StudentEntity> moving_list;

    public List<StudentEntity> getList() {
        return list;
    }

    public List<StudentEntity> getMoving_list() {
        return moving_list;
    }

    public static class StudentEntity {
        private int user_id;
        private String name;
        private String avatar;
        private int sex;
        private int class_id;
        private String class_name;
        /**
         * Null until filled, so callers should check it before iterating.
         */
        private List<ParentListEntity> parent_list;

        public int getUser_id() {
            return user_id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public List<ParentListEntity> getParent_list() {
            return parent_list;
        }

        /**
         * Unlike StudentEntity, every field here has a setter, so a parent record can be built or
         * edited in code. student_id refers to a student by id, and nothing checks it against the
         * enclosing student's user_id.
         */
        public static class ParentListEntity {
            private int user_id;
            private int student_id;
            private String identity;
            private String mobile;

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public int getStudent_id() {
                return student_id;
            }

            public void setStudent_id(int student_id) {
                this.student_id = student_id;
            }

            public String getIdentity() {
                return identity;
            }

            public void setIdentity(String identity) {
                this.identity = identity;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }
        }
    }
}
