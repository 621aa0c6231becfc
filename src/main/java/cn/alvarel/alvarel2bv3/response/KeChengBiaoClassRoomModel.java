/*
 * Three nested levels: the classroom's name, its class hours, and for each hour a week list of
 * course, class and teacher names. Every field is read-only and starts null or 0 until filled from
 * outside the class.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * A classroom's timetable.
 */
public class KeChengBiaoClassRoomModel {
    private String classroom_name;
    private List<ClasshourListBean> classhour_list;

    public String getClassroom_name() {
        return classroom_name;
    }

    public List<ClasshourListBean> getClasshour_list() {
        return classhour_list;
    }

    /**
     * A class hour holds start_time and end_time as strings, so comparing or sorting hours by time
     * means parsing these first.
     */
    public static class ClasshourListBean {
        private int classhour_id;
        private String start_time;
        private String end_time;
        private int type;
        /**
         * Entries carry names only, with no course or teacher id, so matching them to other
         * records has to go by string equality.
         */
        private List<WeekListBean> week_list;

        public int getClasshour_id() {
            return classhour_id;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getType() {
            return type;
        }

        public List<WeekListBean> getWeek_list() {
            return week_list;
        }

        public static class WeekListBean {
            private String course_name;
            private String class_name;
            private String teacher_name;

            public String getCourse_name() {
                return course_name;
            }

            public String getClass_name() {
                return class_name;
            }

            public String getTeacher_name() {
                return teacher_name;
            }
        }
    }
}
