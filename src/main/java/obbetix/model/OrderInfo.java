/*
 * Holds one trade order between a selling side and a buying side. It covers car details, each
 * side's dealer id, names, phone and user id, three prices, a status code, a delete flag and
 * several time strings. Status takes the TradeRecordStatus codes declared at the top.
 * writeToParcel writes all 31 fields in a fixed order, and the Parcel constructor reads them in
 * that same order. CREATOR calls that constructor, which is the only one the class declares.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable {
    //交易订单状态 0:待确认 1:待付款  2:待上牌  3:待成功  4:退款,  99:交易完成
    public static final int TradeRecordStatus_Fail = -1;
    public static final int TradeRecordStatus_TradeRecordStatus = -2;
    public static final int TradeRecordStatus_WaitConfirm = 0;
    public static final int TradeRecordStatus_WaitPay = 1;
    public static final int TradeRecordStatus_WaitRegister = 2;
    public static final int TradeRecordStatus_WaitSuccess = 3;
    public static final int TradeRecordStatus_Refund = 4;
    public static final int TradeRecordStatus_RejectRefund = 5;// 拒绝退款
    public static final int TradeRecordStatus_Dispute = 6;// 申诉
    public static final int TradeRecordStatus_Success = 99;


    private String CarTitle;// 车名称
    private String BuyDealerName;// 采购商名称
    /**
     * SuccessTime, StartDate, RefundTime, CreateTime, EndDate, PayTime and ConfirmTime are all
     * strings kept in whatever format they were set. Nothing here parses, compares or orders them.
     */
    private String SuccessTime;
    private String BuyName;// 采购商联系人
    private String SoldDealerShortName;
    private String BuyDealerShortName;
    private String Remark;
    private String StartDate;
    private String RefundTime;
    /**
     * Mileage is a string, so this class applies no unit and does no arithmetic on it.
     */
    private String DrivingMileage;// 里程
    private String SoldName;// 卖家联系人
    /**
     * The getter is named isIsDel. The flag is parcelled as one byte, right after the first eleven
     * strings.
     */
    private boolean IsDel;
    /**
     * Not checked against the TradeRecordStatus constants, so any int is stored and parcelled as
     * is, including values with no constant.
     */
    private int Status;// 交易订单状态
    private String DefaultPhoto;// 默认图片
    private String SoldDealerName;//卖家商户名称
    private String SoldUserId;//卖家用户账号
    /**
     * Amount, WholesalePrice and SalePrice are independent doubles, and no method computes one
     * from the others.
     */
    private double Amount;
    private String CreateTime;
    /**
     * CarYear and the three dealer and car ids are plain ints that start at 0 until a setter or
     * the parcel fills them.
     */
    private int CarYear;// 年限
    private String SoldPhone;// 卖家电话
    private String OrderId;
    private String EndDate;
    private int SoldDealerId;
    private String BuyPhone;// 采购商电话
    private int CarId;
    private int BuyDealerId;
    private double WholesalePrice;// 售车原价
    private double SalePrice;// 报价
    private String BuyUserId;// 采购商用户账号
    private String PayTime;// 付款时间
    private String ConfirmTime;//确认时间


    public void setCarTitle(String CarTitle) {
        this.CarTitle = CarTitle;
    }

    public void setBuyDealerName(String BuyDealerName) {
        this.BuyDealerName = BuyDealerName;
    }

    public void setSuccessTime(String SuccessTime) {
        this.SuccessTime = SuccessTime;
    }

    public void setBuyName(String BuyName) {
        this.BuyName = BuyName;
    }

    public void setSoldDealerShortName(String SoldDealerShortName) {
        this.SoldDealerShortName = SoldDealerShortName;
    }

    public void setBuyDealerShortName(String BuyDealerShortName) {
        this.BuyDealerShortName = BuyDealerShortName;
    }

    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public void setRefundTime(String RefundTime) {
        this.RefundTime = RefundTime;
    }

    public void setDrivingMileage(String DrivingMileage) {
        this.DrivingMileage = DrivingMileage;
    }

    public void setSoldName(String SoldName) {
        this.SoldName = SoldName;
    }

    public void setIsDel(boolean IsDel) {
        this.IsDel = IsDel;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setDefaultPhoto(String DefaultPhoto) {
        this.DefaultPhoto = DefaultPhoto;
    }

    public void setSoldDealerName(String SoldDealerName) {
        this.SoldDealerName = SoldDealerName;
    }

    public void setSoldUserId(String SoldUserId) {
        this.SoldUserId = SoldUserId;
    }

    public void setAmount(double Amount) {
        this.Amount = Amount;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setCarYear(int CarYear) {
        this.CarYear = CarYear;
    }

    public void setSoldPhone(String SoldPhone) {
        this.SoldPhone = SoldPhone;
    }

    public void setOrderId(String OrderId) {
        this.OrderId = OrderId;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    public void setSoldDealerId(int SoldDealerId) {
        this.SoldDealerId = SoldDealerId;
    }

    public void setBuyPhone(String BuyPhone) {
        this.BuyPhone = BuyPhone;
    }

    public void setCarId(int CarId) {
        this.CarId = CarId;
    }

    public void setBuyDealerId(int BuyDealerId) {
        this.BuyDealerId = BuyDealerId;
    }

    public void setWholesalePrice(double WholesalePrice) {
        this.WholesalePrice = WholesalePrice;
    }

    public void setSalePrice(double SalePrice) {
        this.SalePrice = SalePrice;
    }

    public void setBuyUserId(String BuyUserId) {
        this.BuyUserId = BuyUserId;
    }

    public void setPayTime(String PayTime) {
        this.PayTime = PayTime;
    }

    public void setConfirmTime(String ConfirmTime) {
        this.ConfirmTime = ConfirmTime;
    }

    public String getCarTitle() {
        return CarTitle;
    }

    public String getBuyDealerName() {
        return BuyDealerName;
    }

    public String getSuccessTime() {
        return SuccessTime;
    }

    public String getBuyName() {
        return BuyName;
    }

    public String getSoldDealerShortName() {
        return SoldDealerShortName;
    }

    public String getBuyDealerShortName() {
        return BuyDealerShortName;
    }

    public String getRemark() {
        return Remark;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getRefundTime() {
        return RefundTime;
    }

    public String getDrivingMileage() {
        return DrivingMileage;
    }

    public String getSoldName() {
        return SoldName;
    }

    public boolean isIsDel() {
        return IsDel;
    }

    public int getStatus() {
        return Status;
    }

    public String getDefaultPhoto() {
        return DefaultPhoto;
    }

    public String getSoldDealerName() {
        return SoldDealerName;
    }

    public String getSoldUserId() {
        return SoldUserId;
    }

    public double getAmount() {
        return Amount;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public int getCarYear() {
        return CarYear;
    }

    public String getSoldPhone() {
        return SoldPhone;
    }

    public String getOrderId() {
        return OrderId;
    }

    public String getEndDate() {
        return EndDate;
    }

    public int getSoldDealerId() {
        return SoldDealerId;
    }

    public String getBuyPhone() {
        return BuyPhone;
    }

    public int getCarId() {
        return CarId;
    }

    public int getBuyDealerId() {
        return BuyDealerId;
    }

    public double getWholesalePrice() {
        return WholesalePrice;
    }

    public double getSalePrice() {
        return SalePrice;
    }

    public String getBuyUserId() {
        return BuyUserId;
    }

    public String getPayTime() {
        return PayTime;
    }

    public String getConfirmTime() {
        return ConfirmTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the wire order: eleven strings, then IsDel as a byte, then a mix of ints,
        // doubles and strings ending with ConfirmTime. The Parcel constructor mirrors it line for
        // line. A Parcel stores no field names, so a write moved or added without its read makes
        // every later read land on the wrong bytes.
        dest.writeString(this.CarTitle);
        dest.writeString(this.BuyDealerName);
        dest.writeString(this.SuccessTime);
        dest.writeString(this.BuyName);
        dest.writeString(this.SoldDealerShortName);
        dest.writeString(this.BuyDealerShortName);
        dest.writeString(this.Remark);
        dest.writeString(this.StartDate);
        dest.writeString(this.RefundTime);
        dest.writeString(this.DrivingMileage);
        dest.writeString(this.SoldName);
        // True becomes byte 1 and false becomes byte 0.
        dest.writeByte(this.IsDel ? (byte) 1 : (byte) 0);
        dest.writeInt(this.Status);
        dest.writeString(this.DefaultPhoto);
        dest.writeString(this.SoldDealerName);
        dest.writeString(this.SoldUserId);
        // A double takes eight bytes and an int four. So if a write and its read disagree in type,
        // every field after it is shifted too, not only the one that disagrees.
        dest.writeDouble(this.Amount);
        dest.writeString(this.CreateTime);
        dest.writeInt(this.CarYear);
        dest.writeString(this.SoldPhone);
        dest.writeString(this.OrderId);
        dest.writeString(this.EndDate);
        dest.writeInt(this.SoldDealerId);
        dest.writeString(this.BuyPhone);
        dest.writeInt(this.CarId);
        dest.writeInt(this.BuyDealerId);
        dest.writeDouble(this.WholesalePrice);
        dest.writeDouble(this.SalePrice);
        dest.writeString(this.BuyUserId);
        dest.writeString(this.PayTime);
        dest.writeString(this.ConfirmTime);
    }

    public OrderInfo(Parcel in) {
        // Give it only a Parcel positioned at data that writeToParcel produced, because it reads
        // the fields in exactly that order. A string written as null reads back as null.
        this.CarTitle = in.readString();
        this.BuyDealerName = in.readString();
        this.SuccessTime = in.readString();
        this.BuyName = in.readString();
        this.SoldDealerShortName = in.readString();
        this.BuyDealerShortName = in.readString();
        this.Remark = in.readString();
        this.StartDate = in.readString();
        this.RefundTime = in.readString();
        this.DrivingMileage = in.readString();
        this.SoldName = in.readString();
        // Any nonzero byte reads back as true.
        this.IsDel = in.readByte() != 0;
        this.Status = in.readInt();
        this.DefaultPhoto = in.readString();
        this.SoldDealerName = in.readString();
        this.SoldUserId = in.readString();
        this.Amount = in.readDouble();
        this.CreateTime = in.readString();
        this.CarYear = in.readInt();
        this.SoldPhone = in.readString();
        this.OrderId = in.readString();
        this.EndDate = in.readString();
        this.SoldDealerId = in.readInt();
        this.BuyPhone = in.readString();
        this.CarId = in.readInt();
        this.BuyDealerId = in.readInt();
        this.WholesalePrice = in.readDouble();
        this.SalePrice = in.readDouble();
        this.BuyUserId = in.readString();
        this.PayTime = in.readString();
        this.ConfirmTime = in.readString();
    }

    /**
     * The Android framework finds this creator by the name CREATOR to rebuild orders from a
     * Parcel.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo[] newArray(int size) {
            // Only allocates the array, and its slots stay null until filled.
            return new OrderInfo[size];
        }

        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }
    };
}
