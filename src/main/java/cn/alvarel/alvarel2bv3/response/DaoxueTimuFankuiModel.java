/*
 * Wraps a list of feedback entries, each carrying a student's name, a sex code, an avatar string
 * and the feedback text.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Students' feedback on a guided-learning lesson.
 */
public class DaoxueTimuFankuiModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Only the entry type is Serializable, so single entries can go through Java serialization on
     * their own, but the outer model cannot.
     */
    public static class ListEntity implements Serializable {
        private String student_name;
        private int sex;
        private String avatar;
        private String feedback;

        public String getStudent_name() {
            return student_name;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getFeedback() {
            return feedback;
        }
    }
}
