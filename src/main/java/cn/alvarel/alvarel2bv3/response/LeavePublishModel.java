/*
 * Holds one leave request: an id, a start and end time as long values, a reason, a phone number
 * and the shenHeRenId/shenHeRenName pair. It can be moved between Android components as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and CREATOR reads them back in
 * that same order through the protected Parcel constructor. The other way to build one is the
 * no-argument constructor followed by the setters.
 */
package cn.alvarel.alvarel2bv3.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LeavePublishModel implements Parcelable {
    private int id;
    private long startTime;
    private long endTime;
    private String leaveReason;
    private String phoneNumber;
    private String shenHeRenId;
    private String shenHeRenName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     * createFromParcel hands off to the Parcel constructor, and newArray only allocates an array
     * of the requested size filled with nulls.
     */
    public static final Creator<LeavePublishModel> CREATOR = new Creator<LeavePublishModel>() {
        @Override
        public LeavePublishModel createFromParcel(Parcel in) {
            return new LeavePublishModel(in);
        }

        @Override
        public LeavePublishModel[] newArray(int size) {
            return new LeavePublishModel[size];
        }
    };

    public LeavePublishModel() {
    }

    /**
     * Reads must mirror writeToParcel exactly: an int, two longs, then four strings. Swapping two
     * reads would not fail; it would silently put the start time into endTime, or one string into
     * another field.
     */
    protected LeavePublishModel(Parcel in) {
        id = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        leaveReason = in.readString();
        phoneNumber = in.readString();
        shenHeRenId = in.readString();
        shenHeRenName = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor. A null
     * string is written as null and read back as null, so a null reason or phone number survives
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(leaveReason);
        dest.writeString(phoneNumber);
        dest.writeString(shenHeRenId);
        dest.writeString(shenHeRenName);
    }
}
