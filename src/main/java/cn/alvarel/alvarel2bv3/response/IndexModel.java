/*
 * Lists modules as module_id and module_name pairs, kept in the order the list holds them.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Home page modules shown as tabs.
 */
public class IndexModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int module_id;
        private String module_name;

        public int getModule_id() {
            return module_id;
        }

        public String getModule_name() {
            return module_name;
        }
    }
}
