/*
 * Models one feed response: a last_id value, the page's entries in list, and task entries that
 * share the same DongTaiListEntity type. Each entry carries server fields with getters only, plus
 * parameter and detailModels, which callers may change after loading. detailModels is typed Object
 * so each function_id can hang its own model type there, which means readers must cast by
 * function_id and handle null until something has set it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * The news feed: one page of entries and the open tasks.
 */
public class DongTaiIndexModel {
    private int last_id;
    private List<DongTaiListEntity> list;
    private List<DongTaiListEntity> task;

    public int getLast_id() {
        return last_id;
    }

    public List<DongTaiListEntity> getList() {
        return list;
    }

    public List<DongTaiListEntity> getTask() {
        return task;
    }

    /**
     * One feed entry; detail is the entry's JSON, parsed by function_id into detailModels.
     */
    public static class DongTaiListEntity implements Serializable {
        private int function_id;
        private String function_name;
        private String teacher_name;
        private String avatar;
        private int sex;
        /**
         * create is a long, so time values beyond int range are kept without overflow.
         */
        private long create;
        private String parameter;
        private String detail;
        private String url;
        private Object detailModels;

        public int getFunction_id() {
            return function_id;
        }

        public String getFunction_name() {
            return function_name;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public long getCreate() {
            return create;
        }

        public String getParameter() {
            return parameter;
        }

        /**
         * parameter is the only server field with a setter, so callers may overwrite what was
         * loaded.
         */
        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public String getDetail() {
            return detail;
        }

        public String getUrl() {
            return url;
        }

        public Object getDetailModels() {
            return detailModels;
        }

        public void setDetailModels(Object detailModels) {
            this.detailModels = detailModels;
        }
    }
}
