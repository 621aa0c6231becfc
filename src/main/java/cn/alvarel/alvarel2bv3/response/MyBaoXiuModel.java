/*
 * Holds one page of "BaoXiu" records together with paging data, in a shape Gson can fill from
 * JSON. The paging object is borrowed from MyQingJiaModel, so both models share one paging layout.
 * Each ListEntity record carries ids, a status, a remark, a time and a list of replies. Each reply
 * is a ReplyListEntity.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MyBaoXiuModel {

    /**
     * Reuses MyQingJiaModel.PagenationEntityQingJia, so a change to that class also changes how
     * this response parses.
     */
    @Expose
    private MyQingJiaModel.PagenationEntityQingJia pagenation;
    /**
     * Null when the "list" key is absent. Otherwise it holds one entry per record on this page.
     */
    @Expose
    private List<ListEntity> list;

    public MyQingJiaModel.PagenationEntityQingJia getPagenation() {
        return pagenation;
    }

    public void setPagenation(MyQingJiaModel.PagenationEntityQingJia pagenation) {
        this.pagenation = pagenation;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * One record. It is not Serializable, unlike the Lianxi models, so it cannot go through Java
     * serialization as it stands.
     */
    public static class ListEntity {
        /**
         * Paired with auditor_teacher_id. Both come straight from JSON and are not checked against
         * each other.
         */
        @Expose
        private String auditor_teacher_name;
        @Expose
        private int manage_repair_id;
        @Expose
        private String remark;
        /**
         * An int, not a long. A value beyond int range in the JSON would not fit this field.
         */
        @Expose
        private int repair_time;
        /**
         * Int kept as sent. No shown code gives its values a meaning.
         */
        @Expose
        private int rank;
        @Expose
        private int auditor_teacher_id;
        /**
         * Int code with no interpretation in this class.
         */
        @Expose
        private int status;
        /**
         * Replies to this record, or null when none are sent.
         */
        @Expose
        private List<ReplyListEntity> reply_list;

        public String getAuditor_teacher_name() {
            return auditor_teacher_name;
        }

        public void setAuditor_teacher_name(String auditor_teacher_name) {
            this.auditor_teacher_name = auditor_teacher_name;
        }

        public int getManage_repair_id() {
            return manage_repair_id;
        }

        public void setManage_repair_id(int manage_repair_id) {
            this.manage_repair_id = manage_repair_id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getRepair_time() {
            return repair_time;
        }

        public void setRepair_time(int repair_time) {
            this.repair_time = repair_time;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getAuditor_teacher_id() {
            return auditor_teacher_id;
        }

        public void setAuditor_teacher_id(int auditor_teacher_id) {
            this.auditor_teacher_id = auditor_teacher_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<ReplyListEntity> getReply_list() {
            return reply_list;
        }

        public void setReply_list(List<ReplyListEntity> reply_list) {
            this.reply_list = reply_list;
        }

        /**
         * One reply. reply_time here is a String, while repair_time on the record is an int, so
         * the two times need different handling.
         */
        public static class ReplyListEntity {

            @Expose
            private int teacher_id;
            @Expose
            private String teacher_name;
            /**
             * Int code kept as sent. No shown code gives its values a meaning.
             */
            @Expose
            private int sex;
            /**
             * Text field kept exactly as the server sends it.
             */
            @Expose
            private String teacher_avatar;
            @Expose
            private String reply_time;
            /**
             * The reply's own remark, separate from the remark on the parent record.
             */
            @Expose
            private String remark;

            public int getTeacher_id() {
                return teacher_id;
            }

            public void setTeacher_id(int teacher_id) {
                this.teacher_id = teacher_id;
            }

            public String getTeacher_name() {
                return teacher_name;
            }

            public void setTeacher_name(String teacher_name) {
                this.teacher_name = teacher_name;
            }

            public int getSex() {
                return sex;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public String getTeacher_avatar() {
                return teacher_avatar;
            }

            public void setTeacher_avatar(String teacher_avatar) {
                this.teacher_avatar = teacher_avatar;
            }

            public String getReply_time() {
                return reply_time;
            }

            public void setReply_time(String reply_time) {
                this.reply_time = reply_time;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }
        }
    }
}
