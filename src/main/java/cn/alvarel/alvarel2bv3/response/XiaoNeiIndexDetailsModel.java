/*
 * Holds the counters, flags and text of one item decoded by Gson. It is Serializable with a fixed
 * version id, so it can be serialized as the detailsModel of XiaoNeiIndexModel.XiaoNeiListEntity.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class XiaoNeiIndexDetailsModel implements Serializable{


    /**
     * Fixing the id at 1L keeps the stream version unchanged when fields are added or removed, so
     * old data still loads and any new fields take their defaults.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private int zan_num;
    @Expose
    private int comment_num;
    @Expose
    private String thum;
    @Expose
    private String content;
    @Expose
    private int exist_voice;
    @Expose
    private int exist_vote;
    @Expose
    private String object;
    @Expose
    private int is_read;

    /**
     * Gson reads this from an aid key because it is exposed like the other fields; an absent key
     * gives 0.
     */
    @Expose
    private int aid;

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }
    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }
    public void setThum(String thum) {
        this.thum = thum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExist_voice(int exist_voice) {
        this.exist_voice = exist_voice;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getThum() {
        return thum;
    }

    public String getContent() {
        return content;
    }

    public int getExist_voice() {
        return exist_voice;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public String getObject() {
        return object;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }
}
