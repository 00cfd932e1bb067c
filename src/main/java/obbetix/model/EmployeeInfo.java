/*
 * Holds one account's profile and passes it between Android components as a Parcelable. Setters
 * and getters store and return fields with no checks. writeToParcel writes all twelve fields in a
 * fixed order. The Parcel constructor, which CREATOR calls, reads them back in that same order.
 */
package obbetix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployeeInfo implements Parcelable
{
    /**
     * Int codes for account kinds. Nothing in this class checks that AccountType holds one of
     * them, so any int is kept, whether it came from setAccountType or from a parcel.
     */
    public static final int AccountTypeValue_Admin = 1;
    public static final int AccountTypeValue_Sale = 2;
    public static final int AccountTypeValue_Appraiser = 3;
    private String id;
    private String UserName;
    private String rongcloud_token;
    private int AuthStatus;
    private String UserId;
    private String LinkMan;
    private int DealerId;
    private String HeadPortrait;
    private String NickName;
    private String LinkPhone;
    private int AccountType;
    private String MobilePhone;

    public String getId()
    {
        return UserId;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setUserName(String UserName){
        this.UserName = UserName;
    }
    public void setRongcloud_token(String rongcloud_token){
        this.rongcloud_token = rongcloud_token;
    }
    public void setAuthStatus(int AuthStatus){
        this.AuthStatus = AuthStatus;
    }
    public void setUserId(String UserId){
        this.UserId = UserId;
    }
    public void setLinkMan(String LinkMan){
        this.LinkMan = LinkMan;
    }
    public void setDealerId(int DealerId){
        this.DealerId = DealerId;
    }
    public void setHeadPortrait(String HeadPortrait){
        this.HeadPortrait = HeadPortrait;
    }
    public void setNickName(String NickName){
        this.NickName = NickName;
    }
    public void setLinkPhone(String LinkPhone){
        this.LinkPhone = LinkPhone;
    }
    public void setAccountType(int AccountType){
        this.AccountType = AccountType;
    }
    public void setMobilePhone(String MobilePhone){
        this.MobilePhone = MobilePhone;
    }
    public String getUserName(){
        return UserName;
    }
    public String getRongcloud_token(){
        return rongcloud_token;
    }
    public int getAuthStatus(){
        return AuthStatus;
    }
    public String getUserId(){
        return UserId;
    }
    public String getLinkMan(){
        return LinkMan;
    }
    public int getDealerId(){
        return DealerId;
    }
    public String getHeadPortrait(){
        return HeadPortrait;
    }
    public String getNickName(){
        return NickName;
    }
    public String getLinkPhone(){
        return LinkPhone;
    }
    public int getAccountType(){
        return AccountType;
    }
    public String getMobilePhone(){
        return MobilePhone;
    }

    @Override
    public String toString()
    {
        // Joins four fields with spaces, and a null field prints as the text "null". For example,
        // a profile with only UserId "7" set gives "null  null 7 null".
        return LinkMan + "  " + MobilePhone + " " + UserId + " " +HeadPortrait ;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order is the whole wire format, since a Parcel stores no field names. It is nine
        // strings and three ints, with id last. The Parcel constructor reads the same sequence, so
        // moving or adding a write without the matching read shifts every later value.
        dest.writeString(this.UserName);
        dest.writeString(this.rongcloud_token);
        dest.writeInt(this.AuthStatus);
        dest.writeString(this.UserId);
        dest.writeString(this.LinkMan);
        dest.writeInt(this.DealerId);
        dest.writeString(this.HeadPortrait);
        dest.writeString(this.NickName);
        dest.writeString(this.LinkPhone);
        dest.writeInt(this.AccountType);
        dest.writeString(this.MobilePhone);
        dest.writeString(this.id);
    }

    /**
     * Leaves strings null and ints 0, for code that fills the object through setters.
     */
    public EmployeeInfo()
    {
    }

    public EmployeeInfo(Parcel in)
    {
        // Mirrors writeToParcel step for step, and a string written as null reads back as null.
        this.UserName = in.readString();
        this.rongcloud_token = in.readString();
        this.AuthStatus = in.readInt();
        this.UserId = in.readString();
        this.LinkMan = in.readString();
        this.DealerId = in.readInt();
        this.HeadPortrait = in.readString();
        this.NickName = in.readString();
        this.LinkPhone = in.readString();
        this.AccountType = in.readInt();
        this.MobilePhone = in.readString();
        this.id = in.readString();
    }

    /**
     * The Android framework finds this creator by the name CREATOR and uses it to rebuild
     * instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<EmployeeInfo> CREATOR = new Creator<EmployeeInfo>()
    {
        @Override
        public EmployeeInfo[] newArray(int size)
        {
            // Only allocates the array, and every slot stays null until it is filled.
            return new EmployeeInfo[size];
        }

        @Override
        public EmployeeInfo createFromParcel(Parcel in)
        {
            return new EmployeeInfo(in);
        }
    };
}
