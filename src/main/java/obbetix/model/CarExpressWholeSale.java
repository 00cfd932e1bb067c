/*
 * Mutable record for one express sale listing that can be sent between Android components as a
 * Parcel, covering price, mileage, registration date, photos, a model id and an emission standard.
 * writeToParcel flattens fields in a fixed sequence, and the protected Parcel constructor, reached
 * through CREATOR, must read them back in that same sequence, which is not the field declaration
 * order. The photo list is flattened element by element through the nested PhotoEntity type and
 * its own CREATOR. The UI expand flag and the nested EmployeeInfo travel along with the listing
 * data.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 速卖车详情对象
 */

public class CarExpressWholeSale implements Parcelable {

    private int Status;
    private int Hits;
    private String Description;
    private String RegistrationDate;
    private String LinkMan;
    private String CreateTime;
    private int IsAssure;
    private String Inputer;
    private int ExpressId;
    private String DealerShortName;
    private String rongcloud_token;
    private int CityId;
    private String DrivingMileage;
    private int AuthStatus;
    private int DealerId;
    private int SerialId;
    /**
     * Stored as a float and parcelled with writeFloat, so fractional prices survive a Parcel round
     * trip.
     */
    private float SalePrice;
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
    /**
     * 照片
     */
    private List<PhotoEntity> Photo;
    /**
     * 车型id
     */
    private int ModelId;
    /**
     * 排放标准
     */
    private String EmissionStandard;

    public int getModelId() {
        return ModelId;
    }

    public void setModelId(int modelId) {
        ModelId = modelId;
    }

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

    public void setRegistrationDate(String RegistrationDate) {
        this.RegistrationDate = RegistrationDate;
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

    public void setPhoto(List<PhotoEntity> Photo) {
        this.Photo = Photo;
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

    public void setDrivingMileage(String DrivingMileage) {
        this.DrivingMileage = DrivingMileage;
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

    /**
     * Takes an int that Java widens to the float field, so values set here are whole numbers, and
     * ints above 16777216 lose precision: for example, 16777217 is stored as 16777216.
     */
    public void setSalePrice(int SalePrice) {
        this.SalePrice = SalePrice;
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

    public String getRegistrationDate() {
        return RegistrationDate;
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

    public List<PhotoEntity> getPhoto() {
        return Photo;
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

    public String getDrivingMileage() {
        return DrivingMileage;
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

    public float getSalePrice() {
        return SalePrice;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public String getSerialName() {
        return SerialName;
    }

    public String getEmissionStandard() {
        return EmissionStandard;
    }

    public void setEmissionStandard(String emissionStandard) {
        EmissionStandard = emissionStandard;
    }

    /**
     * Returns 0 since none of the fields is a file descriptor.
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
        dest.writeString(this.RegistrationDate);
        dest.writeString(this.LinkMan);
        dest.writeString(this.CreateTime);
        dest.writeInt(this.IsAssure);
        dest.writeString(this.Inputer);
        // writeTypedList writes the element count and then each PhotoEntity through its own
        // writeToParcel, without class names; a null list is written as count -1.
        dest.writeTypedList(this.Photo);
        dest.writeInt(this.ExpressId);
        dest.writeString(this.DealerShortName);
        dest.writeString(this.rongcloud_token);
        dest.writeInt(this.CityId);
        dest.writeString(this.DrivingMileage);
        dest.writeInt(this.AuthStatus);
        dest.writeInt(this.DealerId);
        dest.writeInt(this.SerialId);
        dest.writeFloat(this.SalePrice);
        dest.writeString(this.LinkPhone);
        dest.writeString(this.SerialName);
        // The boolean is stored as byte 1 or 0, and the constructor reads any nonzero byte as
        // true.
        dest.writeByte(this.openStatus ? (byte) 1 : (byte) 0);
        // writeParcelable includes the class name, so a null employeeInfo is accepted and read
        // back as null.
        dest.writeParcelable(this.employeeInfo, 0);
        // EmissionStandard and ModelId come last, after employeeInfo; a new field appended below
        // keeps earlier positions unchanged but must also be appended in the constructor.
        dest.writeString(this.EmissionStandard);
        dest.writeInt(this.ModelId);
    }

    /**
     * No-arg constructor for building through setters; ints and SalePrice start at 0, references
     * at null, and openStatus at false.
     */
    public CarExpressWholeSale() {
    }

    /**
     * Mirrors writeToParcel line for line; it is protected, so outside code normally goes through
     * CREATOR.
     */
    protected CarExpressWholeSale(Parcel in) {
        this.Status = in.readInt();
        this.Hits = in.readInt();
        this.Description = in.readString();
        this.RegistrationDate = in.readString();
        this.LinkMan = in.readString();
        this.CreateTime = in.readString();
        this.IsAssure = in.readInt();
        this.Inputer = in.readString();
        // createTypedArrayList uses PhotoEntity.CREATOR for each element because no class names
        // were written, and it returns null when the stored count is -1.
        this.Photo = in.createTypedArrayList(PhotoEntity.CREATOR);
        this.ExpressId = in.readInt();
        this.DealerShortName = in.readString();
        this.rongcloud_token = in.readString();
        this.CityId = in.readInt();
        this.DrivingMileage = in.readString();
        this.AuthStatus = in.readInt();
        this.DealerId = in.readInt();
        this.SerialId = in.readInt();
        this.SalePrice = in.readFloat();
        this.LinkPhone = in.readString();
        this.SerialName = in.readString();
        this.openStatus = in.readByte() != 0;
        // The EmployeeInfo class loader lets readParcelable resolve the class name written in the
        // stream.
        this.employeeInfo = in.readParcelable(EmployeeInfo.class.getClassLoader());
        this.EmissionStandard = in.readString();
        this.ModelId = in.readInt();
    }

    /**
     * Public static CREATOR that Android looks up by name to rebuild this type from a Parcel;
     * newArray only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<CarExpressWholeSale> CREATOR = new Parcelable.Creator<CarExpressWholeSale>() {
        @Override
        public CarExpressWholeSale createFromParcel(Parcel source) {
            return new CarExpressWholeSale(source);
        }

        @Override
        public CarExpressWholeSale[] newArray(int size) {
            return new CarExpressWholeSale[size];
        }
    };

    /**
     * Static nested, so it can be built without an outer CarExpressWholeSale, which
     * PhotoEntity.CREATOR needs when the list is unparcelled; it holds two strings that are
     * written and read in the same order.
     */
    public static class PhotoEntity implements Parcelable{

        private String PicturePath;
        private String Md5;

        public void setPicturePath(String PicturePath) {
            this.PicturePath = PicturePath;
        }

        public void setMd5(String Md5) {
            this.Md5 = Md5;
        }

        public String getPicturePath() {
            return PicturePath;
        }

        public String getMd5() {
            return Md5;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.PicturePath);
            dest.writeString(this.Md5);
        }

        /**
         * This is the only constructor declared, so Java supplies no no-arg one and, within this
         * code, a PhotoEntity is created from a Parcel; it reads PicturePath then Md5, matching
         * writeToParcel.
         */
        public PhotoEntity(Parcel in) {
            this.PicturePath = in.readString();
            this.Md5 = in.readString();
        }

        public static final Parcelable.Creator<PhotoEntity> CREATOR = new Parcelable.Creator<PhotoEntity>() {
            @Override
            public PhotoEntity[] newArray(int size) {
                return new PhotoEntity[size];
            }

            @Override
            public PhotoEntity createFromParcel(Parcel in) {
                return new PhotoEntity(in);
            }
        };
    }
}
