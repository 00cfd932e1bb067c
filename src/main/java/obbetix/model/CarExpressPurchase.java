/*
 * Mutable record for one express purchase listing that can cross Android component boundaries as a
 * Parcel. Setters fill it field by field, writeToParcel flattens every field in a fixed order, and
 * the protected Parcel constructor, reached through CREATOR, rebuilds an equal copy by reading in
 * that same order. Besides the listing data it carries a UI expand flag and a nested EmployeeInfo,
 * and both travel through the Parcel too.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 速买车详情对象
 */
public class CarExpressPurchase implements Parcelable {

    private int Status;
    private int Hits;
    private String Description;
    private String LinkMan;
    private String CreateTime;
    private int IsAssure;
    private String Inputer;
    private int ExpressId;
    private String DealerShortName;
    private String rongcloud_token;
    private int CityId;
    private int AuthStatus;
    private int DealerId;
    private int SerialId;
    private String LinkPhone;
    private String SerialName;
    /**
     * 是否处于展开状态
     */
    private boolean openStatus;
    /**
     * 员工实体
     */
    private EmployeeInfo employeeInfo;

    public boolean isOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(boolean openStatus) {
        this.openStatus = openStatus;
    }

    public EmployeeInfo getEmployeeInfo() {
        return employeeInfo;
    }

    public void setEmployeeInfo(EmployeeInfo employeeInfo) {
        this.employeeInfo = employeeInfo;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setHits(int Hits) {
        this.Hits = Hits;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setLinkMan(String LinkMan) {
        this.LinkMan = LinkMan;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setIsAssure(int IsAssure) {
        this.IsAssure = IsAssure;
    }

    public void setInputer(String Inputer) {
        this.Inputer = Inputer;
    }

    public void setExpressId(int ExpressId) {
        this.ExpressId = ExpressId;
    }

    public void setDealerShortName(String DealerShortName) {
        this.DealerShortName = DealerShortName;
    }

    public void setRongcloud_token(String rongcloud_token) {
        this.rongcloud_token = rongcloud_token;
    }

    public void setCityId(int CityId) {
        this.CityId = CityId;
    }

    public void setAuthStatus(int AuthStatus) {
        this.AuthStatus = AuthStatus;
    }

    public void setDealerId(int DealerId) {
        this.DealerId = DealerId;
    }

    public void setSerialId(int SerialId) {
        this.SerialId = SerialId;
    }

    public void setLinkPhone(String LinkPhone) {
        this.LinkPhone = LinkPhone;
    }

    public void setSerialName(String SerialName) {
        this.SerialName = SerialName;
    }

    public int getStatus() {
        return Status;
    }

    public int getHits() {
        return Hits;
    }

    public String getDescription() {
        return Description;
    }

    public String getLinkMan() {
        return LinkMan;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public int getIsAssure() {
        return IsAssure;
    }

    public String getInputer() {
        return Inputer;
    }

    public int getExpressId() {
        return ExpressId;
    }

    public String getDealerShortName() {
        return DealerShortName;
    }

    public String getRongcloud_token() {
        return rongcloud_token;
    }

    public int getCityId() {
        return CityId;
    }

    public int getAuthStatus() {
        return AuthStatus;
    }

    public int getDealerId() {
        return DealerId;
    }

    public int getSerialId() {
        return SerialId;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public String getSerialName() {
        return SerialName;
    }


    /**
     * Returns 0 because no field is a file descriptor or another special object that the Parcel
     * must track.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Status);
        dest.writeInt(this.Hits);
        dest.writeString(this.Description);
        dest.writeString(this.LinkMan);
        dest.writeString(this.CreateTime);
        dest.writeInt(this.IsAssure);
        dest.writeString(this.Inputer);
        dest.writeInt(this.ExpressId);
        dest.writeString(this.DealerShortName);
        dest.writeString(this.rongcloud_token);
        dest.writeInt(this.CityId);
        dest.writeInt(this.AuthStatus);
        dest.writeInt(this.DealerId);
        dest.writeInt(this.SerialId);
        dest.writeString(this.LinkPhone);
        dest.writeString(this.SerialName);
        // The flag is stored as byte 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.openStatus ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name before the contents, so a null employeeInfo is
        // also allowed and comes back as null.
        dest.writeParcelable(this.employeeInfo, 0);
    }

    /**
     * Empty constructor for building an instance and filling it through setters; all ints start at
     * 0, strings and employeeInfo at null, and openStatus at false.
     */
    public CarExpressPurchase() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; it is protected, so outside code
     * normally goes through CREATOR.
     */
    protected CarExpressPurchase(Parcel in) {
        this.Status = in.readInt();
        this.Hits = in.readInt();
        this.Description = in.readString();
        this.LinkMan = in.readString();
        this.CreateTime = in.readString();
        this.IsAssure = in.readInt();
        this.Inputer = in.readString();
        this.ExpressId = in.readInt();
        this.DealerShortName = in.readString();
        this.rongcloud_token = in.readString();
        this.CityId = in.readInt();
        this.AuthStatus = in.readInt();
        this.DealerId = in.readInt();
        this.SerialId = in.readInt();
        this.LinkPhone = in.readString();
        this.SerialName = in.readString();
        this.openStatus = in.readByte() != 0;
        // The EmployeeInfo class loader is passed so readParcelable can find the class named in
        // the stream; without a suitable loader, unparcelling that object can fail.
        this.employeeInfo = in.readParcelable(EmployeeInfo.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling, for example
     * from an Intent extra; renaming or removing it breaks reading this type back.
     */
    public static final Parcelable.Creator<CarExpressPurchase> CREATOR = new Parcelable.Creator<CarExpressPurchase>() {
        @Override
        public CarExpressPurchase createFromParcel(Parcel source) {
            return new CarExpressPurchase(source);
        }

        @Override
        public CarExpressPurchase[] newArray(int size) {
            return new CarExpressPurchase[size];
        }
    };
}
