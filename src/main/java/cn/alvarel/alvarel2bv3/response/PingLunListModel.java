/*
 * Holds a list of entries, each with a comment_id, an is_myself flag, a name, sex, avatar, a long
 * create_time and content, all exposed through getters only.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class PingLunListModel {
    /**
     * The list is null unless something outside the class fills it.
     */
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private int comment_id;
        /**
         * is_myself and sex are plain ints. This class gives their values no meaning and checks no
         * range.
         */
        private int is_myself;
        private String name;
        private int sex;
        private String avatar;
        private long create_time;
        private String content;

        public int getComment_id() {
            return comment_id;
        }

        public int getIs_myself() {
            return is_myself;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getContent() {
            return content;
        }
    }
}
