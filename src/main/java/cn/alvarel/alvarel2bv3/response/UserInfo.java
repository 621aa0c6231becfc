/*
 * Read-only record of the user's school, stage, im_url and im_server strings, a file string and a
 * nested details block; setAvatar is its only setter. Every class here is Serializable but
 * declares no serialVersionUID, so Java derives one from each class's shape, and adding or
 * removing a field changes it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in teacher in the chosen school (school_public/my_info).
 */
public class UserInfo implements Serializable {

    private int user_id;
    private String school_code;
    private String school_name;
    private int stage;
    private String im_url;
    private String im_server;
    private String file;
    private DetailsEntity details;

    public int getUser_id() {
        return user_id;
    }

    public String getSchool_code() {
        return school_code;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getStage() {
        return stage;
    }

    public String getIm_url() {
        return im_url;
    }

    public String getIm_server() {
        return im_server;
    }

    public String getFile() {
        return file;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    public static class DetailsEntity implements Serializable {
        private int teacher_id;
        private String name;
        private int sex;
        private String avatar;
        private int add_noticep;
        private int add_noticet;
        /**
         * group and lead_group are independent lists: one group id can appear in both, and nothing
         * here matches entries across them.
         */
        private List<GroupEntity> group;
        private List<LeadGroupBean> lead_group;

        public int getTeacher_id() {
            return teacher_id;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getAdd_noticep() {
            return add_noticep;
        }

        public int getAdd_noticet() {
            return add_noticet;
        }

        public List<GroupEntity> getGroup() {
            return group;
        }

        public List<LeadGroupBean> getLead_group() {
            return lead_group;
        }

        /** A group the teacher belongs to, with its detail (the classes or members it covers). */
        public static class GroupEntity implements Serializable {
            private int group_id;
            private String group_name;
            /**
             * Typed Object, so its runtime type depends on how the record was filled, and callers
             * must check it before casting. Java serialization of the record also fails if this
             * value is not itself serializable.
             */
            private Object detail;
            private int type;

            public int getGroup_id() {
                return group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            public Object getDetail() {
                return detail;
            }

            public int getType() {
                return type;
            }
        }

        /** A group the teacher leads. */
        public static class LeadGroupBean implements Serializable {
            private int group_id;
            private String group_name;

            public int getGroup_id() {
                return group_id;
            }

            public String getGroup_name() {
                return group_name;
            }
        }
    }
}
