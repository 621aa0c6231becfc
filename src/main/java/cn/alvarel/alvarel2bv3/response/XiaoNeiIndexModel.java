/*
 * Decodes a page of items into last_id and a list of XiaoNeiListEntity. Each entity carries sender
 * fields, a function_id, and parameter and detail strings taken straight from the JSON. Each
 * entity also has a detailsModel slot that a Gson skipping unexposed fields leaves null until
 * setDetailsModel is called. The outer class is not Serializable but the entity is, so single
 * entities can be serialized on their own.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class XiaoNeiIndexModel {

    @Expose
    private int last_id;
    @Expose
    private List<XiaoNeiListEntity> list;

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public void setList(List<XiaoNeiListEntity> list) {
        this.list = list;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<XiaoNeiListEntity> getList() {
        return list;
    }

    public static class XiaoNeiListEntity implements Serializable {

        /**
         * Fixing the id at 1L lets serialized entities keep loading after compatible field
         * changes.
         */
        private static final long serialVersionUID = 1L;

        @Expose
        private int id;
        @Expose
        private String function_name;

        public String getFunction_name() {
            return function_name;
        }

        public void setFunction_name(String function_name) {
            this.function_name = function_name;
        }

        @Expose
        private String teacher_name;
        @Expose
        private String avatar;
        @Expose
        private int sex;
        @Expose
        private long create;
        @Expose
        private int function_id;
        @Expose
        private String parameter;
        @Expose
        private String detail;

        /**
         * Java serialization still writes this field because it is not transient, so it must hold
         * a Serializable type, which XiaoNeiIndexDetailsModel is.
         */
        private XiaoNeiIndexDetailsModel detailsModel;

        public XiaoNeiIndexDetailsModel getDetailsModel() {
            return detailsModel;
        }

        public void setDetailsModel(XiaoNeiIndexDetailsModel detailsModel) {
            this.detailsModel = detailsModel;
        }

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
    }
}
