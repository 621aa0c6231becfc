/*
 * Holds one detail record parsed from JSON as plain fields with getters and setters; no method
 * does anything beyond storing or returning a field. The top-level record nests an UnreadEntity
 * and lists of PictureEntity, VoiceEntity and AttachmentEntity, and UnreadEntity in turn nests
 * class and grade groups, each with its own ListEntity rows. Every class here implements
 * Serializable, so a whole record, nested lists included, can go through Java serialization. A
 * Gson instance configured to require @Expose reads and writes only the annotated fields; the
 * unmarked fields then hold only what code sets.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here, so Java serialization derives one from the class members.
 * Adding, removing or retyping a field then makes bytes written before the change unreadable,
 * unlike UnreadEntity and its nested classes, which pin theirs.
 */
public class JiaXiaoDetailsModel implements Serializable {
    @Expose
    private int noticep_id;
    @Expose
    private String teacher_name;
    @Expose
    private String avatar;
    @Expose
    private int sex;
    @Expose
    private String content;
    /**
     * Null when the response omits this key; otherwise Gson builds an UnreadEntity from the nested
     * JSON object.
     */
    @Expose
    private UnreadEntity unread;
    /**
     * This and the other int flags and counts become 0 when their keys are absent, so a caller
     * cannot tell a missing value from a real zero.
     */
    @Expose
    private int dz_num;
    @Expose
    private int pl_num;
    @Expose
    private int dz_permit;
    @Expose
    private int dz_status;
    @Expose
    private int exist_vote;
    @Expose
    private int exist_comment;
    @Expose
    private int is_remind;
    @Expose
    private int is_myself;
    @Expose
    private String resource_hash;
    /**
     * Declared long, so values above 2147483647 still parse; an int field would make Gson fail on
     * such a number.
     */
    @Expose
    private long create_time;
    /**
     * Each list field is null when its key is missing and empty when the key holds [], so readers
     * must check both before iterating.
     */
    @Expose
    private List<PictureEntity> picture;
    @Expose
    private List<VoiceEntity> voice;
    @Expose
    private List<AttachmentEntity> attachment;
    /**
     * Elements must be JSON strings or numbers, which Gson turns into text, for example 12 becomes
     * "12"; an object element makes parsing fail.
     */
    @Expose
    private List<String> object;
    @Expose
    private int aid;
    @Expose
    private int is_comment;
    @Expose
    private int is_lead_toa;

    /**
     * is_comment and exist_comment are separate keys, each set only by its own JSON key or setter;
     * neither is derived from the other.
     */
    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    /**
     * Setters only assign, with no validation or copying, so a list passed in stays shared with
     * the caller.
     */
    public void setNoticep_id(int noticep_id) {
        this.noticep_id = noticep_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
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

    public void setUnread(UnreadEntity unread) {
        this.unread = unread;
    }

    public void setDz_num(int dz_num) {
        this.dz_num = dz_num;
    }

    public void setPl_num(int pl_num) {
        this.pl_num = pl_num;
    }

    public void setDz_permit(int dz_permit) {
        this.dz_permit = dz_permit;
    }

    public void setDz_status(int dz_status) {
        this.dz_status = dz_status;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setExist_comment(int exist_comment) {
        this.exist_comment = exist_comment;
    }

    public void setIs_remind(int is_remind) {
        this.is_remind = is_remind;
    }

    public void setIs_myself(int is_myself) {
        this.is_myself = is_myself;
    }

    public void setResource_hash(String resource_hash) {
        this.resource_hash = resource_hash;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setPicture(List<PictureEntity> picture) {
        this.picture = picture;
    }

    public void setVoice(List<VoiceEntity> voice) {
        this.voice = voice;
    }

    public void setAttachment(List<AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public void setObject(List<String> object) {
        this.object = object;
    }

    /**
     * Getters return the stored reference itself, so changing a returned list changes this record.
     */
    public int getNoticep_id() {
        return noticep_id;
    }

    public String getTeacher_name() {
        return teacher_name;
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

    public UnreadEntity getUnread() {
        return unread;
    }

    public int getDz_num() {
        return dz_num;
    }

    public int getPl_num() {
        return pl_num;
    }

    public int getDz_permit() {
        return dz_permit;
    }

    public int getDz_status() {
        return dz_status;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public int getExist_comment() {
        return exist_comment;
    }

    public int getIs_remind() {
        return is_remind;
    }

    public int getIs_myself() {
        return is_myself;
    }

    public String getResource_hash() {
        return resource_hash;
    }

    public long getCreate_time() {
        return create_time;
    }

    public List<PictureEntity> getPicture() {
        return picture;
    }

    public List<VoiceEntity> getVoice() {
        return voice;
    }

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    public List<String> getObject() {
        return object;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getIs_lead_toa() {
        return is_lead_toa;
    }

    public void setIs_lead_toa(int is_lead_toa) {
        this.is_lead_toa = is_lead_toa;
    }

    /**
     * Groups two counts with four lists: take_class_list and class_list share the ClassListEntity
     * type, and take_grade_list and grade_list share GradeListEntity. Each list is filled from its
     * own key, and nothing here keeps them in step.
     */
    public static class UnreadEntity implements Serializable {

        /**
         * Pinned so serialized copies stay readable after compatible edits; change it only when
         * old serialized data must be rejected.
         */
        private static final long serialVersionUID = 4186030909434683059L;
        /**
         * Both counts come straight from the JSON, and no relation between them is enforced here.
         */
        @Expose
        private int all_num;
        @Expose
        private int unread_num;
        @Expose
        private List<ClassListEntity> take_class_list;
        @Expose
        private List<GradeListEntity> take_grade_list;
        @Expose
        private List<ClassListEntity> class_list;
        @Expose
        private List<GradeListEntity> grade_list;

        public List<ClassListEntity> getTake_class_list() {
            return take_class_list;
        }

        public void setTake_class_list(List<ClassListEntity> take_class_list) {
            this.take_class_list = take_class_list;
        }

        public List<GradeListEntity> getTake_grade_list() {
            return take_grade_list;
        }

        public void setTake_grade_list(List<GradeListEntity> take_grade_list) {
            this.take_grade_list = take_grade_list;
        }

        public void setAll_num(int all_num) {
            this.all_num = all_num;
        }

        public void setUnread_num(int unread_num) {
            this.unread_num = unread_num;
        }

        public void setClass_list(List<ClassListEntity> class_list) {
            this.class_list = class_list;
        }

        public void setGrade_list(List<GradeListEntity> grade_list) {
            this.grade_list = grade_list;
        }

        public int getAll_num() {

            return all_num;
        }

        public int getUnread_num() {
            return unread_num;
        }

        public List<ClassListEntity> getClass_list() {
            return class_list;
        }

        public List<GradeListEntity> getGrade_list() {
            return grade_list;
        }

        /**
         * Pairs a class_name with rows of ClassListEntity.ListEntity. The unqualified ListEntity
         * inside this class always means this nested type, not the one with the same name under
         * GradeListEntity.
         */
        public static class ClassListEntity implements Serializable {

            private static final long serialVersionUID = -3005985611031447171L;
            @Expose
            private String class_name;
            @Expose
            private List<ListEntity> list;

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public void setList(List<ListEntity> list) {
                this.list = list;
            }

            public String getClass_name() {
                return class_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /**
             * sequence_no is a String, so leading zeros survive, but compared as text "10" orders
             * before "9".
             */
            public static class ListEntity implements Serializable {

                private static final long serialVersionUID = -8965160334010128892L;
                @Expose
                private String student_name;
                @Expose
                private String avatar;
                @Expose
                private int sex;
                @Expose
                private String sequence_no;

                public String getSequence_no() {
                    return sequence_no;
                }

                public void setSequence_no(String sequence_no) {
                    this.sequence_no = sequence_no;
                }

                public void setStudent_name(String student_name) {
                    this.student_name = student_name;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setSex(int sex) {
                    this.sex = sex;
                }

                public String getStudent_name() {
                    return student_name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getSex() {
                    return sex;
                }
            }
        }

        /**
         * Has the same layout as ClassListEntity but is keyed by grade_name. Its ListEntity rows
         * carry counts and a class_name instead of student fields, so the two ListEntity types are
         * not interchangeable.
         */
        public static class GradeListEntity implements Serializable {

            private static final long serialVersionUID = -2184462726986035026L;
            @Expose
            private String grade_name;
            @Expose
            private List<ListEntity> list;

            public void setList(List<ListEntity> list) {
                this.list = list;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public void setGrade_name(String grade_name) {
                this.grade_name = grade_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /**
             * Both counts are 0 when their keys are absent, so any division by all_num must handle
             * a zero divisor.
             */
            public static class ListEntity implements Serializable {

                /**
                 * Each nested class pins its own id, so editing one class does not affect
                 * serialized data of the others.
                 */
                private static final long serialVersionUID = -8910632901753102714L;
                @Expose
                private int all_num;
                @Expose
                private int ck_num;
                @Expose
                private String class_name;

                public void setAll_num(int all_num) {
                    this.all_num = all_num;
                }

                public void setCk_num(int ck_num) {
                    this.ck_num = ck_num;
                }

                public void setClass_name(String class_name) {
                    this.class_name = class_name;
                }

                public int getAll_num() {
                    return all_num;
                }

                public int getCk_num() {
                    return ck_num;
                }

                public String getClass_name() {
                    return class_name;
                }
            }
        }
    }


    /**
     * fsize is held as text, so any size arithmetic needs parsing and a null check. With no
     * serialVersionUID declared, the JVM computes one from these members.
     */
    public static class PictureEntity implements Serializable {

        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        private String fsize;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }
    }

    /**
     * Carries the same four text fields as PictureEntity plus an int time, which is 0 when absent,
     * and a playing flag.
     */
    public static class VoiceEntity implements Serializable {

        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        private String fsize;
        @Expose
        private int time;

        private boolean playing;

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }

        public int getTime() {
            return time;
        }
    }

    public static class AttachmentEntity implements Serializable {

        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        @SerializedName("uuid")
        private String id;
        @Expose
        private String fsize;

        private int m3u8 = 0;

        public int getM3u8() {
            return m3u8;
        }

        public void setM3u8(int m3u8) {
            this.m3u8 = m3u8;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }
    }
}
