/*
 * Mutable record of an id, a type, two long times, mobile and remark that implements Parcelable so
 * it can be written to and rebuilt from an Android Parcel. writeToParcel and the Parcel
 * constructor handle the six fields in the same order, and CREATOR lets the framework rebuild
 * instances through that constructor.
 */
package cn.alvarel.alvarel2bv3.response;

import android.os.Parcel;
import android.os.Parcelable;

public class MyUseCarModel implements Parcelable {
    private String id;
    private int type;
    private long goTime;
    private long backTime;
    private String mobile;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getGoTime() {
        return goTime;
    }

    public void setGoTime(long goTime) {
        this.goTime = goTime;
    }

    public long getBackTime() {
        return backTime;
    }

    public void setBackTime(long backTime) {
        this.backTime = backTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The framework looks this field up by the exact name CREATOR to unmarshal instances; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Creator<MyUseCarModel> CREATOR = new Creator<MyUseCarModel>() {
        @Override
        public MyUseCarModel createFromParcel(Parcel in) {
            return new MyUseCarModel(in);
        }

        @Override
        public MyUseCarModel[] newArray(int size) {
            return new MyUseCarModel[size];
        }
    };

    public MyUseCarModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (String, int, long, long, String, String).
     * Reordering one side without the other shifts every later value.
     */
    protected MyUseCarModel(Parcel in) {
        id = in.readString();
        type = in.readInt();
        goTime = in.readLong();
        backTime = in.readLong();
        mobile = in.readString();
        remark = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString accept null, so a null id, mobile or remark comes back as
        // null.
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeLong(goTime);
        dest.writeLong(backTime);
        dest.writeString(mobile);
        dest.writeString(remark);
    }
}
