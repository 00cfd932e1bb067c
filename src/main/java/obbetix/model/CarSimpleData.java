/*
 * Mutable record for one car in a list, combining listing data such as title, photo, prices,
 * mileage and year with two UI flags, openStatus and checkStatus, that a list can toggle per row.
 * Unlike the express detail types, it does not implement Parcelable.
 */
package obbetix.model;

/**
 * 车辆简单数据实体类
 */
public class CarSimpleData {
    private String CarTitle;
    private String DefaultPhoto;
    private int CarId;
    private String DrivingMileage;
    private int AuthStatus;
    /**
     * WholesalePrice and SalePrice are doubles and are stored as given; nothing here formats,
     * rounds or compares them.
     */
    private double WholesalePrice;
    private String UpdateTime;
    private int CarYear;
    /**
     * IsAssure is an int code while IsExpress is a boolean; they default to 0 and false until set.
     */
    private int IsAssure;
    private double SalePrice;
    private String GetTime;
    /**
     * 是否速买车
     */
    private boolean IsExpress;
    /**
     * rowId is separate from CarId and is only stored and returned here, with 0 as its default.
     */
    private int rowId;
    /**
     * 是否处于展开状态
     */
    private boolean openStatus;
    /**
     * 是否选中
     */
    private boolean checkStatus;

    /**
     * checkStatus and openStatus start false and change only through their setters.
     */
    public boolean isCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public boolean isOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(boolean openStatus) {
        this.openStatus = openStatus;
    }

    public void setCarTitle(String CarTitle) {
        this.CarTitle = CarTitle;
    }

    public void setDefaultPhoto(String DefaultPhoto) {
        this.DefaultPhoto = DefaultPhoto;
    }

    public void setCarId(int CarId) {
        this.CarId = CarId;
    }

    public void setDrivingMileage(String DrivingMileage) {
        this.DrivingMileage = DrivingMileage;
    }

    public void setAuthStatus(int AuthStatus) {
        this.AuthStatus = AuthStatus;
    }

    public void setWholesalePrice(double WholesalePrice) {
        this.WholesalePrice = WholesalePrice;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public void setCarYear(int CarYear) {
        this.CarYear = CarYear;
    }

    public void setIsAssure(int IsAssure) {
        this.IsAssure = IsAssure;
    }

    public void setSalePrice(double SalePrice) {
        this.SalePrice = SalePrice;
    }

    public void setGetTime(String GetTime) {
        this.GetTime = GetTime;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getCarTitle() {
        return CarTitle;
    }

    public String getDefaultPhoto() {
        return DefaultPhoto;
    }

    public int getCarId() {
        return CarId;
    }

    public String getDrivingMileage() {
        return DrivingMileage;
    }

    public int getAuthStatus() {
        return AuthStatus;
    }

    public double getWholesalePrice() {
        return WholesalePrice;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public int getCarYear() {
        return CarYear;
    }

    public int getIsAssure() {
        return IsAssure;
    }

    public double getSalePrice() {
        return SalePrice;
    }

    public String getGetTime() {
        return GetTime;
    }

    public int getRowId() {
        return rowId;
    }

    /**
     * The boolean getter is named isExpress and the setter setIsExpress for the field IsExpress,
     * so code looking for getIsExpress or isIsExpress finds neither.
     */
    public boolean isExpress() {
        return IsExpress;
    }

    public void setIsExpress(boolean IsExpress) {
        this.IsExpress = IsExpress;
    }
}
