/*
 * Holds a list of ListBean rows decoded by Gson. Each row carries a teacher name, a created
 * string, play and power counts, a source code and a uuid. Both classes implement Serializable, so
 * an instance and its list can be written with Java serialization.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WeiKeListModel implements Serializable {


    /**
     * teacher_name : 老师姓名
     * created : 最后上传时间
     * source 0课堂1直播
     */

    @Expose
    private List<ListBean> list;


    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }


    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or
     * removing a field changes it, and earlier serialized rows then fail to load.
     */
    public static class ListBean implements Serializable {
        @Expose
        private String teacher_name;
        @Expose
        private String created;
        @Expose
        private int play_count;
        @Expose
        private int power;
        @Expose
        private int source;
        @Expose
        private String uuid;

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }


        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }


        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }
    }
}
