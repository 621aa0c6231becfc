/*
 * Holds one page of records: a pagination object carrying last_id and a list of entries. Each
 * entry has an id, a status, three long timestamps, mobile and remark strings, an auditor id and
 * name, and a list of QingJiaReplyModel replies.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class MyQingJiaModel {
    private PagenationEntityQingJia pagenation;
    private List<ListEntity> list;

    public PagenationEntityQingJia getPagenation() {
        return pagenation;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Carries only last_id, and MyYongCheModel reuses this same nested type for its pagination, so
     * changing it affects both page models.
     */
    public static class PagenationEntityQingJia {
        private int last_id;

        public int getLast_id() {
            return last_id;
        }
    }

    public static class ListEntity {
        private int manage_leave_id;
        private int status;
        /**
         * begin_time, end_time and cancel_time are raw longs, and nothing here converts them or
         * gives them a unit.
         */
        private long begin_time;
        private long end_time;
        private long cancel_time;
        private String mobile;
        private String remark;
        private int auditor_teacher_id;
        private String auditor_teacher_name;
        /**
         * This list has no default value, so it is null when nothing fills it.
         */
        private List<QingJiaReplyModel> reply_list;

        public int getManage_leave_id() {
            return manage_leave_id;
        }

        public int getStatus() {
            return status;
        }

        /**
         * status is the only field in ListEntity with a setter, so it can be updated in place
         * after the entry is built while the other fields stay as filled.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public long getBegin_time() {
            return begin_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public long getCancel_time() {
            return cancel_time;
        }

        public String getMobile() {
            return mobile;
        }

        public String getRemark() {
            return remark;
        }

        public int getAuditor_teacher_id() {
            return auditor_teacher_id;
        }

        public String getAuditor_teacher_name() {
            return auditor_teacher_name;
        }

        public List<QingJiaReplyModel> getReply_list() {
            return reply_list;
        }
    }
}
