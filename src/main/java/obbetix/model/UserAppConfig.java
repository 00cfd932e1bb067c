/*
 * Holds one user's settings as twelve plain fields: 0/1 switches for pushes, ringing and
 * vibration, a quiet-mode value matched by the three K_NotDisturbanceMode constants, a device
 * type, and several id and token strings. It is not Parcelable and has only getters, setters and
 * Java's implicit no-argument constructor, so a new object starts with every int at 0 and every
 * string null.
 */
package obbetix.model;

public class UserAppConfig {

    /**未开启*/
    public static final int K_NotDisturbanceMode_Close=0;
    /**总是开启*/
    public static final int K_NotDisturbanceMode_Open=1;
    /**夜间开启*/
    public static final int K_NotDisturbanceMode_Night=2;


    /**
     * The switch fields are ints rather than booleans, and no setter limits them to 0 or 1.
     */
    private int IsPushExpress;         // 快递推送     0 否 1 是
    /**
     * This field is meant to hold one of the K_NotDisturbanceMode constants (0, 1 or 2), but
     * setNotDisturbanceMode stores any int. A fresh object starts at 0, the closed mode.
     */
    private int NotDisturbanceMode;
    private String rongcloud_token;    // 融云Token
    private String user_id;            // 用户Id
    private int IsPushNews;            // 价格顾问推送 0 否 1 是
    private String registration_id;
    private int device_type;           //推送设备类型 1 IOS 2 Android
    private String EmployeeId;         // 员工Id
    private String channel_id;         // 百度推送 设备Id
    private int IsRinging;             // 铃声设置    0 否 1 是
    private int IsVibration;           // 震动         0 否 1 是
    private int IsPushSubscribe;       // 订阅推送     0 否 1 是

    public void setIsPushExpress(int IsPushExpress) {
        this.IsPushExpress = IsPushExpress;
    }

    /**
     * The assignment omits this. because the parameter name differs in case from the field, so the
     * bare name NotDisturbanceMode resolves to the field. Renaming the parameter to match the
     * field would turn this into a self-assignment.
     */
    public void setNotDisturbanceMode(int notDisturbanceMode) {
        NotDisturbanceMode = notDisturbanceMode;
    }

    public void setRongcloud_token(String rongcloud_token) {
        this.rongcloud_token = rongcloud_token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setIsPushNews(int IsPushNews) {
        this.IsPushNews = IsPushNews;
    }

    public void setRegistration_id(String registration_id) {
        this.registration_id = registration_id;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setEmployeeId(String EmployeeId) {
        this.EmployeeId = EmployeeId;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setIsRinging(int IsRinging) {
        this.IsRinging = IsRinging;
    }

    public void setIsVibration(int IsVibration) {
        this.IsVibration = IsVibration;
    }

    public void setIsPushSubscribe(int IsPushSubscribe) {
        this.IsPushSubscribe = IsPushSubscribe;
    }

    public int getIsPushExpress() {
        return IsPushExpress;
    }

    public int getNotDisturbanceMode() {
        return NotDisturbanceMode;
    }

    public String getRongcloud_token() {
        return rongcloud_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getIsPushNews() {
        return IsPushNews;
    }

    public String getRegistration_id() {
        return registration_id;
    }

    public int getDevice_type() {
        return device_type;
    }

    public String getEmployeeId() {
        return EmployeeId;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public int getIsRinging() {
        return IsRinging;
    }

    public int getIsVibration() {
        return IsVibration;
    }

    public int getIsPushSubscribe() {
        return IsPushSubscribe;
    }
}
