/*
 * Holds a parsed index page: last_id plus a list of SportListEntity items. Each item describes one
 * entry by module name, teacher, function id, parameter, detail text, url and creation time. Both
 * classes are Serializable with a fixed serialVersionUID. Each item can also carry a
 * HuodongIndexDetailModel attached after parsing through setDetailModel.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class HuoDongIndexModel implements Serializable {

    /**
     * Fixed at 1 so Java deserialization keeps accepting stored or passed instances after
     * compatible field changes; changing it makes previously serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private int last_id;
    /**
     * No initializer, so the list is null if the JSON has no list key.
     */
    @Expose
    private List<SportListEntity> list;

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public void setList(List<SportListEntity> list) {
        this.list = list;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<SportListEntity> getList() {
        return list;
    }

    /**
     * One list item; it declares its own serialVersionUID because each Serializable class is
     * versioned on its own.
     */
    public static class SportListEntity implements Serializable {

        private static final long serialVersionUID = 1L;

        @Expose
        private String module_name;
        @Expose
        private int id;
        @Expose
        private String teacher_name;
        @Expose
        private int function_id;
        @Expose
        private String avatar;
        private HuodongIndexDetailModel detailModel;
        @Expose
        private String parameter;
        @Expose
        private int sex;
        /**
         * Long rather than int, so values beyond the int range parse without error.
         */
        @Expose
        private long create;
        @Expose
        private String detail;
        @Expose
        private String url;

        public HuodongIndexDetailModel getDetailModel() {
            return detailModel;
        }

        public void setDetailModel(HuodongIndexDetailModel detailModel) {
            this.detailModel = detailModel;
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

        public void setModule_name(String module_name) {
            this.module_name = module_name;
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

        public String getModule_name() {
            return module_name;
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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
