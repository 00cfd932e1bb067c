/*
 * Holds one record of eleven values, four ints, six strings and one float, and flattens it into an
 * Android Parcel for passing between components. writeToParcel and the Parcel constructor walk the
 * fields in declaration order and must stay matched. CREATOR rebuilds instances through that
 * constructor, and the setters and getters only store and return.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeRecordInfo implements Parcelable {
    private int Status;
    private String SerialNumber;
    private int RecordType;
    private String Remarks;
    private String UserId;
    /**
     * Amount is a 32-bit float with about seven significant digits, so 12345678.9 is kept as
     * 12345679. The Parcel copies those same bits and adds no further rounding.
     */
    private float Amount;
    /**
     * CreateTime is kept as text; nothing here parses or checks its format.
     */
    private String CreateTime;
    private int PaymentMethod;
    private String Title;
    private String RecordId;
    private int OperationType;

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    public void setRecordType(int RecordType) {
        this.RecordType = RecordType;
    }

    public void setRemarks(String Remarks) {
        this.Remarks = Remarks;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public void setAmount(float Amount) {
        this.Amount = Amount;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public void setPaymentMethod(int PaymentMethod) {
        this.PaymentMethod = PaymentMethod;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setRecordId(String RecordId) {
        this.RecordId = RecordId;
    }

    public void setOperationType(int OperationType) {
        this.OperationType = OperationType;
    }

    public int getStatus() {
        return Status;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public int getRecordType() {
        return RecordType;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getUserId() {
        return UserId;
    }

    public float getAmount() {
        return Amount;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public int getPaymentMethod() {
        return PaymentMethod;
    }

    public String getTitle() {
        return Title;
    }

    public String getRecordId() {
        return RecordId;
    }

    public int getOperationType() {
        return OperationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Status);
        dest.writeString(SerialNumber);
        dest.writeInt(RecordType);
        dest.writeString(Remarks);
        dest.writeString(UserId);
        // writeFloat must pair with readFloat at the same position. Reading this slot with readInt
        // would yield the raw bit pattern rather than the amount.
        dest.writeFloat(Amount);
        dest.writeString(CreateTime);
        dest.writeInt(PaymentMethod);
        dest.writeString(Title);
        dest.writeString(RecordId);
        dest.writeInt(OperationType);
    }

    /**
     * Found by the exact name CREATOR when unparceling; newArray returns an array of nulls of the
     * given size.
     */
    public static final Creator<TradeRecordInfo> CREATOR = new Creator<TradeRecordInfo>() {
        public TradeRecordInfo[] newArray(int size) {
            return new TradeRecordInfo[size];
        }

        @Override
        public TradeRecordInfo createFromParcel(Parcel in) {

            return new TradeRecordInfo(in);
        }
    };

    /**
     * The only declared constructor, so every instance starts from a Parcel, and its reads must
     * follow writeToParcel field for field.
     */
    public TradeRecordInfo(Parcel in) {
        Status = in.readInt();
        SerialNumber = in.readString();
        RecordType = in.readInt();
        Remarks = in.readString();
        UserId = in.readString();
        Amount = in.readFloat();
        CreateTime = in.readString();
        PaymentMethod = in.readInt();
        Title = in.readString();
        RecordId = in.readString();
        OperationType = in.readInt();
    }
}
