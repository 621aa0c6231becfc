/*
 * Holds an int number, a title and an introduction string, plus a list of resources; each resource
 * describes one file by title, type, url, key, a long size and a sha1 string.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * One guided-learning lesson: title, introduction and resources.
 */
public class DaoXueTiMuDetailModel {
    private int number;
    private String title;
    private String introduce;
    private List<ResourceEntity> resource;

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public List<ResourceEntity> getResource() {
        return resource;
    }

    public static class ResourceEntity {
        private String title;
        private String file_type;
        private String file_url;
        private String file_key;
        /**
         * A long, so file sizes above the int range fit; reads 0 if absent.
         */
        private long file_size;
        /**
         * Kept as a string; nothing here computes it or checks it against the file.
         */
        private String sha1;

        public String getTitle() {
            return title;
        }

        public String getFile_type() {
            return file_type;
        }

        public String getFile_url() {
            return file_url;
        }

        public String getFile_key() {
            return file_key;
        }

        public long getFile_size() {
            return file_size;
        }

        public String getSha1() {
            return sha1;
        }
    }
}
