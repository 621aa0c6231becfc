/*
 * List of lesson resources. key, title and file_type can be changed after loading through their
 * setters, while uuid, size and date stay read-only.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Resources (documents, pictures, videos) of a lesson.
 */
public class KeTangZiYuanModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String uuid;
        private String key;
        private String title;
        private String file_type;
        /**
         * size is a long, so values above the int limit of 2147483647 still fit.
         */
        private long size;
        /**
         * date is kept as a String, not a time value.
         */
        private String date;

        public String getUuid() {
            return uuid;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public long getSize() {
            return size;
        }

        public String getDate() {
            return date;
        }
    }
}
