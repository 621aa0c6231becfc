/*
 * Mutable, Serializable bundle for one exercise to publish: a title, a start and end Date,
 * question and answer image lists, and attachments typed by JiaXiaoDetailsModel. Every setter
 * stores its argument with no check. So a null list, an end date before the start date, or any int
 * for pushDateId and ifShowContent is kept as given. ImgEntity describes one image by url, size,
 * path and type. It can be built empty and filled through setters, or filled in one constructor
 * call.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LianxiPublishModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    /**
     * The setters store the Date reference without copying it. A caller that later mutates the
     * same Date object changes this model as well.
     */
    private Date startDate;
    private Date endDate;
    private String res_hash;
    private int pushDateId;
    private int ifShowContent;
    private List<ImgEntity> questionImgs;
    private List<ImgEntity> answerImgs;
    /**
     * Attachment entries reuse the nested AttachmentEntity type of JiaXiaoDetailsModel. Java
     * serialization of this model succeeds only if those entries are Serializable too.
     */
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRes_hash() {
        return res_hash;
    }

    public void setRes_hash(String res_hash) {
        this.res_hash = res_hash;
    }

    public int getPushDateId() {
        return pushDateId;
    }

    public void setPushDateId(int pushDateId) {
        this.pushDateId = pushDateId;
    }

    public int getIfShowContent() {
        return ifShowContent;
    }

    public void setIfShowContent(int ifShowContent) {
        this.ifShowContent = ifShowContent;
    }

    public List<ImgEntity> getQuestionImgs() {
        return questionImgs;
    }

    public void setQuestionImgs(List<ImgEntity> questionImgs) {
        this.questionImgs = questionImgs;
    }

    public List<ImgEntity> getAnswerImgs() {
        return answerImgs;
    }

    public void setAnswerImgs(List<ImgEntity> answerImgs) {
        this.answerImgs = answerImgs;
    }

    public List<JiaXiaoDetailsModel.AttachmentEntity> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<JiaXiaoDetailsModel.AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public static class ImgEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private String url;
        /**
         * size is kept as a String, so any numeric use of it needs parsing by the caller.
         */
        private String size;
        private String path;
        private int type;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public ImgEntity() {
        }

        /**
         * Sets all four fields in one call. The no-argument constructor above leaves url, size and
         * path null and type 0.
         */
        public ImgEntity(String url, String size, String path, int type) {
            this.url = url;
            this.size = size;
            this.path = path;
            this.type = type;
        }
    }
}
