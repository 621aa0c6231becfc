/*
 * Collects everything for one notice being composed: id, content text, a resource hash, a
 * visibility type, the target list, pictures, audio clips, attachments and a vote. Every
 * collection and the vote start as empty objects, so a fresh model can be read and filled without
 * null checks. The getters hand back the live lists, so adding to a returned list edits the model.
 * The whole graph is Serializable and can be written out as one object; each nested type must stay
 * Serializable or writing fails with NotSerializableException.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is being published as a home-school or school notice: text, targets, pictures, audio, attachments and vote.
 */
public class JiaXiaoPublishModel implements Serializable {
    private int id;
    private String content;
    private String res_hash;
    private int visible_type;
    /**
     * These lists start empty, but their setters accept any list, null included, so after a setter
     * call the no-null start no longer holds.
     */
    private List<PublishTargetModel> mClasses = new ArrayList<>();
    private List<ImgEntity> mImgFileUrls = new ArrayList<>();
    private List<AudioEntity> mAudioFileUrls = new ArrayList<>();
    private List<AttachmentEntity> attachment = new ArrayList<>();
    /**
     * mVote starts as an empty VoteEntity with mMaxCount 0 and no options, so a notice without a
     * vote still has a non-null vote object.
     */
    private VoteEntity mVote = new VoteEntity();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRes_hash() {
        return res_hash;
    }

    public void setRes_hash(String res_hash) {
        this.res_hash = res_hash;
    }

    public int getVisible_type() {
        return visible_type;
    }

    public void setVisible_type(int visible_type) {
        this.visible_type = visible_type;
    }

    public List<PublishTargetModel> getmClasses() {
        return mClasses;
    }

    public void setmClasses(List<PublishTargetModel> mClasses) {
        this.mClasses = mClasses;
    }

    public List<ImgEntity> getmImgFileUrls() {
        return mImgFileUrls;
    }

    public void setmImgFileUrls(List<ImgEntity> mImgFileUrls) {
        this.mImgFileUrls = mImgFileUrls;
    }

    public List<AudioEntity> getmAudioFileUrls() {
        return mAudioFileUrls;
    }

    public void setmAudioFileUrls(List<AudioEntity> mAudioFileUrls) {
        this.mAudioFileUrls = mAudioFileUrls;
    }

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public VoteEntity getmVote() {
        return mVote;
    }

    public void setmVote(VoteEntity mVote) {
        this.mVote = mVote;
    }

    /**
     * A class (type 1) or grade (type 2) the notice goes to.
     */
    public static class PublishTargetModel implements Serializable {
        private int id;
        private String name;
        private int type;
        /**
         * xingzheng_type is kept apart from type and is not checked against it; both are plain
         * ints set by the caller.
         */
        private int xingzheng_type;
        /**
         * checked defaults to false and changes only through setChecked, independent of the other
         * fields.
         */
        private boolean checked;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getXingzheng_type() {
            return xingzheng_type;
        }

        public void setXingzheng_type(int xingzheng_type) {
            this.xingzheng_type = xingzheng_type;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * A picture; type 0 a local file (path), 1 already on the file server (url).
     */
    public static class ImgEntity implements Serializable {
        private String url;
        private String size;
        private String path;
        private int type;

        /**
         * The constructor is the only way to set these fields, so an image's url, size, path and
         * type are fixed once built, and changing its type means building a new ImgEntity.
         */
        public ImgEntity(String url, String size, String path, int type) {
            this.url = url;
            this.size = size;
            this.path = path;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getSize() {
            return size;
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Unlike ImgEntity, every audio field has a setter and there is no constructor with arguments,
     * so one clip can be changed in place rather than rebuilt.
     */
    public static class AudioEntity implements Serializable {
        private String url;
        private String path;
        private String size;
        private int length;
        private int type;
        /**
         * playing defaults to false and is set only through setPlaying; each clip keeps its own
         * flag, so setting it on one clip leaves the others as they were.
         */
        private boolean playing;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }

    /**
     * An attachment keeps name, path, size and ftype as text and type as an int, all settable,
     * with no constructor arguments.
     */
    public static class AttachmentEntity implements Serializable {
        private String name;
        private String path;
        private String size;
        /**
         * ftype is a String separate from the int type, and neither is checked against the other.
         */
        private String ftype;
        private int type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getFtype() {
            return ftype;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class VoteEntity implements Serializable {
        /**
         * mMaxCount defaults to 0 and is not checked against the number of options; mVoteContents
         * starts empty and has no setter, so options are added to or removed from the list that
         * getmVoteContents returns.
         */
        private int mMaxCount;
        private List<VoteContentEntity> mVoteContents = new ArrayList<>();

        public int getmMaxCount() {
            return mMaxCount;
        }

        public void setmMaxCount(int mMaxCount) {
            this.mMaxCount = mMaxCount;
        }

        public List<VoteContentEntity> getmVoteContents() {
            return mVoteContents;
        }

        public static class VoteContentEntity implements Serializable {
            private int number;
            /**
             * content starts as an empty string rather than null when built with the no-argument
             * constructor; the two-argument constructor stores whatever it is given, null
             * included.
             */
            private String content = "";

            /**
             * Leaves number at 0 until setNumber is called.
             */
            public VoteContentEntity() {
            }

            public VoteContentEntity(int number, String content) {
                this.number = number;
                this.content = content;
            }

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
