/*
 * Mutable reply record with a teacher name, avatar, sex, a long reply_time and a remark, each with
 * a getter and a setter. MyQingJiaModel entries hold lists of these.
 */
package cn.alvarel.alvarel2bv3.response;

public class QingJiaReplyModel {
    private String teacher_name;
    private String teacher_avatar;
    /**
     * sex is a String here but an int in PingLunListModel and RecordInfoResponse, so values from
     * these types need converting before they are compared.
     */
    private String sex;
    private long reply_time;
    private String remark;

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public void setTeacher_avatar(String teacher_avatar) {
        this.teacher_avatar = teacher_avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public long getReply_time() {
        return reply_time;
    }

    public void setReply_time(long reply_time) {
        this.reply_time = reply_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
