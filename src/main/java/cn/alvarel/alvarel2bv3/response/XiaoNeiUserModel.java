/*
 * Groups UserFilterModel entries under one first_letter; each entry holds a teacher id, name,
 * avatar, sex and a set of group ids. The fields carry no @Expose, so a Gson that excludes
 * unexposed fields skips them all. The nested setters return this, so an entry can be built by
 * chained calls such as new UserFilterModel().setTeacher_id(3).setName(n).
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;
import java.util.Set;

public class XiaoNeiUserModel {

    private String first_letter;
    /**
     * This stays null until setLists is called.
     */
    private List<UserFilterModel> lists;

    public String getFirst_letter() {
        return first_letter;
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public List<UserFilterModel> getLists() {
        return lists;
    }

    public void setLists(List<UserFilterModel> lists) {
        this.lists = lists;
    }

    public static class UserFilterModel {

        private String first_letter;
        private int teacher_id;
        private String name;
        private String avatar;
        private int sex;
        /**
         * Because this is a Set, a group id added twice is stored once. The setter keeps the
         * caller's set itself, so later changes to that set show through here.
         */
        private Set<Integer> groupids;

        public String getFirst_letter() {
            return first_letter;
        }

        public UserFilterModel setFirst_letter(String first_letter) {
            this.first_letter = first_letter;
            return this;
        }

        public String getName() {
            return name;
        }

        public UserFilterModel setName(String name) {
            this.name = name;
            return this;
        }

        public int getSex() {
            return sex;
        }

        public UserFilterModel setSex(int sex) {
            this.sex = sex;
            return this;
        }

        public String getAvatar() {
            return avatar;
        }

        public UserFilterModel setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public int getTeacher_id() {
            return teacher_id;
        }

        public UserFilterModel setTeacher_id(int teacher_id) {
            this.teacher_id = teacher_id;
            return this;
        }

        public Set<Integer> getGroupids() {
            return groupids;
        }

        public UserFilterModel setGroupids(Set<Integer> groupids) {
            this.groupids = groupids;
            return this;
        }
    }
}
