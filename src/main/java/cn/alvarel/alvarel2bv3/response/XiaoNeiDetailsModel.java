/*
 * Decodes a detail response into one Serializable object tree. Scalar fields hold the sender and
 * content; an UnreadEntity holds counts and letter-grouped lists of people; and lists of picture,
 * voice and attachment entities use types from JiaXiaoDetailsModel. Gson fills each @Expose field
 * by its exact JSON key, walking down through UnreadEntity to ListEntity and DetailEntity, and the
 * getters return the stored references unchanged. The whole tree can be written with Java
 * serialization only if the borrowed JiaXiaoDetailsModel entity types are Serializable as well.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure; any field
 * change alters it, and older serialized copies then fail with InvalidClassException.
 */
public class XiaoNeiDetailsModel implements Serializable {

    @Expose
    private int noticet_id;
    @Expose
    private String teacher_name;
    @Expose
    private String avatar;
    @Expose
    private int sex;
    @Expose
    private String content;
    @Expose
    private UnreadEntity unread;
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
    @Expose
    private long create_time;
    @Expose
    private List<JiaXiaoDetailsModel.PictureEntity> picture;
    @Expose
    private List<JiaXiaoDetailsModel.VoiceEntity> voice;
    @Expose
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachment;

    public void setNoticet_id(int noticet_id) {
        this.noticet_id = noticet_id;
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

    public void setPicture(List<JiaXiaoDetailsModel.PictureEntity> picture) {
        this.picture = picture;
    }

    public void setVoice(List<JiaXiaoDetailsModel.VoiceEntity> voice) {
        this.voice = voice;
    }

    public void setAttachment(List<JiaXiaoDetailsModel.AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public int getNoticet_id() {
        return noticet_id;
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

    public List<JiaXiaoDetailsModel.PictureEntity> getPicture() {
        return picture;
    }

    public List<JiaXiaoDetailsModel.VoiceEntity> getVoice() {
        return voice;
    }

    public List<JiaXiaoDetailsModel.AttachmentEntity> getAttachment() {
        return attachment;
    }

    /**
     * Holds two separate groupings, index with list and all_index with all_list, and Gson fills
     * each pair on its own. Nothing here keeps the two pairs in step or checks that unread_num is
     * at most all_num.
     */
    public static class UnreadEntity implements Serializable {

        @Expose
        private int all_num;
        @Expose
        private int unread_num;
        @Expose
        private String index;
        @Expose
        private List<ListEntity> list;

        @Expose
        private String all_index;
        @Expose
        private List<ListEntity> all_list;

        public String getAll_index() {
            return all_index;
        }

        public void setAll_index(String all_index) {
            this.all_index = all_index;
        }

        public List<ListEntity> getAll_list() {
            return all_list;
        }

        public void setAll_list(List<ListEntity> all_list) {
            this.all_list = all_list;
        }

        public void setAll_num(int all_num) {
            this.all_num = all_num;
        }

        public void setUnread_num(int unread_num) {
            this.unread_num = unread_num;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getAll_num() {
            return all_num;
        }

        public int getUnread_num() {
            return unread_num;
        }

        public String getIndex() {
            return index;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Groups DetailEntity rows under one first_letter. Groups and rows keep the order of the
         * JSON arrays, since a List preserves insertion order.
         */
        public static class ListEntity implements Serializable {

            @Expose
            private String first_letter;
            @Expose
            private List<DetailEntity> detail;

            public void setFirst_letter(String first_letter) {
                this.first_letter = first_letter;
            }

            public void setDetail(List<DetailEntity> detail) {
                this.detail = detail;
            }

            public String getFirst_letter() {
                return first_letter;
            }

            public List<DetailEntity> getDetail() {
                return detail;
            }

            /**
             * Each row carries its own first_letter, so it can be placed without its parent group;
             * nothing checks that it equals the parent's value.
             */
            public static class DetailEntity implements Serializable {
                @Expose
                private String first_letter;
                @Expose
                private String teacher_name;
                @Expose
                private int sex;
                @Expose
                private String avatar;

                public String getFirst_letter() {
                    return first_letter;
                }

                public void setFirst_letter(String first_letter) {
                    this.first_letter = first_letter;
                }

                public void setTeacher_name(String teacher_name) {
                    this.teacher_name = teacher_name;
                }

                public void setSex(int sex) {
                    this.sex = sex;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public String getTeacher_name() {
                    return teacher_name;
                }

                public int getSex() {
                    return sex;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
}
