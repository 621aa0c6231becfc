/*
 * Holds one page of feed entries plus a last_id, read through getters only. The outer class is not
 * Serializable, unlike its two nested types. Each LianxiListEntity carries teacher and module
 * fields, a creation time as a long, and two raw Strings, parameter and detail. detailModels is
 * its only settable field, so any LianxiDetailsModel has to be attached to an entry by its holder
 * after the entry exists.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class LianxiShouYeIndexModel {
    private int last_id;
    private List<LianxiListEntity> list;

    public int getLast_id() {
        return last_id;
    }

    public List<LianxiListEntity> getList() {
        return list;
    }

    public static class LianxiListEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private String teacher_name;
        private int sex;
        private String avatar;
        private String module_name;
        private long create;
        private String parameter;
        private String detail;
        /**
         * Stays null until setDetailModels is called, so readers must allow for an entry without
         * details.
         */
        private LianxiDetailsModel detailModels;

        public String getTeacher_name() {
            return teacher_name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getModule_name() {
            return module_name;
        }

        public long getCreate() {
            return create;
        }

        public String getParameter() {
            return parameter;
        }

        public String getDetail() {
            return detail;
        }

        public LianxiDetailsModel getDetailModels() {
            return detailModels;
        }

        public void setDetailModels(LianxiDetailsModel detailModels) {
            this.detailModels = detailModels;
        }
    }

    /**
     * start_time and end_time are longs here. LianxiStateModel keeps fields of the same names as
     * Strings, so values cannot move between the two without conversion.
     */
    public static class LianxiDetailsModel implements Serializable {
        private static final long serialVersionUID = 1L;
        private int status;
        private String content;
        private long start_time;
        private long end_time;
        private String object;

        public int getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public String getObject() {
            return object;
        }
    }
}
