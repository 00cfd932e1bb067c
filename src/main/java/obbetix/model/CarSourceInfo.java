/*
 * Holds one car listing as a mutable bean with private fields, plain unchecked accessors and a
 * nested photo entry type. It covers most of the same data as CarSourceComplex, with several
 * differences. No field has an initialiser, so strings read as null and numbers as 0 until set.
 * WholesalePrice is a double rather than a float, and the photo list is a List of its own entry
 * type. There is no CityName or IsExpress. Moving data between the two classes therefore means
 * copying field by field and rebuilding each photo entry.
 */
package obbetix.model;

import java.util.List;

public class CarSourceInfo {

    /**
     * All fields are private, so unlike CarSourceComplex they can only be reached through the
     * accessors below.
     */
    private int CarId;
    private int CityId;
    private int DealerId;
    private int ModelId;
    private int CarYear;
    private String CarTitle;
    private String VerificationDate;
    private int Hits;
    private String Description;
    private String Configuration;
    private String EmissionStandard;
    private String IsOriginal;
    private String SALIDate;
    private String CarUse;
    private String DrivingMileage;
    private String SellingPoint;
    private String CarColor;
    private int TaxDate;
    private int IsOrder;
    private String VINCode;
    private String IsCertificate;
    private String DefaultPhoto;
    private String LinkMan;
    private String Inputer;
    private String IsMaintenance;
    private String Displacement;
    private String RegisteDate;
    private String CarCondition;
    /**
     * This is a double, while SalePrice is a float, so the two prices round differently. For
     * example, 1234567.8 stays 1234567.8 here but becomes 1234567.75 in a float.
     */
    private double WholesalePrice;
    private String UpdateTime;
    private String UpholsteryColor;
    /**
     * SalePrice stays a float, so assigning getWholesalePrice() to it needs an explicit cast, and
     * that cast can lose precision.
     */
    private float SalePrice;
    private String LinkPhone;
    /**
     * Declared as the List interface, so any List implementation can be stored. It starts as null.
     */
    private List<CarPhotoListEntity> CarPhotoList;

    public void setCarTitle(String CarTitle) {
        this.CarTitle = CarTitle;
    }

    public void setVerificationDate(String VerificationDate) {
        this.VerificationDate = VerificationDate;
    }

    public void setHits(int Hits) {
        this.Hits = Hits;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setConfiguration(String Configuration) {
        this.Configuration = Configuration;
    }

    public void setEmissionStandard(String EmissionStandard) {
        this.EmissionStandard = EmissionStandard;
    }

    public void setIsOriginal(String IsOriginal) {
        this.IsOriginal = IsOriginal;
    }

    public void setSALIDate(String SALIDate) {
        this.SALIDate = SALIDate;
    }

    public void setCarUse(String CarUse) {
        this.CarUse = CarUse;
    }

    public void setCityId(int CityId) {
        this.CityId = CityId;
    }

    public void setDrivingMileage(String DrivingMileage) {
        this.DrivingMileage = DrivingMileage;
    }

    public void setTaxDate(int TaxDate) {
        this.TaxDate = TaxDate;
    }

    public void setSellingPoint(String SellingPoint) {
        this.SellingPoint = SellingPoint;
    }

    public void setIsOrder(int IsOrder) {
        this.IsOrder = IsOrder;
    }

    public void setCarColor(String CarColor) {
        this.CarColor = CarColor;
    }

    public void setVINCode(String VINCode) {
        this.VINCode = VINCode;
    }

    public void setModelId(int ModelId) {
        this.ModelId = ModelId;
    }

    public void setIsCertificate(String IsCertificate) {
        this.IsCertificate = IsCertificate;
    }

    public void setDefaultPhoto(String DefaultPhoto) {
        this.DefaultPhoto = DefaultPhoto;
    }

    /**
     * Stores the given reference without copying, so the caller and this object share one list.
     */
    public void setCarPhotoList(List<CarPhotoListEntity> CarPhotoList) {
        this.CarPhotoList = CarPhotoList;
    }

    public void setLinkMan(String LinkMan) {
        this.LinkMan = LinkMan;
    }

    public void setCarYear(int CarYear) {
        this.CarYear = CarYear;
    }

    public void setInputer(String Inputer) {
        this.Inputer = Inputer;
    }

    public void setIsMaintenance(String IsMaintenance) {
        this.IsMaintenance = IsMaintenance;
    }

    public void setDisplacement(String Displacement) {
        this.Displacement = Displacement;
    }

    public void setRegisteDate(String RegisteDate) {
        this.RegisteDate = RegisteDate;
    }

    public void setCarId(int CarId) {
        this.CarId = CarId;
    }

    public void setCarCondition(String CarCondition) {
        this.CarCondition = CarCondition;
    }

    /**
     * Takes a double, so passing CarSourceComplex.getWholesalePrice() widens the float with no
     * loss.
     */
    public void setWholesalePrice(double WholesalePrice) {
        this.WholesalePrice = WholesalePrice;
    }

    public void setDealerId(int DealerId) {
        this.DealerId = DealerId;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public void setUpholsteryColor(String UpholsteryColor) {
        this.UpholsteryColor = UpholsteryColor;
    }

    public void setSalePrice(float SalePrice) {
        this.SalePrice = SalePrice;
    }

    public void setLinkPhone(String LinkPhone) {
        this.LinkPhone = LinkPhone;
    }

    /**
     * Each getter returns the field exactly as stored, including null for any String or list that
     * was never set.
     */
    public String getCarTitle() {
        return CarTitle;
    }

    public String getVerificationDate() {
        return VerificationDate;
    }

    public int getHits() {
        return Hits;
    }

    public String getDescription() {
        return Description;
    }

    public String getConfiguration() {
        return Configuration;
    }

    public String getEmissionStandard() {
        return EmissionStandard;
    }

    public String getIsOriginal() {
        return IsOriginal;
    }

    public String getSALIDate() {
        return SALIDate;
    }

    public String getCarUse() {
        return CarUse;
    }

    public int getCityId() {
        return CityId;
    }

    public String getDrivingMileage() {
        return DrivingMileage;
    }

    public int getTaxDate() {
        return TaxDate;
    }

    public String getSellingPoint() {
        return SellingPoint;
    }

    public int getIsOrder() {
        return IsOrder;
    }

    public String getCarColor() {
        return CarColor;
    }

    public String getVINCode() {
        return VINCode;
    }

    public int getModelId() {
        return ModelId;
    }

    public String getIsCertificate() {
        return IsCertificate;
    }

    public String getDefaultPhoto() {
        return DefaultPhoto;
    }

    /**
     * Returns the shared list itself, so code that adds or removes entries through it changes this
     * object.
     */
    public List<CarPhotoListEntity> getCarPhotoList() {
        return CarPhotoList;
    }

    public String getLinkMan() {
        return LinkMan;
    }

    public int getCarYear() {
        return CarYear;
    }

    public String getInputer() {
        return Inputer;
    }

    public String getIsMaintenance() {
        return IsMaintenance;
    }

    public String getDisplacement() {
        return Displacement;
    }

    public String getRegisteDate() {
        return RegisteDate;
    }

    public int getCarId() {
        return CarId;
    }

    public String getCarCondition() {
        return CarCondition;
    }

    /**
     * Returns a double, so passing this to CarSourceComplex.setWholesalePrice needs a cast to
     * float, with the rounding shown at the field.
     */
    public double getWholesalePrice() {
        return WholesalePrice;
    }

    public int getDealerId() {
        return DealerId;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public String getUpholsteryColor() {
        return UpholsteryColor;
    }

    public float getSalePrice() {
        return SalePrice;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    /**
     * Holds the same two values as CarSourceComplex.CarPhoto but is a separate type. A list of one
     * therefore cannot be assigned to the other, and each entry must be rebuilt.
     */
    public static class CarPhotoListEntity {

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
    }
}
