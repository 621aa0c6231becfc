/*
 * Read-only record of an entry: a teacher_name, an int sex, an avatar, a created string, content,
 * an allow_edit int, and lists of picture and answer strings.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class RecordInfoResponse {
    private String teacher_name;
    private int sex;
    private String avatar;
    /**
     * created is kept as a String, unlike the long timestamps in the other models here, so callers
     * must parse it themselves.
     */
    private String created;
    private String content;
    /**
     * allow_edit is an int rather than a boolean, and this class does not say which values allow
     * editing.
     */
    private int allow_edit;
    private List<String> picture;
    private List<String> answer;

    public String getTeacher_name() {
        return teacher_name;
    }

    public int getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public int getAllow_edit() {
        return allow_edit;
    }

    public List<String> getPicture() {
        return picture;
    }

    public List<String> getAnswer() {
        return answer;
    }
}
