/*
 * Holds a list of entries, each with a class_id, a class_name and an int num. There are getters
 * only, so the list is null unless something outside the class fills it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class QingJiaGroupListModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int class_id;
        private String class_name;
        private int num;

        public int getClass_id() {
            return class_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public int getNum() {
            return num;
        }
    }
}
