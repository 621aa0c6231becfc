/*
 * Wraps a single list of grades, each an int grade_id with a grade_name. There are only getters,
 * so list stays null until filled from outside the class and should be checked before iterating.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Grades in the exam navigation.
 */
public class KaoshiDaohangModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }
    }
}
