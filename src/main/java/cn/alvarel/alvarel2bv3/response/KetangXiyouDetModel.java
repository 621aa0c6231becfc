/*
 * A summary plus two lists. files_teacher and screencast share the FilesTeacherEntity type, so the
 * same fields describe both kinds.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * A lesson's summary, teacher files and screen casts.
 */
public class KetangXiyouDetModel {
    private String summary;
    private List<FilesTeacherEntity> files_teacher;
    private List<FilesTeacherEntity> screencast;

    public String getSummary() {
        return summary;
    }

    public List<FilesTeacherEntity> getFiles_teacher() {
        return files_teacher;
    }

    public List<FilesTeacherEntity> getScreencast() {
        return screencast;
    }

    public static class FilesTeacherEntity {
        private String uuid;
        private String file_name;
        private String file_path;
        private String file_type;
        /**
         * size is a long, and file_path and file_type are plain strings.
         */
        private long size;

        public String getUuid() {
            return uuid;
        }

        public String getFile_name() {
            return file_name;
        }

        public String getFile_path() {
            return file_path;
        }

        public String getFile_type() {
            return file_type;
        }

        public long getSize() {
            return size;
        }
    }
}
