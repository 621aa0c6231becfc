/*
 * Teacher list in which each TeacherEntity is mutable and Serializable and holds its groups plus
 * selection state. groupIdStr, groupNameStr and isChecked change only through setters and are
 * never derived here from the group list. GroupEntity defines equality by id and type alone, so a
 * group keeps its identity in hash-based collections while its name or checked flag changes.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class TeacherModel {
    private List<TeacherEntity> list;

    public List<TeacherEntity> getList() {
        return list;
    }

    /**
     * Does not override equals, so two entities with the same teacher_id remain distinct in sets
     * and maps.
     */
    public static class TeacherEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private int user_id;
        private int teacher_id;
        private String name;
        private String first_letter;
        private String avatar;
        private int sex;
        private List<GroupEntity> group;
        /**
         * Not kept in sync with group: if group changes, callers must reset this field and
         * groupNameStr themselves.
         */
        private String groupIdStr;
        private String groupNameStr;
        private boolean isChecked;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(int teacher_id) {
            this.teacher_id = teacher_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFirst_letter() {
            return first_letter;
        }

        public void setFirst_letter(String first_letter) {
            this.first_letter = first_letter;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public List<GroupEntity> getGroup() {
            return group;
        }

        public String getGroupIdStr() {
            return groupIdStr;
        }

        public void setGroupIdStr(String groupIdStr) {
            this.groupIdStr = groupIdStr;
        }

        public void setGroupNameStr(String groupNameStr) {
            this.groupNameStr = groupNameStr;
        }

        public boolean isChecked() {
            return isChecked;
        }

        /**
         * The flag is not transient, so it is written and restored along with the rest of the
         * entity under Java serialization.
         */
        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public static class GroupEntity implements Serializable {
            private static final long serialVersionUID = 1L;
            private String id;
            private String name;
            private int type;
            private boolean isChecked;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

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

            public boolean isChecked() {
                return isChecked;
            }

            public void setIsChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            // one group of the school however many teachers are in it (GetContactService keeps them in a set)
            @Override
            public boolean equals(Object o) {
                // Two groups are equal when their types match and their ids match by
                // Objects.equals, which also treats two null ids as equal. Name and isChecked are
                // ignored, so toggling checked leaves a group in its HashSet slot. Example: ("7",
                // type 1) and ("7", type 2) are distinct, while two ("7", type 1) groups with
                // different names collapse into one.
                return o instanceof GroupEntity && type == ((GroupEntity) o).type && java.util.Objects.equals(id, ((GroupEntity) o).id);
            }

            @Override
            public int hashCode() {
                // Hashes exactly the fields equals compares, so equal groups always land in the
                // same bucket. Adding a field to one method without the other would break set and
                // map lookups.
                return java.util.Objects.hash(id, type);
            }
        }
    }
}
