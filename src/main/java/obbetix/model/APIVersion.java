/*
 * Plain holder for five text values: three version strings, a key string and a server time, each
 * read and written only through its own getter and setter. Nothing is parsed or checked, so every
 * field stays null until its setter runs, and each setter accepts any string, including an empty
 * one.
 */
package obbetix.model;

public class APIVersion {
    private String AppVersion;
    private String CityVersion;
    private String CarModelVersion;
    private String private_key;
    private String server_time;

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getCityVersion() {
        return CityVersion;
    }

    public void setCityVersion(String cityVersion) {
        CityVersion = cityVersion;
    }

    public String getCarModelVersion() {
        return CarModelVersion;
    }

    public void setCarModelVersion(String carModelVersion) {
        CarModelVersion = carModelVersion;
    }

    public String getPrivate_key() {
        return private_key;
    }

    public void setPrivate_key(String private_key) {
        this.private_key = private_key;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }
}
