/*
 * Holds one page of exercise records with per-status counts, all read through getters. list_count
 * pairs each status with a count. Each ListBean describes one exercise and carries DetailsBean
 * rows, and each row has its own status, count, name and total. None of these types is
 * Serializable.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiStateModel {
    private int last_id;
    private List<ListCountBean> list_count;
    private List<ListBean> list;

    public int getLast_id() {
        return last_id;
    }

    public List<ListCountBean> getList_count() {
        return list_count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int exercise_id;
        private int status;
        private int type;
        private String content;
        /**
         * Start and end times stay as the raw Strings received. No parsing or ordering check
         * happens here.
         */
        private String start_time;
        private String end_time;
        private int question_num;
        private int answer_show;
        private String teacher_name;
        private String course_name;
        private String grade_name;
        private String object;
        private int group_id;
        /**
         * The details list is stored as received and may be null when absent, so callers should
         * check before iterating.
         */
        private List<DetailsBean> details;

        public int getExercise_id() {
            return exercise_id;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getQuestion_num() {
            return question_num;
        }

        public int getAnswer_show() {
            return answer_show;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public String getObject() {
            return object;
        }

        public int getGroup_id() {
            return group_id;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        /**
         * DetailsBean is the only type in this file with setters. A total can be stored, but no
         * getter returns it through this class.
         */
        public static class DetailsBean {
            private int status;
            private int count;
            private String name;
            private int total;

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }
    }

    /**
     * ListCountBean is read-only and pairs a status code with a count. It has no link to the
     * ListBean entries in list.
     */
    public static class ListCountBean {
        private int status;
        private int count;

        public int getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }
    }
}
