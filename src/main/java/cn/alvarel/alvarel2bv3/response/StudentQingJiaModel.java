/*
 * Read-only page of list entries with a pagination block and a plain list of names in
 * today_leave_student. The pagination type comes from MyQingJiaModel, so WaiChuModel and
 * WorkListModel share the same paging shape.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class StudentQingJiaModel {
    private MyQingJiaModel.PagenationEntityQingJia pagenation;
    private List<String> today_leave_student;
    private List<ListEntity> list;

    public MyQingJiaModel.PagenationEntityQingJia getPagenation() {
        return pagenation;
    }

    public List<String> getToday_leave_student() {
        return today_leave_student;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Serializable on its own, so an entry can pass through Java serialization without the outer
     * class, which does not implement Serializable. The fixed serialVersionUID keeps already
     * serialized entries readable after fields are added, as long as the types of kept fields stay
     * compatible.
     */
    public static class ListEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private int student_leave_id;
        private String student_name;
        private String avatar;
        private int sex;
        private int status;
        /**
         * begin_time, end_time and cancel_time are longs that default to 0. The class fixes no
         * unit and does not check their order.
         */
        private long begin_time;
        private long end_time;
        private long cancel_time;
        private String remark;
        private String mobile;
        private int class_id;
        private String class_name;
        private int permission;

        public int getStudent_leave_id() {
            return student_leave_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public int getStatus() {
            return status;
        }

        /**
         * status is the only field with a setter, so it is the one value that can change on a
         * loaded entry without reloading it.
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

        public String getRemark() {
            return remark;
        }

        public String getMobile() {
            return mobile;
        }

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public int getPermission() {
            return permission;
        }
    }
}
