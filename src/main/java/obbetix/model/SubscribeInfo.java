/*
 * Holds 24 values, 21 ints and 3 strings, several of them paired as Min and Max bounds along with
 * a PageIndex and PageSize, and flattens them into an Android Parcel. Setters only store and
 * getters only return. writeToParcel and the Parcel constructor walk the fields in declaration
 * order, and CREATOR rebuilds an instance by calling that constructor. The two sides must stay in
 * step, because a Parcel records no field names, only values in sequence.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscribeInfo implements Parcelable {

    private int PageSize;
    private int MaxMileage;
    private int EmissionStandard;
    private String Color;
    private int MaxAge;
    /**
     * PageIndex and PageSize are stored as given with no bound checks, so zero or negative values
     * pass straight through to the Parcel.
     */
    private int PageIndex;
    private int BrandId;
    /**
     * Each Min and Max pair is stored independently, and no setter checks that the minimum is not
     * above the maximum.
     */
    private int MinPrice;
    private int Displacement;
    private int MinMileage;
    private int GeneralId;
    private int SubscribeId;

    private int MinAge;
    private int CarStatus;
    private int ProvinceId;
    private int CityId;
    private String UserId;
    private int DealerId;
    private int Sort;
    private int SerialId;
    private int MaxPrice;
    private int Gearbox;
    private String GetTime;
    private int ModelId;

    public void setPageSize(int PageSize) {
        this.PageSize = PageSize;
    }

    public void setMaxMileage(int MaxMileage) {
        this.MaxMileage = MaxMileage;
    }

    public void setEmissionStandard(int EmissionStandard) {
        this.EmissionStandard = EmissionStandard;
    }

    public void setColor(String Color) {
        this.Color = Color;
    }

    public void setMaxAge(int MaxAge) {
        this.MaxAge = MaxAge;
    }

    public void setPageIndex(int PageIndex) {
        this.PageIndex = PageIndex;
    }

    public void setBrandId(int BrandId) {
        this.BrandId = BrandId;
    }

    public void setMinPrice(int MinPrice) {
        this.MinPrice = MinPrice;
    }

    public void setDisplacement(int Displacement) {
        this.Displacement = Displacement;
    }

    public void setMinMileage(int MinMileage) {
        this.MinMileage = MinMileage;
    }

    public void setGeneralId(int GeneralId) {
        this.GeneralId = GeneralId;
    }

    public void setSubscribeId(int SubscribeId) {
        this.SubscribeId = SubscribeId;
    }


    public void setMinAge(int MinAge) {
        this.MinAge = MinAge;
    }

    public void setCarStatus(int CarStatus) {
        this.CarStatus = CarStatus;
    }

    public void setProvinceId(int ProvinceId) {
        this.ProvinceId = ProvinceId;
    }

    public void setCityId(int CityId) {
        this.CityId = CityId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public void setDealerId(int DealerId) {
        this.DealerId = DealerId;
    }

    public void setSort(int Sort) {
        this.Sort = Sort;
    }

    public void setSerialId(int SerialId) {
        this.SerialId = SerialId;
    }

    public void setMaxPrice(int MaxPrice) {
        this.MaxPrice = MaxPrice;
    }

    public void setGearbox(int Gearbox) {
        this.Gearbox = Gearbox;
    }

    public void setGetTime(String GetTime) {
        this.GetTime = GetTime;
    }

    public void setModelId(int ModelId) {
        this.ModelId = ModelId;
    }

    public int getPageSize() {
        return PageSize;
    }

    public int getMaxMileage() {
        return MaxMileage;
    }

    public int getEmissionStandard() {
        return EmissionStandard;
    }

    public String getColor() {
        return Color;
    }

    public int getMaxAge() {
        return MaxAge;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public int getBrandId() {
        return BrandId;
    }

    public int getMinPrice() {
        return MinPrice;
    }

    public int getDisplacement() {
        return Displacement;
    }

    public int getMinMileage() {
        return MinMileage;
    }

    public int getGeneralId() {
        return GeneralId;
    }

    public int getSubscribeId() {
        return SubscribeId;
    }


    public int getMinAge() {
        return MinAge;
    }

    public int getCarStatus() {
        return CarStatus;
    }

    public int getProvinceId() {
        return ProvinceId;
    }

    public int getCityId() {
        return CityId;
    }

    public String getUserId() {
        return UserId;
    }

    public int getDealerId() {
        return DealerId;
    }

    public int getSort() {
        return Sort;
    }

    public int getSerialId() {
        return SerialId;
    }

    public int getMaxPrice() {
        return MaxPrice;
    }

    public int getGearbox() {
        return Gearbox;
    }

    public String getGetTime() {
        return GetTime;
    }

    public int getModelId() {
        return ModelId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the 24 fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeInt fills one fixed-size slot, and the reader takes slots back strictly in
        // sequence. Swapping two int writes, such as MinPrice and MaxPrice, would still read back
        // without error but would silently exchange the two values. Keep this list and the
        // constructor in the same order.
        dest.writeInt(PageSize);
        dest.writeInt(MaxMileage);
        dest.writeInt(EmissionStandard);
        // Color, UserId and GetTime may be null; Parcel writes a marker that readString turns back
        // into null.
        dest.writeString(Color);
        dest.writeInt(MaxAge);
        dest.writeInt(PageIndex);
        dest.writeInt(BrandId);
        dest.writeInt(MinPrice);
        dest.writeInt(Displacement);
        dest.writeInt(MinMileage);
        dest.writeInt(GeneralId);
        dest.writeInt(SubscribeId);
        dest.writeInt(MinAge);
        dest.writeInt(CarStatus);
        dest.writeInt(ProvinceId);
        dest.writeInt(CityId);
        dest.writeString(UserId);
        dest.writeInt(DealerId);
        dest.writeInt(Sort);
        dest.writeInt(SerialId);
        dest.writeInt(MaxPrice);
        dest.writeInt(Gearbox);
        dest.writeString(GetTime);
        dest.writeInt(ModelId);
    }

    /**
     * Looked up by the exact name CREATOR when a SubscribeInfo is read from a Parcel; newArray
     * returns an array of the requested size with every slot null.
     */
    public static final Creator<SubscribeInfo> CREATOR = new Creator<SubscribeInfo>() {
        public SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
        }

        @Override
        public SubscribeInfo createFromParcel(Parcel in) {

            return new SubscribeInfo(in);
        }
    };

    /**
     * Reads the 24 values back in exactly the order writeToParcel wrote them. It is the only
     * constructor, so Java supplies no no-argument one and every instance starts from a Parcel.
     */
    public SubscribeInfo(Parcel in) {
        PageSize = in.readInt();

        MaxMileage = in.readInt();

        EmissionStandard = in.readInt();

        // This readString consumes what writeString put at the same position. If either side
        // dropped Color, every later field would be read from the wrong slot.
        Color = in.readString();

        MaxAge = in.readInt();

        PageIndex = in.readInt();

        BrandId = in.readInt();

        MinPrice = in.readInt();

        Displacement = in.readInt();

        MinMileage = in.readInt();

        GeneralId = in.readInt();

        SubscribeId = in.readInt();

        MinAge = in.readInt();

        CarStatus = in.readInt();

        ProvinceId = in.readInt();

        CityId = in.readInt();

        UserId = in.readString();

        DealerId = in.readInt();

        Sort = in.readInt();

        SerialId = in.readInt();

        MaxPrice = in.readInt();

        Gearbox = in.readInt();

        GetTime = in.readString();

        ModelId = in.readInt();
    }
}
