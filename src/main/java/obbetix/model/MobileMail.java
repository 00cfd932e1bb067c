/*
 * Plain holder that pairs a mobile phone number with a UserId, a rongcloud_token string and an
 * IsExist int. Setters and getters store and return them unchanged.
 */
package obbetix.model;

public class MobileMail {
    private String rongcloud_token;
    /**
     * IsExist is an int, not a boolean, and no method here interprets its value.
     */
    private int IsExist;
    private String UserId;
    private String MobilePhone;

    public void setRongcloud_token(String rongcloud_token) {
        this.rongcloud_token = rongcloud_token;
    }

    public void setIsExist(int IsExist) {
        this.IsExist = IsExist;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public void setMobilePhone(String MobilePhone) {
        this.MobilePhone = MobilePhone;
    }

    public String getRongcloud_token() {
        return rongcloud_token;
    }

    public int getIsExist() {
        return IsExist;
    }

    public String getUserId() {
        return UserId;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }
}
