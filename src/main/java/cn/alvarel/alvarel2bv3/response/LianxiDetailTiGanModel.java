/*
 * Minimal question index: groups by type id and name, each listing entries of just a number and a
 * uuid. There are only getters and no setters, so a reader gets whatever values were filled in, or
 * null lists when none were.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiDetailTiGanModel {
    private List<QuestionEntity> question;

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public static class QuestionEntity {
        private int type_id;
        private String type_name;
        private List<ListEntity> list;

        public int getType_id() {
            return type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            private String number;
            private String uuid;

            public String getNumber() {
                return number;
            }

            public String getUuid() {
                return uuid;
            }
        }
    }
}
