/*
 * Holds a province's name, numeric ProvinceId, pinyin, a stored id string and a list of
 * CityListEntity rows, each with a city's name, ids and pinyin. getId does not return the stored
 * id. It calls the private getPId, which turns CityList into a JSON string, and getRealId returns
 * the stored id.
 */
package obbetix.model;

import com.google.gson.Gson;

import java.util.List;

public class ProvinceInfo {

    private String ProvinceName;
    private String id;
    private int ProvinceId;
    private List<CityListEntity> CityList;
    private String PinYin;


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return getPId();
    }

    public String getRealId() {
        return id;
    }

    public void setProvinceName(String ProvinceName) {
        this.ProvinceName = ProvinceName;
    }

    public void setProvinceId(int ProvinceId) {
        this.ProvinceId = ProvinceId;
    }

    public void setCityList(List<CityListEntity> CityList) {
        this.CityList = CityList;
    }

    public void setPinYin(String PinYin) {
        this.PinYin = PinYin;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public int getProvinceId() {
        return ProvinceId;
    }

    public List<CityListEntity> getCityList() {
        return CityList;
    }

    public String getPinYin() {
        return PinYin;
    }

    private String getPId() {
        // Builds a new Gson on every call and serializes CityList with field names as JSON keys. A
        // null list gives the string "null" and an empty list gives "[]".
        Gson gson = new Gson();
        return gson.toJson(CityList);
    }

    /**
     * One city row. Its ProvinceId is its own field and is not checked against the ProvinceInfo
     * that contains it.
     */
    public static class CityListEntity {

        private int ProvinceId;
        private String CityName;
        private int CityId;
        private String PinYin;

        public void setProvinceId(int ProvinceId) {
            this.ProvinceId = ProvinceId;
        }

        public void setCityId(int CityId) {
            this.CityId = CityId;
        }

        public void setPinYin(String PinYin) {
            this.PinYin = PinYin;
        }

        public void setCityName(String CityName) {
            this.CityName = CityName;
        }

        public int getProvinceId() {
            return ProvinceId;
        }

        public int getCityId() {
            return CityId;
        }

        public String getPinYin() {
            return PinYin;
        }

        public String getCityName() {
            return CityName;
        }
    }
}
