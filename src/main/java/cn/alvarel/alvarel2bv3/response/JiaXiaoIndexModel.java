/*
 * Holds one page of list results from JSON: an int last_id and a list of JiaXiaoListEntity rows.
 * Gson fills each row's exposed fields, while a detailsModel reference is set only by code. Only
 * the rows declare Serializable; the page wrapper does not.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 校园通知
 */
public class JiaXiaoIndexModel {
    /**
     * Both fields take Gson defaults when their keys are absent: 0 for last_id and null for list.
     */
    @Expose
    private int last_id;
    @Expose
    private List<JiaXiaoListEntity> list;

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public void setList(List<JiaXiaoListEntity> list) {
        this.list = list;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<JiaXiaoListEntity> getList() {
        return list;
    }

    public static class JiaXiaoListEntity implements Serializable{
        /**
         * Pinned at 1L; change it only if older serialized rows should no longer load.
         */
        private static final long serialVersionUID = 1L;

        private XiaoNeiIndexDetailsModel detailsModel;

        public XiaoNeiIndexDetailsModel getDetailsModel() {
            return detailsModel;
        }

        public void setDetailsModel(XiaoNeiIndexDetailsModel detailsModel) {
            this.detailsModel = detailsModel;
        }

        /**
         * Exposed fields fall back to 0 for int and long and to null for String when their keys
         * are missing.
         */
        @Expose
        private int id;
        /**
         * 教师名称
         */
        @Expose
        private String teacher_name;
        /**
         * 头像的连接
         */
        @Expose
        private String avatar;
        /**
         * 发布通知的老师的性别
         */
        @Expose
        private int sex;
        /**
         * 通知发布时间
         */
        @Expose
        private long create;
        /**
         * 老师端id
         */
        @Expose
        private int function_id;
        /**
         * 老师端参数
         */
        @Expose
        private String parameter;
        /**
         * 详情
         */
        @Expose
        private String detail;

        /**
         * 老师端module
         */
        @Expose
        private String function_name;


        /**
         * Setters assign directly and check nothing, so a null or zero passes straight into the
         * row.
         */
        public void setId(int id) {
            this.id = id;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setCreate(long create) {
            this.create = create;
        }

        public void setFunction_id(int function_id) {
            this.function_id = function_id;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getId() {
            return id;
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

        public int getFunction_id() {
            return function_id;
        }

        public String getParameter() {
            return parameter;
        }

        public String getDetail() {
            return detail;
        }

        public String getFunction_name() {
            return function_name;
        }

        public void setFunction_name(String function_name) {
            this.function_name = function_name;
        }
    }
}
