/*
 * Holds a list of question entries, each with a uuid and key, a title and title key, an int type,
 * an answer, and a parse with its own parse key, all read-only through getters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Question details by uuid.
 */
public class DaoxueDetailDetailsModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Entries are Serializable but the wrapper is not, so single entries can pass through Java
     * serialization on their own.
     */
    public static class ListEntity implements Serializable {
        private String uuid;
        private String key;
        private String title;
        private String title_key;
        private int type;
        private String answer;
        private String parse;
        private String parse_key;

        public String getUuid() {
            return uuid;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_key() {
            return title_key;
        }

        public int getType() {
            return type;
        }

        public String getAnswer() {
            return answer;
        }

        public String getParse() {
            return parse;
        }

        public String getParse_key() {
            return parse_key;
        }
    }
}
