/*
 * Holds a parsed comment-list response: counters and flags at the top, a list of comments, and
 * under each comment its replies. The three classes are plain Gson targets whose fields map to
 * JSON keys of the same name. Callers read them through getters and can rebuild or edit them
 * through setters. Both list fields start as empty ArrayLists, so code that iterates them needs no
 * null check unless the JSON or a setter supplies null.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CommentModel {

    @Expose
    private int last_id;
    @Expose
    private int total;
    @Expose
    private int allow_comment;
    @Expose
    private int is_myself;

    public int getLast_id() {
        return last_id;
    }

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAllow_comment() {
        return allow_comment;
    }

    public void setAllow_comment(int allow_comment) {
        this.allow_comment = allow_comment;
    }

    public void setIs_myself(int is_myself) {
        this.is_myself = is_myself;
    }

    /**
     * Stores the given reference as is; passing null makes getList return null and drops the
     * empty-list default.
     */
    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getIs_myself() {
        return is_myself;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Gson creates this object through the implicit no-argument constructor, so the initializer
     * runs first. A response without a list key keeps this empty list, while an explicit JSON null
     * replaces it with null.
     */
    @Expose
    private List<ListEntity> list = new ArrayList<>();

    /**
     * One top-level comment; unlike a reply, it also carries identity and has its own nested reply
     * list.
     */
    public static class ListEntity {
        @Expose
        private int comment_id;
        @Expose
        private int user_id;
        @Expose
        private String name;
        @Expose
        private int user_type;
        @Expose
        private String avatar;
        @Expose
        private int sex;
        @Expose
        private String content;
        @Expose
        private int is_show;
        /**
         * Held as int, whereas ReplyEntity keeps create_time as long; a JSON number here must fit
         * in int, up to 2147483647, or parsing fails.
         */
        @Expose
        private int create_time;
        /**
         * Present only on top-level comments; ReplyEntity has no such field, so a reply's identity
         * is not kept.
         */
        @Expose
        private int identity;

        public int getIdentity() {
            return identity;
        }

        public void setIdentity(int identity) {
            this.identity = identity;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setComment_id(int comment_id) {
            this.comment_id = comment_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }

        public void setReply(List<ReplyEntity> reply) {
            this.reply = reply;
        }

        public int getComment_id() {
            return comment_id;
        }

        public String getName() {
            return name;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public String getContent() {
            return content;
        }

        public int getIs_show() {
            return is_show;
        }

        public int getCreate_time() {
            return create_time;
        }

        public List<ReplyEntity> getReply() {
            return reply;
        }

        /**
         * Replies to this comment go only one level deep, because ReplyEntity has no list of its
         * own. This field has the same empty-list default as the outer list.
         */
        @Expose
        private List<ReplyEntity> reply = new ArrayList<>();

        /**
         * One reply under a comment, with the same fields as ListEntity minus identity and the
         * reply list, and with create_time widened to long.
         */
        public static class ReplyEntity {
            @Expose
            private int comment_id;
            @Expose
            private int user_id;
            @Expose
            private String name;
            @Expose
            private int user_type;
            @Expose
            private String avatar;
            @Expose
            private int sex;
            @Expose
            private String content;
            @Expose
            private int is_show;
            /**
             * Long, so values above the int range parse here even though the same key in
             * ListEntity is an int.
             */
            @Expose
            private long create_time;

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setComment_id(int comment_id) {
                this.comment_id = comment_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUser_type(int user_type) {
                this.user_type = user_type;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setIs_show(int is_show) {
                this.is_show = is_show;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public int getComment_id() {
                return comment_id;
            }

            public String getName() {
                return name;
            }

            public int getUser_type() {
                return user_type;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getSex() {
                return sex;
            }

            public String getContent() {
                return content;
            }

            public int getIs_show() {
                return is_show;
            }

            public long getCreate_time() {
                return create_time;
            }
        }
    }
}
