/*
 * Holds one page of "QingJia" records, the paging data and a list of teacher name strings, in a
 * shape Gson can fill from JSON. @SerializedName ties JSON keys to camel-case field names. The
 * accessors, however, use snake-case names, so getTeacher_name reads teacherName and getAvator
 * reads the field filled from "teacher_avatar". Gson sets fields directly, not through setters, so
 * the setters matter only to code that calls them.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QingJiaManagerModel {

    /**
     * Shares MyQingJiaModel's paging type with MyBaoXiuModel.
     */
    @Expose
    @SerializedName("pagenation")
    private MyQingJiaModel.PagenationEntityQingJia pagenation;
    @Expose
    @SerializedName("list")
    private List<ListEntity> list;

    @Expose
    private List<String > today_leave_teacher;

    public List<String> getToday_leave_teacher() {
        return today_leave_teacher;
    }

    public void setToday_leave_teacher(List<String> today_leave_teacher) {
        this.today_leave_teacher = today_leave_teacher;
    }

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
     * One record. Times are longs, ids and status are ints, and the texts are Strings.
     */
    public static class ListEntity {

        @Expose
        @SerializedName("sex")
        private int sex;
        @Expose
        @SerializedName("manage_leave_id")
        private int manageLeaveId;

        @Expose
        private String reply_remark;
        @Expose
        @SerializedName("teacher_name")
        private String teacherName;
        @Expose
        @SerializedName("begin_time")
        private long beginTime;
        @Expose
        @SerializedName("end_time")
        private long endTime;
        @Expose
        @SerializedName("mobile")
        private String mobile;
        @Expose
        @SerializedName("status")
        private int status;
        /**
         * The field name differs from both the JSON key and the usual spelling. Its accessors are
         * getAvator and setAvator.
         */
        @Expose
        @SerializedName("teacher_avatar")
        private String avator;
        @Expose
        @SerializedName("reply_time")
        private long reply_time;

        @Expose
        private String remark;
        @Expose
        private long cancel_time;

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public long getReply_time() {
            return reply_time;
        }

        public void setReply_time(long reply_time) {
            this.reply_time = reply_time;
        }

        public String getAvator() {
            return avator;
        }

        public void setAvator(String avator) {
            this.avator = avator;
        }

        /**
         * Accessor name in snake case over a camel-case field. A rename must change the field and
         * these methods together.
         */
        public String getTeacher_name() {
            return teacherName;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacherName = teacher_name;
        }

        public int getManage_leave_id() {
            return manageLeaveId;
        }

        public void setManage_leave_id(int manage_leave_id) {
            this.manageLeaveId = manage_leave_id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public long getBegin_time() {
            return beginTime;
        }

        /**
         * Takes an int that is widened to long. Callers cannot pass a value beyond int range, but
         * JSON parsing writes the long field directly and so keeps larger values.
         */
        public void setBegin_time(int begin_time) {
            this.beginTime = begin_time;
        }

        public long getEnd_time() {
            return endTime;
        }

        public void setEnd_time(int end_time) {
            this.endTime = end_time;
        }

        public long getCancel_time() {
            return cancel_time;
        }

        /**
         * Same int-to-long widening as setBegin_time and setEnd_time.
         */
        public void setCancel_time(int cancel_time) {
            this.cancel_time = cancel_time;
        }


        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Accessor pair for reply_remark, kept separate from remark.
         */
        public String getReply_remark() {
            return reply_remark;
        }

        public void setReply_remark(String reply_remark) {
            this.reply_remark = reply_remark;
        }
    }
}
