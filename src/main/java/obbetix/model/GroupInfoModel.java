/*
 * Holds a group's name, type and city ids, owner user id, portrait URI and numeric id, plus an
 * isJoin flag. It passes them between Android components as a Parcelable. CREATOR rebuilds
 * instances through the Parcel constructor from the bytes that writeToParcel produced.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupInfoModel implements Parcelable {
    /**
     * Its setter is named setIsJoin and its getter is isJoin(). It travels in the parcel as a
     * single byte, written last.
     */
    private boolean isJoin;

    private String GroupName;
    private int TypeId;
    private int CityId;
    private String UserId;
    private String PortraitUri;
    private int GroupId;


    public boolean isJoin() {
        return isJoin;
    }

    public void setIsJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }

    public void setGroupName(String GroupName) {
        this.GroupName = GroupName;
    }

    public void setTypeId(int TypeId) {
        this.TypeId = TypeId;
    }

    public void setCityId(int CityId) {
        this.CityId = CityId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public void setPortraitUri(String PortraitUri) {
        this.PortraitUri = PortraitUri;
    }

    public void setGroupId(int GroupId) {
        this.GroupId = GroupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public int getTypeId() {
        return TypeId;
    }

    public int getCityId() {
        return CityId;
    }

    public String getUserId() {
        return UserId;
    }

    public String getPortraitUri() {
        return PortraitUri;
    }

    public int getGroupId() {
        return GroupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven fields are written in this order and read back in the same order in
        // GroupInfoModel(Parcel); changing one side alone misreads every later field.
        dest.writeString(this.GroupName);
        dest.writeInt(this.TypeId);
        dest.writeInt(this.CityId);
        dest.writeString(this.UserId);
        dest.writeString(this.PortraitUri);
        dest.writeInt(this.GroupId);
        // A boolean has no direct write here, so true becomes byte 1 and false becomes byte 0.
        dest.writeByte(this.isJoin ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves strings null, ints 0 and isJoin false until setters run.
     */
    public GroupInfoModel() {
    }

    public GroupInfoModel(Parcel in) {
        this.GroupName = in.readString();
        this.TypeId = in.readInt();
        this.CityId = in.readInt();
        this.UserId = in.readString();
        this.PortraitUri = in.readString();
        this.GroupId = in.readInt();
        // Any nonzero byte reads back as true, matching the final write.
        this.isJoin = in.readByte() != 0;
    }

    /**
     * The Android framework finds this creator by the name CREATOR to rebuild single objects and
     * arrays.
     */
    public static final Parcelable.Creator<GroupInfoModel> CREATOR = new Creator<GroupInfoModel>() {
        @Override
        public GroupInfoModel[] newArray(int size) {
            return new GroupInfoModel[size];
        }

        @Override
        public GroupInfoModel createFromParcel(Parcel in) {
            return new GroupInfoModel(in);
        }
    };
}
