/*
 * Same page shape as MyQingJiaModel: it reuses that class's PagenationEntityQingJia for last_id
 * and holds entries with an id, status, type, go and return times, mobile, remark and a reply
 * list.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class MyYongCheModel {
    private MyQingJiaModel.PagenationEntityQingJia pagenation;
    private List<ListEntity> list;

    public MyQingJiaModel.PagenationEntityQingJia getPagenation() {
        return pagenation;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int manage_car_id;
        private int status;
        private int type;
        private long go_time;
        private long return_time;
        private String mobile;
        private String remark;
        /**
         * Replies use MyBaoXiuModel.ListEntity.ReplyListEntity rather than QingJiaReplyModel, so
         * reply handling cannot be shared with MyQingJiaModel without conversion.
         */
        private List<MyBaoXiuModel.ListEntity.ReplyListEntity> reply_list;

        public int getManage_car_id() {
            return manage_car_id;
        }

        public int getStatus() {
            return status;
        }

        /**
         * As in MyQingJiaModel, status is the only field here that can be changed after the entry
         * is built.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public long getGo_time() {
            return go_time;
        }

        public long getReturn_time() {
            return return_time;
        }

        public String getMobile() {
            return mobile;
        }

        public String getRemark() {
            return remark;
        }

        public List<MyBaoXiuModel.ListEntity.ReplyListEntity> getReply_list() {
            return reply_list;
        }
    }
}
