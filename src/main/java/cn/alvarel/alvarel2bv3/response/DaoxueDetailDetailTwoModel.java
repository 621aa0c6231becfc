/*
 * Holds a list of questions, each with a title and title key, an int type, an answer and a parse
 * string, read-only through getters; the list is null until filled.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Questions of a guided-learning lesson (library).
 */
public class DaoxueDetailDetailTwoModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String title;
        private String title_key;
        /**
         * An int with no named values here; reads 0 if absent.
         */
        private int type;
        private String answer;
        private String parse;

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
    }
}
