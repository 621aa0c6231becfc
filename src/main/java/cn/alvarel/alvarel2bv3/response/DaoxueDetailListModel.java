package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Questions (uuids) of a guided-learning lesson of a class.
 */
public class DaoxueDetailListModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String uuid;

        public String getUuid() {
            return uuid;
        }
    }
}
