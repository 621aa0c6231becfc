/*
 * Holds named groups, each holding entries that pair an item name with a parameter string, all
 * read-only through getters; lists at both levels are null until filled.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Find tab: growth record groups and their entries.
 */
public class CzjlFindModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String name;
        private List<ItemListEntity> item_list;

        public String getName() {
            return name;
        }

        public List<ItemListEntity> getItem_list() {
            return item_list;
        }

        public static class ItemListEntity {
            private String item_name;
            /**
             * A plain string whose format is not defined here; it is null if absent.
             */
            private String parameter;

            public String getItem_name() {
                return item_name;
            }

            public String getParameter() {
                return parameter;
            }
        }
    }
}
