/*
 * Holds a list of relation entries, each tying a person's name, user id and user type to a school
 * code, school name and school token, plus a status. Gson maps each @Expose field to a JSON key of
 * the same name, so renaming a field changes the key it expects. Both classes are Serializable
 * with a fixed serialVersionUID, so Java-serialized forms stay readable after field edits as long
 * as that value is unchanged.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class RelationModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null until setList is called or the JSON carries a "list" key; getList returns it as
     * is, so callers must handle null.
     */
    @Expose
    private ArrayList<RelationListEntity> list;

    public void setList(ArrayList<RelationListEntity> list) {
        this.list = list;
    }

    public ArrayList<RelationListEntity> getList() {
        return list;
    }

    /**
     * Static nested, so entries can be created and deserialized without an enclosing RelationModel
     * instance.
     */
    public static class RelationListEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        private String name;
        @Expose
        private String school_code;
        @Expose
        private String school_name;
        /**
         * Primitive int, so a missing key leaves 0 rather than null; user_id and user_type behave
         * the same way.
         */
        @Expose
        private int status;
        @Expose
        private String school_token;
        @Expose
        private int user_id;
        @Expose
        private int user_type;

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSchool_token(String school_token) {
            this.school_token = school_token;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setSchool_code(String school_code) {
            this.school_code = school_code;
        }

        public String getSchool_name() {
            return school_name;
        }

        public int getUser_type() {
            return user_type;
        }

        public int getStatus() {
            return status;
        }

        public String getSchool_token() {
            return school_token;
        }

        public String getName() {
            return name;
        }

        public int getUser_id() {
            return user_id;
        }

        public String getSchool_code() {
            return school_code;
        }
    }
}
