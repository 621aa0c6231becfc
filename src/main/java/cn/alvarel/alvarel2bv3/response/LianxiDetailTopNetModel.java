/*
 * Flat read-only list of entries, each pairing a number and a uuid with an accuracy string. All
 * three are text, so accuracy needs parsing before any numeric use.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiDetailTopNetModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String number;
        private String uuid;
        private String accuracy;

        public String getNumber() {
            return number;
        }

        public String getUuid() {
            return uuid;
        }

        public String getAccuracy() {
            return accuracy;
        }
    }
}
