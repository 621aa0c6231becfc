/*
 * Read-only list of tabs, each an id and a name, both Strings; nothing here orders or deduplicates
 * them.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class TizhiTabModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
