/*
 * Gson model for one page of repair requests on the manager side: a pagination block carrying
 * last_id and the list of requests. Each request holds the teacher's name, avatar and sex, a
 * status, a time, a rank, a remark and a reply list whose element type comes from MyBaoXiuModel.
 * Status and replies have setters, so a listed request can be updated in place without reloading
 * the page.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Repairs to handle (manager side): one page of requests.
 */
public class BaoXiuManagerModel {
    private PagenationEntity pagenation;
    private List<ListEntity> list;

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class PagenationEntity {
        private int last_id;

        public int getLast_id() {
            return last_id;
        }
    }

    public static class ListEntity {
        private int manage_repair_id;
        private String teacher_name;
        private String teacher_avatar;
        private int sex;
        private int status;
        private int repair_time;
        private int rank;
        private String remark;
        /**
         * Replies reuse the entry type from MyBaoXiuModel, so both models share one reply shape.
         */
        private List<MyBaoXiuModel.ListEntity.ReplyListEntity> reply_list;

        public int getManage_repair_id() {
            return manage_repair_id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getTeacher_avatar() {
            return teacher_avatar;
        }

        public int getSex() {
            return sex;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Status is the only scalar field with a setter.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public int getRepair_time() {
            return repair_time;
        }

        public int getRank() {
            return rank;
        }

        public String getRemark() {
            return remark;
        }

        public List<MyBaoXiuModel.ListEntity.ReplyListEntity> getReply_list() {
            return reply_list;
        }

        public void setReply_list(List<MyBaoXiuModel.ListEntity.ReplyListEntity> reply_list) {
            this.reply_list = reply_list;
        }
    }
}
