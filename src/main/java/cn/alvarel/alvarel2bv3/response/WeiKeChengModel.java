/*
 * Decodes one page of a list response into a last_id value and a list of ListEntity rows. Each row
 * holds string ids, a name, image paths and a long created value. Gson fills the @Expose fields by
 * their JSON key names, and callers read them back through plain getters; nothing is computed or
 * validated.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class WeiKeChengModel {

    @Expose
    private int last_id;
    @Expose
    private List<ListEntity> list;

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {

        @Expose
        private String weike_id;
        @Expose
        private String weike_uuid;
        @Expose
        private String teacher_name;
        @Expose
        private String image;
        @Expose
        private String cover;
        @Expose
        private String remark;
        @Expose
        private String knowledge;
        @Expose
        private int is_myself;
        @Expose
        private long created;

        public void setWeike_id(String weike_id) {
            this.weike_id = weike_id;
        }

        public void setWeike_uuid(String weike_uuid) {
            this.weike_uuid = weike_uuid;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getCover() {
            return cover;
        }
        public void setCover(String cover) {
            this.cover = cover;
        }


        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setKnowledge(String knowledge) {
            this.knowledge = knowledge;
        }

        public void setIs_myself(int is_myself) {
            this.is_myself = is_myself;
        }

        public void setCreated(long created) {
            this.created = created;
        }

        public String getWeike_id() {
            return weike_id;
        }

        public String getWeike_uuid() {
            return weike_uuid;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getImage() {
            return image;
        }

        public String getRemark() {
            return remark;
        }

        public String getKnowledge() {
            return knowledge;
        }

        public int getIs_myself() {
            return is_myself;
        }

        public long getCreated() {
            return created;
        }
    }
}
