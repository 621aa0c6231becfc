/*
 * Read-only page of list entries, each holding a teacher's name, sex, avatar, remark, and begin
 * and end times, plus the names in today_out_teacher. It shares its pagination type from
 * MyQingJiaModel with StudentQingJiaModel and WorkListModel.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class WaiChuModel {
    private MyQingJiaModel.PagenationEntityQingJia pagenation;
    private List<String> today_out_teacher;
    private List<ListEntity> list;

    public MyQingJiaModel.PagenationEntityQingJia getPagenation() {
        return pagenation;
    }

    public List<String> getToday_out_teacher() {
        return today_out_teacher;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String teacher_name;
        private int sex;
        private String teacher_avatar;
        private String remark;
        /**
         * Longs that default to 0; this class enforces no unit and does not require begin_time to
         * precede end_time.
         */
        private long begin_time;
        private long end_time;

        public String getTeacher_name() {
            return teacher_name;
        }

        public int getSex() {
            return sex;
        }

        public String getTeacher_avatar() {
            return teacher_avatar;
        }

        public String getRemark() {
            return remark;
        }

        public long getBegin_time() {
            return begin_time;
        }

        public long getEnd_time() {
            return end_time;
        }
    }
}
