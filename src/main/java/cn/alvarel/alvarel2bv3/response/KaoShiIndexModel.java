/*
 * One feed page: a last_id value plus a list of entries with read-only data. Only the kaoshiModel
 * and ceyanModel details of each entry can be set. The outer model is not Serializable, but each
 * entry is, so a single entry can be passed on by Java serialization apart from the page.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * The exam feed: one page of exam and quiz entries.
 */
public class KaoShiIndexModel {
    /**
     * The only paging value on the page. It has no setter and is 0 until filled from outside.
     */
    private int last_id;
    private List<KaoShiIndexListEntity> list;

    public int getLast_id() {
        return last_id;
    }

    public List<KaoShiIndexListEntity> getList() {
        return list;
    }

    /**
     * Java serialization of an entry also writes kaoshiModel and ceyanModel, so those objects must
     * themselves be serializable whenever they are non-null.
     */
    public static class KaoShiIndexListEntity implements Serializable {
        private int function_id;
        private String teacher_name;
        private String avatar;
        private int sex;
        private long create;
        private String parameter;
        private String detail;
        private String url;
        /**
         * kaoshiModel and ceyanModel are the only settable fields. They start null and are
         * attached by callers after the entry exists, so readers must null-check them.
         */
        private IndexKaoShiDetailModel kaoshiModel;
        private IndexCeYanDetailModel ceyanModel;

        public int getFunction_id() {
            return function_id;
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

        public String getDetail() {
            return detail;
        }

        public String getUrl() {
            return url;
        }

        public IndexKaoShiDetailModel getKaoshiModel() {
            return kaoshiModel;
        }

        public void setKaoshiModel(IndexKaoShiDetailModel kaoshiModel) {
            this.kaoshiModel = kaoshiModel;
        }

        public IndexCeYanDetailModel getCeyanModel() {
            return ceyanModel;
        }

        public void setCeyanModel(IndexCeYanDetailModel ceyanModel) {
            this.ceyanModel = ceyanModel;
        }
    }
}
