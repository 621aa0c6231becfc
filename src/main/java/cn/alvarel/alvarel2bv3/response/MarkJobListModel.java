/*
 * Holds an exam name and a list of items, each with an id, name, count, marking_count and three
 * int flags, read through getters only. count and marking_count are independent ints. Nothing here
 * checks that one does not exceed the other.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class MarkJobListModel {
    private String exam_name;
    private List<ListEntity> list;

    public String getExam_name() {
        return exam_name;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int id;
        private String name;
        private int count;
        private int marking_count;
        private int is_addition;
        private int is_choose;
        private int question_type;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public int getIs_addition() {
            return is_addition;
        }

        public int getIs_choose() {
            return is_choose;
        }

        public int getQuestion_type() {
            return question_type;
        }
    }
}
