/*
 * Carries the data of a sale notice as a mutable bean with plain, unchecked accessors. It covers
 * dealer, city, serial and model ids, contact details, price, mileage, emission standard,
 * registration date and a photo list. Strings and the photo list start as null and numbers as 0
 * until set. The photo list reuses CarSourceComplex's photo type.
 */
package obbetix.model;

import java.util.ArrayList;

public class DepartSaleModel {
    private int SerialId;
    private int DealerId;
    private String Inputer;
    private String LinkPhone;
    private String Description;
    private int CityId;
    private String CityName;

    private String SerialName;
    private String RegistrationDate;
    /**
     * A float, like CarSourceComplex.SalePrice, so it copies across with no conversion but keeps
     * only about seven significant digits.
     */
    private float SalePrice;
    /**
     * A float here but a String in CarSourceComplex, so filling that class needs formatting and
     * reading from it needs parsing.
     */
    private float DrivingMileage;
    private String EmissionStandard;

    private int ModelId;
    /** The notice being changed; 0 for a new one. */
    private int ExpressId;

    public void setExpressId(int expressId) {
        ExpressId = expressId;
    }

    public int getModelId() {
        return ModelId;
    }

    public void setModelId(int modelId) {
        ModelId = modelId;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        CityId = cityId;
    }

    public int getSerialId() {
        return SerialId;
    }

    public void setSerialId(int serialId) {
        SerialId = serialId;
    }

    public int getDealerId() {
        return DealerId;
    }

    public void setDealerId(int dealerId) {
        DealerId = dealerId;
    }

    public String getInputer() {
        return Inputer;
    }

    public void setInputer(String inputer) {
        Inputer = inputer;
    }

    public String getLinkPhone() {
        return LinkPhone;
    }

    public void setLinkPhone(String linkPhone) {
        LinkPhone = linkPhone;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getSerialName() {
        return SerialName;
    }

    public void setSerialName(String serialName) {
        SerialName = serialName;
    }

    public float getSalePrice() {
        return SalePrice;
    }

    public void setSalePrice(float salePrice) {
        SalePrice = salePrice;
    }

    public float getDrivingMileage() {
        return DrivingMileage;
    }

    public void setDrivingMileage(float drivingMileage) {
        DrivingMileage = drivingMileage;
    }

    public String getRegistrationDate() {
        return RegistrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        RegistrationDate = registrationDate;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made through it change this
     * object.
     */
    public ArrayList<CarSourceComplex.CarPhoto> getPhoto() {
        return Photo;
    }

    /**
     * Keeps the caller's reference. Because the element type is CarSourceComplex.CarPhoto, a list
     * from getCarPhotoList can be passed straight in with no conversion.
     */
    public void setPhoto(ArrayList<CarSourceComplex.CarPhoto> photo) {
        Photo = photo;
    }

    public String getEmissionStandard() {
        return EmissionStandard;
    }

    public void setEmissionStandard(String emissionStandard) {
        EmissionStandard = emissionStandard;
    }

    /**
     * Declared after the accessors, which has no effect on behaviour. It stays null until setPhoto
     * runs.
     */
    private ArrayList<CarSourceComplex.CarPhoto> Photo;
}
