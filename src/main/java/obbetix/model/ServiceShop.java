/*
 * Holds one shop record of nine fields, two ints and seven strings, with plain getters and
 * setters, and flattens it into an Android Parcel so it can be passed between components.
 * writeToParcel and the Parcel constructor must walk the fields in the same order, and CREATOR
 * rebuilds instances by calling that constructor. Neither side checks values, so nulls and any int
 * pass through unchanged.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceShop implements Parcelable {
    private int TypeId;
    private int ShopId;
    private String LinkPhone;
    private String Content;
    private String Address;
    private String ShopName;
    private String MapCoordinate;
    private String LinkMan;
    private String ShopPhoto;

    public void setMapCoordinate(String MapCoordinate) {
        this.MapCoordinate = MapCoordinate;
    }

    public void setTypeId(int TypeId) {
        this.TypeId = TypeId;
    }

    public void setShopName(String ShopName) {
        this.ShopName = ShopName;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public void setLinkMan(String LinkMan) {
        this.LinkMan = LinkMan;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setShopPhoto(String ShopPhoto) {
        this.ShopPhoto = ShopPhoto;
    }

    public void setLinkPhone(String LinkPhone) {
        this.LinkPhone = LinkPhone;
    }

    public void setShopId(int ShopId) {
        this.ShopId = ShopId;
    }

    public String getMapCoordinate() {
        return MapCoordinate;
    }

    public int getTypeId() {
        return TypeId;
    }

    public String getShopName() {
        return ShopName;
    }

    public String getAddress() {
        return Address;
    }

    public String getLinkMan() {
        return LinkMan;
    }

    public String getContent() {
        return Content;
    }

    public String getShopPhoto() {
        return ShopPhoto;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public int getShopId() {
        return ShopId;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form carries no file descriptors, since every field is a plain
        // string or int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, not the declaration order, defines the layout: MapCoordinate goes first
        // here, so the constructor must read it first too. Parcel stores a null string as a marker
        // that readString turns back into null.
        dest.writeString(MapCoordinate);
        dest.writeInt(TypeId);
        dest.writeString(ShopName);
        dest.writeString(Address);
        dest.writeString(LinkMan);
        dest.writeString(Content);
        dest.writeString(ShopPhoto);
        dest.writeString(LinkPhone);
        dest.writeInt(ShopId);


    }

    /**
     * Android finds this field by its exact name CREATOR when unparceling, so it must stay public
     * static and keep that name.
     */
    public static final Creator<ServiceShop> CREATOR = new Creator<ServiceShop>() {
        public ServiceShop[] newArray(int size) {
            return new ServiceShop[size];
        }

        @Override
        public ServiceShop createFromParcel(Parcel in) {

            return new ServiceShop(in);
        }

    };

    /**
     * This is the only declared constructor, so Java supplies no no-argument one and every
     * instance starts from a Parcel.
     */
    public ServiceShop(Parcel in) {
        MapCoordinate = in.readString();
        TypeId = in.readInt();
        ShopName = in.readString();
        Address = in.readString();
        LinkMan = in.readString();
        Content = in.readString();
        ShopPhoto = in.readString();
        LinkPhone = in.readString();
        ShopId = in.readInt();
    }
}
