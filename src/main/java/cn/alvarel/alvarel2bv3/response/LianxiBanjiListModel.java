/*
 * Describes one grade and course together with a list of class entries. Each class entry carries a
 * count string and a list of name/count pairs. Top-level fields are read-only; within a class
 * entry only class_name can be changed, and stateLists is filled in place through its getter.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.ArrayList;
import java.util.List;

public class LianxiBanjiListModel {
    private int grade_statistic;
    private int need_correct;
    private int grade_id;
    private String grade_name;
    private int course_id;
    private String course_name;
    private List<BanJiListEntity> list;

    public int getGrade_statistic() {
        return grade_statistic;
    }

    public int getNeed_correct() {
        return need_correct;
    }

    public int getGrade_id() {
        return grade_id;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public int getCourse_id() {
        return course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public List<BanJiListEntity> getList() {
        return list;
    }

    public static class BanJiListEntity {
        private int class_id;
        private String class_name;
        /**
         * count is a String here, unlike the int count in StateModel.
         */
        private String count;
        /**
         * Starts empty rather than null and has no setter. getStateLists() returns this same list,
         * so callers add StateModel entries to it directly.
         */
        private List<StateModel> stateLists = new ArrayList<>();

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getCount() {
            return count;
        }

        public List<StateModel> getStateLists() {
            return stateLists;
        }
    }

    public static class StateModel {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        /**
         * This is the only constructor, so every StateModel is built with both a name and a count,
         * e.g. new StateModel("x", 3).
         */
        public StateModel(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }
}
