/*
 * Holds a list of per-date entries, each with a date string and four int counts (total, actual,
 * late_num, not_sign_num), exposed through getters only.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class MonthlyDetailModel {
    /**
     * No setter or constructor assigns this list, so it stays null unless something outside the
     * class fills it.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String date;
        private int total;
        private int actual;
        private int late_num;
        private int not_sign_num;

        public String getDate() {
            return date;
        }

        public int getTotal() {
            return total;
        }

        public int getActual() {
            return actual;
        }

        public int getLate_num() {
            return late_num;
        }

        public int getNot_sign_num() {
            return not_sign_num;
        }
    }
}
