/*
 * Describes one chat message together with its sender's avatar, name and sex, its ids, int type
 * codes, send and read state, and voice length and progress values. Every field is a plain value
 * set through setters, and toString prints all of them. Messages sort by comparing their
 * msg_created strings, which ties ordering to that string's format. It is Serializable, which
 * works because every field is a primitive or a String. No field carries @Expose, so a Gson built
 * with excludeFieldsWithoutExposeAnnotation would skip all of them.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

public class SocketMsgModel implements Serializable, Comparable<SocketMsgModel> {

    private String avatar;
    private String name;
    private String sex;
    private String content;
    /**
     * Int flags such as is_group, is_resend and msg_send_success keep whatever number they are
     * given; nothing here restricts them to 0 or 1.
     */
    private int is_group;
    private String msg_id;
    private int parent_type;
    private String send_id;
    private int send_type;
    private int msg_type;
    /**
     * Creation time kept as text; compareTo orders messages by this string alone.
     */
    private String msg_created;
    private String receive_id;
    private int msg_send_success;
    private int is_resend;
    /**
     * A boolean, unlike the int-coded is_group and is_resend.
     */
    private boolean is_frome_me;
    /**
     * The unread count is stored as a String, so callers must parse it before doing arithmetic.
     */
    private String unreadCount;
    private boolean isPlay;
    private int personType;
    private String student_id;
    private int other_id;
    private int voice_length;
    private boolean is_read;
    /**
     * A plain int with no range check; any bounds are up to the caller.
     */
    private int progress;

    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public int getOther_id() {
        return other_id;
    }

    public void setOther_id(int other_id) {
        this.other_id = other_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean is_frome_me() {
        return is_frome_me;
    }

    public void setIs_frome_me(boolean is_frome_me) {
        this.is_frome_me = is_frome_me;
    }

    public int getIs_group() {
        return is_group;
    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public int getIs_resend() {
        return is_resend;
    }

    public void setIs_resend(int is_resend) {
        this.is_resend = is_resend;
    }

    public String getMsg_created() {
        return msg_created;
    }

    public void setMsg_created(String msg_created) {
        this.msg_created = msg_created;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getMsg_send_success() {
        return msg_send_success;
    }

    public void setMsg_send_success(int msg_send_success) {
        this.msg_send_success = msg_send_success;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getParent_type() {
        return parent_type;
    }

    public void setParent_type(int parent_type) {
        this.parent_type = parent_type;
    }

    public String getReceive_id() {
        return receive_id;
    }

    public void setReceive_id(String receive_id) {
        this.receive_id = receive_id;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Lists all 23 fields in declaration order. String values are wrapped in single quotes, so a
     * null string prints as 'null' with quotes, while ints and booleans print bare.
     */
    @Override
    public String toString() {
        return "SocketMsgModel{" +
                "avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", content='" + content + '\'' +
                ", is_group=" + is_group +
                ", msg_id='" + msg_id + '\'' +
                ", parent_type=" + parent_type +
                ", send_id='" + send_id + '\'' +
                ", send_type=" + send_type +
                ", msg_type=" + msg_type +
                ", msg_created='" + msg_created + '\'' +
                ", receive_id='" + receive_id + '\'' +
                ", msg_send_success=" + msg_send_success +
                ", is_resend=" + is_resend +
                ", is_frome_me=" + is_frome_me +
                ", unreadCount='" + unreadCount + '\'' +
                ", isPlay=" + isPlay +
                ", personType=" + personType +
                ", student_id='" + student_id + '\'' +
                ", other_id=" + other_id +
                ", voice_length=" + voice_length +
                ", is_read=" + is_read +
                ", progress=" + progress +
                '}';
    }

    /**
     * Orders by lexicographic comparison of msg_created, so chronological order holds only when
     * the strings share one fixed-width format: "9" against "10" compares '9' (57) with '1' (49)
     * and puts "9" after "10". A null msg_created on either side throws NullPointerException.
     * Equal strings return 0, and because equals is not overridden, such messages compare as equal
     * while staying unequal objects.
     */
    @Override
    public int compareTo(SocketMsgModel another) {
        return this.getMsg_created().compareTo(another.getMsg_created());
    }
}
