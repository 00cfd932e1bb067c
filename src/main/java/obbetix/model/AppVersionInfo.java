/*
 * Mutable record describing one app version: two int codes, a file path, a description, an update
 * time and a version number, each with a plain setter and getter and no validation.
 */
package obbetix.model;

public class AppVersionInfo {

    /**
     * VersionId is an int while VersionNumber is kept as text, so ordering versions by
     * VersionNumber would need parsing that this class does not do; the int fields read 0 until
     * set.
     */
    private int VersionId;
    private String FilePath;
    private int TypeId;
    private String Description;
    private String UpdateTime;
    private String VersionNumber;

    public void setVersionId(int VersionId) {
        this.VersionId = VersionId;
    }

    public void setFilePath(String FilePath) {
        this.FilePath = FilePath;
    }

    public void setTypeId(int TypeId) {
        this.TypeId = TypeId;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public void setVersionNumber(String VersionNumber) {
        this.VersionNumber = VersionNumber;
    }

    public int getVersionId() {
        return VersionId;
    }

    public String getFilePath() {
        return FilePath;
    }

    public int getTypeId() {
        return TypeId;
    }

    public String getDescription() {
        return Description;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public String getVersionNumber() {
        return VersionNumber;
    }
}
