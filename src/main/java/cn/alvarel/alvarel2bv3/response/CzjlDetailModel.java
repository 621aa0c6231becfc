/*
 * Pairs one page of growth record entries with a pagination block holding last_id and two totals.
 * Each entry carries ids, a student name and int sex, label and sub label names, content, a pics
 * string, a created time string, a source, several int flags and counts, the names of those who
 * praised it and a list of attached files. Recommend, status and praise total have setters, so
 * they can be changed in place, as can an expand flag that starts false.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * One page of growth records.
 */
public class CzjlDetailModel {
    /**
     * Null until filled; each total reads 0 if absent.
     */
    private PagenationEntity pagenation;
    private List<ListEntity> list;

    public PagenationEntity getPagenation() {
        return pagenation;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class PagenationEntity {
        private int last_id;
        private int recommend_total;
        private int show_total;

        public int getLast_id() {
            return last_id;
        }

        public int getRecommend_total() {
            return recommend_total;
        }

        public int getShow_total() {
            return show_total;
        }
    }

    public static class ListEntity {
        private int id;
        private int comment_index_id;
        private int comment_total;
        private String student_name;
        private int sex;
        private String avatar;
        private String label_name;
        private String sub_label_name;
        private String content;
        /**
         * Pictures come as one string, not a list, while attachments below are a list of objects.
         */
        private String pics;
        private String created;
        private String source;
        /**
         * Recommend, is_show and status are ints with no values named here.
         */
        private int recommend;
        private int is_show;
        private int status;
        /**
         * setPraise_total changes only the count and leaves praise_names as it was.
         */
        private int praise_total;
        private List<PraiseNamesEntity> praise_names;
        private List<AttachmentEntity> attachment;
        private boolean expand;

        public int getId() {
            return id;
        }

        public int getComment_index_id() {
            return comment_index_id;
        }

        public int getComment_total() {
            return comment_total;
        }

        public String getStudent_name() {
            return student_name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getLabel_name() {
            return label_name;
        }

        public String getSub_label_name() {
            return sub_label_name;
        }

        public String getContent() {
            return content;
        }

        public String getPics() {
            return pics;
        }

        public String getCreated() {
            return created;
        }

        public String getSource() {
            return source;
        }

        public int getRecommend() {
            return recommend;
        }

        public void setRecommend(int recommend) {
            this.recommend = recommend;
        }

        public int getIs_show() {
            return is_show;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPraise_total() {
            return praise_total;
        }

        public void setPraise_total(int praise_total) {
            this.praise_total = praise_total;
        }

        public List<PraiseNamesEntity> getPraise_names() {
            return praise_names;
        }

        public List<AttachmentEntity> getAttachment() {
            return attachment;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        /**
         * Each praise entry carries only a name string.
         */
        public static class PraiseNamesEntity {
            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * Each attachment pairs a key and uuid with a display name, a file type string and a size.
         */
        public static class AttachmentEntity {
            private String key;
            private String name;
            private String uuid;
            private String file_type;
            /**
             * A long, so sizes beyond the int range fit; reads 0 if absent.
             */
            private long size;

            public String getKey() {
                return key;
            }

            public String getName() {
                return name;
            }

            public String getUuid() {
                return uuid;
            }

            public String getFile_type() {
                return file_type;
            }

            public long getSize() {
                return size;
            }
        }
    }
}
