/*
 * Holds a dealer's profile as a mutable bean that implements Android's Parcelable, so it can be
 * written into a Parcel and rebuilt from one. writeToParcel writes all thirteen fields in a fixed
 * order, and the Parcel constructor reads them back in that same order. CREATOR is the entry point
 * Android calls to rebuild single instances and arrays. The accessors store and return values with
 * no checks.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DealerInfo implements Parcelable{
    /**
     * These are named values for AuthStatus. setAuthStatus accepts any int, so nothing in this
     * class limits the field to these four.
     */
    public static final int AuthStatus_Error = -1;
    public static final int AuthStatus_InPreview = 0;
    public static final int AuthStatus_Success = 1;
    public static final int AuthStatus_Un = -2;

    private String Address;
    private int CityId;
    private int AuthStatus;
    private int DealerId;
    private String DealerName;
    private String DealerShortName;
    private String LinkPhone;
    private String LinkMan;
    private String UserId;
    private String Logo;
    private int Hits;
    private int IsAssure;
    private String MapCoordinate;

    public void setMapCoordinate(String MapCoordinate) {
        this.MapCoordinate = MapCoordinate;
    }

    public void setHits(int Hits) {
        this.Hits = Hits;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setLinkMan(String LinkMan) {
        this.LinkMan = LinkMan;
    }

    public void setIsAssure(int IsAssure) {
        this.IsAssure = IsAssure;
    }

    public void setLogo(String Logo) {
        this.Logo = Logo;
    }

    public void setDealerShortName(String DealerShortName) {
        this.DealerShortName = DealerShortName;
    }

    public void setCityId(int CityId) {
        this.CityId = CityId;
    }

    public void setAuthStatus(int AuthStatus) {
        this.AuthStatus = AuthStatus;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public void setDealerId(int DealerId) {
        this.DealerId = DealerId;
    }

    public void setLinkPhone(String LinkPhone) {
        this.LinkPhone = LinkPhone;
    }

    public void setDealerName(String DealerName) {
        this.DealerName = DealerName;
    }

    public String getMapCoordinate() {
        return MapCoordinate;
    }

    public int getHits() {
        return Hits;
    }

    public String getAddress() {
        return Address;
    }

    public String getLinkMan() {
        return LinkMan;
    }

    public int getIsAssure() {
        return IsAssure;
    }

    public String getLogo() {
        return Logo;
    }

    public String getDealerShortName() {
        return DealerShortName;
    }

    public int getCityId() {
        return CityId;
    }

    public int getAuthStatus() {
        return AuthStatus;
    }

    public String getUserId() {
        return UserId;
    }

    public int getDealerId() {
        return DealerId;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public String getDealerName() {
        return DealerName;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors, and none of the
     * written fields is one.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.MapCoordinate);
        dest.writeInt(this.Hits);
        dest.writeString(this.Address);
        dest.writeString(this.LinkMan);
        dest.writeInt(this.IsAssure);
        dest.writeString(this.Logo);
        dest.writeString(this.DealerShortName);
        dest.writeInt(this.CityId);
        dest.writeInt(this.AuthStatus);
        dest.writeString(this.UserId);
        dest.writeInt(this.DealerId);
        dest.writeString(this.LinkPhone);
        dest.writeString(this.DealerName);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so renaming
     * it or reducing its visibility stops instances from being rebuilt.
     */
    public static final Parcelable.Creator<DealerInfo> CREATOR = new Parcelable.Creator<DealerInfo>() {
        @Override
        public DealerInfo[] newArray(int size) {
            return new DealerInfo[size];
        }

        @Override
        public DealerInfo createFromParcel(Parcel in) {
            return new DealerInfo(in);
        }
    };

    /**
     * This is the only constructor, so instances come from a Parcel, normally through CREATOR. It
     * must read in exactly the order writeToParcel wrote, and a string written as null reads back
     * as null.
     */
    public DealerInfo(Parcel in) {
        this.MapCoordinate = in.readString();
        this.Hits = in.readInt();
        this.Address = in.readString();
        this.LinkMan = in.readString();
        this.IsAssure = in.readInt();
        this.Logo = in.readString();
        this.DealerShortName = in.readString();
        this.CityId = in.readInt();
        this.AuthStatus = in.readInt();
        this.UserId = in.readString();
        this.DealerId = in.readInt();
        this.LinkPhone = in.readString();
        this.DealerName = in.readString();
    }
}
