/*
 * Carries the data of a buy notice as a mutable bean with plain, unchecked accessors. Strings
 * start as null and ints as 0 until set.
 */
package obbetix.model;

public class DepartBuyModel {
    private int SerialId;
    private int DealerId;
    private String Inputer;
    private String LinkPhone;
    private String Description;
    private String SerialName;
    /**
     * CarTitle, SerialName and SerialId are stored independently, so setting one never updates the
     * others and callers must keep them consistent.
     */
    private String CarTitle;
    private String CityName;
    private int CityId;
    /** The notice being changed; 0 for a new one. */
    private int ExpressId;

    public void setExpressId(int expressId) {
        ExpressId = expressId;
    }

    public String getSerialName() {
        return SerialName;
    }

    public void setSerialName(String serialName) {
        SerialName = serialName;
    }

    public String getCarTitle() {
        return CarTitle;
    }

    public void setCarTitle(String carTitle) {
        CarTitle = carTitle;
    }

    /**
     * CityName and CityId are likewise separate, and a mismatched pair is stored without
     * complaint.
     */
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
}
