/*
 * Carries an id, a rank, a remark and the shenHeRen name and id between Android components as a
 * Parcelable; it has no Gson annotations.
 */
package cn.alvarel.alvarel2bv3.response;

import android.os.Parcel;
import android.os.Parcelable;

public class FixPublishModel implements Parcelable {
    /**
     * id
     */
    private String id;
    /**
     * 等级
     */
    private int rank;
    /**
     * 审核人员姓名
     */
    private String shenHeRenName;
    /**
     * 审核人员id
     */
    private String shenHeRenId;
    /**
     * 备注
     */
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShenHeRenId() {
        return shenHeRenId;
    }

    public void setShenHeRenId(String shenHeRenId) {
        this.shenHeRenId = shenHeRenId;
    }

    public String getShenHeRenName() {
        return shenHeRenName;
    }

    public void setShenHeRenName(String shenHeRenName) {
        this.shenHeRenName = shenHeRenName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, remark, rank, shenHeRenName, shenHeRenId, which is not the
        // declaration order. The Parcel constructor must read in exactly this sequence. A new
        // field has to be added to both at the same position, or later values are read as the
        // wrong type.
        dest.writeString(this.id);
        dest.writeString(this.remark);
        dest.writeInt(this.rank);
        dest.writeString(this.shenHeRenName);
        dest.writeString(this.shenHeRenId);
    }

    public FixPublishModel() {
    }

    protected FixPublishModel(Parcel in) {
        this.id = in.readString();
        this.remark = in.readString();
        this.rank = in.readInt();
        this.shenHeRenName = in.readString();
        this.shenHeRenId = in.readString();
    }

    /**
     * Android looks up this static CREATOR to unmarshal the class; without it, reading the object
     * back from a Parcel fails.
     */
    public static final Parcelable.Creator<FixPublishModel> CREATOR = new Parcelable.Creator<FixPublishModel>() {
        @Override
        public FixPublishModel createFromParcel(Parcel source) {
            return new FixPublishModel(source);
        }

        @Override
        public FixPublishModel[] newArray(int size) {
            return new FixPublishModel[size];
        }
    };
}
