/*
 * Mutable record for one brand, holding two int identifiers, a name, an index letter and a logo
 * string behind plain getters and setters.
 */
package obbetix.model;

/**
 * 品牌实体类
 */

public class BrandInfo {

    private int id;
    private String BrandName;
    /**
     * Starts as an empty string rather than null, so code grouping or sorting by letter gets a
     * non-null value even when the setter was never called, unless it is set to null; the other
     * strings start as null.
     */
    private String BrandLetter = "";
    private int BrandId;
    private String Logo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBrandName(String BrandName) {
        this.BrandName = BrandName;
    }

    public void setBrandLetter(String BrandLetter) {
        this.BrandLetter = BrandLetter;
    }

    public void setBrandId(int BrandId) {
        this.BrandId = BrandId;
    }

    public void setLogo(String Logo) {
        this.Logo = Logo;
    }

    public String getBrandName() {
        return BrandName;
    }

    public String getBrandLetter() {
        return BrandLetter;
    }

    public int getBrandId() {
        return BrandId;
    }

    public String getLogo() {
        return Logo;
    }
}
