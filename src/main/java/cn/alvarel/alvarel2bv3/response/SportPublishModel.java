package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable draft with a title, purpose, content, res_hash, a comment state, start and end
 * times as Strings, and three lists of images, targets and types. Because it is Serializable,
 * every element placed in these lists must also be Serializable, or writing the object fails with
 * NotSerializableException.
 */
public class SportPublishModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String purpose;
    private String content;
    private String res_hash;
    /**
     * commentState is a plain int that defaults to 0, and this class checks no values.
     */
    private int commentState;
    /**
     * startTime and endTime have setters only, so they cannot be read back through this class.
     */
    private String startTime;
    private String endTime;
    /**
     * All three lists start empty. mImgLists has no setter, so images are added through the list
     * getmImgLists returns. The other two lists can be replaced as a whole, and passing null to
     * their setters leaves that list null.
     */
    private List<JiaXiaoPublishModel.ImgEntity> mImgLists = new ArrayList<>();
    private List<SportPublishTargetInnerModel> mSportTargetLists = new ArrayList<>();
    private List<SportPublishTypeModel> mSportTypeLists = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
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

    public int getCommentState() {
        return commentState;
    }

    public void setCommentState(int commentState) {
        this.commentState = commentState;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<JiaXiaoPublishModel.ImgEntity> getmImgLists() {
        return mImgLists;
    }

    public List<SportPublishTargetInnerModel> getmSportTargetLists() {
        return mSportTargetLists;
    }

    public void setmSportTargetLists(List<SportPublishTargetInnerModel> mSportTargetLists) {
        this.mSportTargetLists = mSportTargetLists;
    }

    public List<SportPublishTypeModel> getmSportTypeLists() {
        return mSportTypeLists;
    }

    public void setmSportTypeLists(List<SportPublishTypeModel> mSportTypeLists) {
        this.mSportTypeLists = mSportTypeLists;
    }
}
