/*
 * Timetables grouped by grade. Each grade entry pairs class names with classroom names and lists
 * its class hours, and each hour has a week list of course and class names. All data is read-only
 * and starts null or 0 until filled from outside the class.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Teachers' timetables by grade.
 */
public class KeChengBiaoTeacherModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * grade_id is a String here, while other models use int grade ids. Comparing them needs a
         * conversion; for example "3" must be parsed before it equals 3.
         */
        private String grade_id;
        /**
         * Despite the singular field name, this is a list of ClassroomNameBean, each pairing one
         * class_name with one classroom_name.
         */
        private List<ClassroomNameBean> classroom_name;
        private List<ClasshourListBean> classhour_list;

        public String getGrade_id() {
            return grade_id;
        }

        public List<ClassroomNameBean> getClassroom_name() {
            return classroom_name;
        }

        public List<ClasshourListBean> getClasshour_list() {
            return classhour_list;
        }

        public static class ClassroomNameBean {
            private String class_name;
            private String classroom_name;

            public String getClass_name() {
                return class_name;
            }

            public String getClassroom_name() {
                return classroom_name;
            }
        }

        /**
         * Differs from the ClasshourListBean in KeChengBiaoClassRoomModel: it has a String
         * classhour_name instead of an int id. Its WeekListBean also has no teacher_name.
         */
        public static class ClasshourListBean {
            private String classhour_name;
            private String start_time;
            private String end_time;
            private int type;
            private List<WeekListBean> week_list;

            public String getClasshour_name() {
                return classhour_name;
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

            /**
             * Only course and class names are kept per slot.
             */
            public static class WeekListBean {
                private String course_name;
                private String class_name;

                public String getCourse_name() {
                    return course_name;
                }

                public String getClass_name() {
                    return class_name;
                }
            }
        }
    }
}
