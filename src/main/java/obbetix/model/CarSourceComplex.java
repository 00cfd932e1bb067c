/*
 * Holds one car listing as a mutable bean, with a plain getter and setter for each field and a
 * nested photo type for the attached pictures. Every String field starts as an empty string, so
 * its getter returns "" rather than null until a setter stores null. Numeric fields start at 0 and
 * the photo list starts as null. No accessor checks its input or keeps related fields in step,
 * such as CityId with CityName or DefaultPhoto with the photo list.
 */
package obbetix.model;

import java.util.ArrayList;

/**
 * Fields have package access, so any class in obbetix.model can read and write them directly and
 * bypass the setters.
 */
public class CarSourceComplex {
    /**
     * The empty-string initialisers only set the starting value. A setter can still store null,
     * and the matching getter then returns null unchanged.
     */
    String CarColor = "";
    String CarTitle = "";
    int CarId;
    /**
     * Has no initialiser, so it is null until setCarPhotoList runs, and callers must check before
     * iterating.
     */
    ArrayList<CarPhoto> CarPhotoList;
    String CarUse = "";
    int CarYear;
    int CityId;
    String CityName = "";
    int DealerId;
    String DefaultPhoto = "";
    String Description = "";
    /**
     * Mileage is text here but a float in DepartSaleModel, so moving it between the two classes
     * needs parsing or formatting.
     */
    String DrivingMileage = "";
    String EmissionStandard = "";
    int Hits = 0;
    /**
     * IsOrder is an int while the other Is* flags are strings, so code that reads these flags must
     * handle the two kinds differently.
     */
    int IsOrder;
    String Inputer = "";

    String IsCertificate = "";
    String IsMaintenance = "";
    String IsOriginal = "";
    String LinkMan = "";
    String LinkPhone = "";
    int ModelId;
    /**
     * Prices are float, which holds about seven significant digits. For example, 1234567.8 is
     * stored as 1234567.75 because floats near that size are spaced 0.125 apart.
     */
    float SalePrice;

    String SALIDate = "";
    /**
     * TaxDate is an int while the other dates are strings, so the two kinds cannot be compared or
     * copied into each other directly.
     */
    int TaxDate;
    String UpdateTime = "";
    String UpholsteryColor = "";
    String VerificationDate = "";
    String VINCode = "";
    float WholesalePrice;
    String RegisteDate = "";
    String Configuration = "";
    String SellingPoint = "";
    String Displacement = "";
    String CarCondition = "";
    String IsExpress = "";

    public String getCarColor() {
        return CarColor;
    }

    public void setCarColor(String carColor) {
        CarColor = carColor;
    }

    public String getCarTitle() {
        return CarTitle;
    }

    public void setCarTitle(String carTitle) {
        CarTitle = carTitle;
    }

    public int getCarId() {
        return CarId;
    }

    public void setCarId(int carId) {
        CarId = carId;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through the result
     * changes this listing.
     */
    public ArrayList<CarPhoto> getCarPhotoList() {
        return CarPhotoList;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes the caller makes to that
     * list are seen here. Passing null returns the field to its unset state.
     */
    public void setCarPhotoList(ArrayList<CarPhoto> carPhotoList) {
        CarPhotoList = carPhotoList;
    }

    public String getCarUse() {
        return CarUse;
    }

    public void setCarUse(String carUse) {
        CarUse = carUse;
    }

    public int getCarYear() {
        return CarYear;
    }

    public void setCarYear(int carYear) {
        CarYear = carYear;
    }

    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        CityId = cityId;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public int getDealerId() {
        return DealerId;
    }

    public void setDealerId(int dealerId) {
        DealerId = dealerId;
    }

    public String getDefaultPhoto() {
        return DefaultPhoto;
    }

    public void setDefaultPhoto(String defaultPhoto) {
        DefaultPhoto = defaultPhoto;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDrivingMileage() {
        return DrivingMileage;
    }

    public void setDrivingMileage(String drivingMileage) {
        DrivingMileage = drivingMileage;
    }

    public String getEmissionStandard() {
        return EmissionStandard;
    }

    public void setEmissionStandard(String emissionStandard) {
        EmissionStandard = emissionStandard;
    }

    public int getHits() {
        return Hits;
    }

    public void setHits(int hits) {
        Hits = hits;
    }

    public String getInputer() {
        return Inputer;
    }

    public void setInputer(String inputer) {
        Inputer = inputer;
    }

    public String getIsCertificate() {
        return IsCertificate;
    }

    public void setIsCertificate(String isCertificate) {
        IsCertificate = isCertificate;
    }

    public String getIsMaintenance() {
        return IsMaintenance;
    }

    public void setIsMaintenance(String isMaintenance) {
        IsMaintenance = isMaintenance;
    }

    public String getIsOriginal() {
        return IsOriginal;
    }

    public void setIsOriginal(String isOriginal) {
        IsOriginal = isOriginal;
    }

    public String getLinkMan() {
        return LinkMan;
    }

    public void setLinkMan(String linkMan) {
        LinkMan = linkMan;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public void setLinkPhone(String linkPhone) {
        LinkPhone = linkPhone;
    }

    public int getModelId() {
        return ModelId;
    }

    public void setModelId(int modelId) {
        ModelId = modelId;
    }

    public float getSalePrice() {
        return SalePrice;
    }

    public void setSalePrice(float salePrice) {
        SalePrice = salePrice;
    }

    public String getSALIDate() {
        return SALIDate;
    }

    /**
     * The parameter has the same name as the field, so this. is required. Without it the
     * assignment would only overwrite the parameter and the field would stay "".
     */
    public void setSALIDate(String SALIDate) {
        this.SALIDate = SALIDate;
    }

    public int getTaxDate() {
        return TaxDate;
    }

    public void setTaxDate(int taxDate) {
        TaxDate = taxDate;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getUpholsteryColor() {
        return UpholsteryColor;
    }

    public void setUpholsteryColor(String upholsteryColor) {
        UpholsteryColor = upholsteryColor;
    }

    public String getVerificationDate() {
        return VerificationDate;
    }

    public void setVerificationDate(String verificationDate) {
        VerificationDate = verificationDate;
    }

    public String getVINCode() {
        return VINCode;
    }

    /**
     * The same name shadowing applies here as in setSALIDate, so the this. qualifier must stay.
     */
    public void setVINCode(String VINCode) {
        this.VINCode = VINCode;
    }

    public float getWholesalePrice() {
        return WholesalePrice;
    }

    public void setWholesalePrice(float wholesalePrice) {
        WholesalePrice = wholesalePrice;
    }

    public String getRegisteDate() {
        return RegisteDate;
    }

    public void setRegisteDate(String registeDate) {
        RegisteDate = registeDate;
    }

    public String getConfiguration() {
        return Configuration;
    }

    public void setConfiguration(String configuration) {
        Configuration = configuration;
    }

    public String getSellingPoint() {
        return SellingPoint;
    }

    public void setSellingPoint(String sellingPoint) {
        SellingPoint = sellingPoint;
    }

    public String getDisplacement() {
        return Displacement;
    }

    public void setDisplacement(String displacement) {
        Displacement = displacement;
    }

    public String getCarCondition() {
        return CarCondition;
    }

    public void setCarCondition(String carCondition) {
        CarCondition = carCondition;
    }

    public int getIsOrder() {
        return IsOrder;
    }

    public void setIsOrder(int isOrder) {
        IsOrder = isOrder;
    }

    public String getIsExpress() {
        return IsExpress;
    }

    public void setIsExpress(String isExpress) {
        IsExpress = isExpress;
    }

    /**
     * Being a static nested class, a photo can be created without an enclosing listing.
     * DepartSaleModel reuses this type for its own photo list.
     */
    public static class CarPhoto {
        /**
         * Unlike the outer class's strings, these have no initialiser and stay null until set.
         */
        private String Md5;
        private String PicturePath;

        public String getMd5() {
            return Md5;
        }

        public void setMd5(String md5) {
            Md5 = md5;
        }

        public String getPicturePath() {
            return PicturePath;
        }

        public void setPicturePath(String picturePath) {
            PicturePath = picturePath;
        }
    }
}
