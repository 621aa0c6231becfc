/*
 * Wraps a list of ListEntity rows decoded by Gson. Each row pairs a knowledge_id and
 * knowledge_name with a boolean selection flag.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class WeiKeChengTopModel {

    @Expose
    private List<ListEntity> list;

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {

        @Expose
        private boolean is_Selected;
        @Expose
        private int knowledge_id;
        @Expose
        private String knowledge_name;

        public boolean is_Selected() {
            return is_Selected;
        }

        public void setIs_Selected(boolean is_Selected) {
            this.is_Selected = is_Selected;
        }

        public void setKnowledge_id(int knowledge_id) {
            this.knowledge_id = knowledge_id;
        }

        public void setKnowledge_name(String knowledge_name) {
            this.knowledge_name = knowledge_name;
        }

        public int getKnowledge_id() {
            return knowledge_id;
        }

        public String getKnowledge_name() {
            return knowledge_name;
        }
    }
}
