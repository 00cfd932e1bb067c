/*
 * Holds the car-list filter values as static fields, shared between the filter screen and whatever
 * reads the list, so they outlive any single screen. getRequestParam turns the set fields into a
 * JSON request string and resetCarParam clears the filter fields but leaves paging and region
 * alone.
 */
package obbetix.com.cn.center;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份看车过滤条件
 */
public class CarParamDataTool {
    /**
     * Starts at 1 and is set back to 1 by the filter screen whenever a filter changes.
     */
    public static int pageIndex = 1;
    /**
     * Region starts with a province id and cityId 0, so requests send ProvinceId until a city is
     * chosen.
     */
    public static int provinceId = 440000;
    public static int cityId;

    public static String area = "广东";

    ////////////////////看车筛选条件
    /**
     * 选填，最大价格
     */
    public static int MaxPrice=0;
    /**
     * 选填，最小价格
     */
    public static int MinPrice=0;
    /**
     * 选填，排序方式，0为默认排序
     */
    public static int Sort=0;
    /**
     * 选填，最大车龄
     */
    public static int MaxAge=0;
    /**
     * 选填，最小车龄
     */
    public static int MinAge=0;
    /**
     * 选填，车辆品牌ID
     */
    public static int BrandId=0;
    /**
     * 选填，车辆系列ID
     */
    public static int SerialId=0;
    /**
     * 选填，车辆型号ID
     */
    public static int ModelId=0;
    /**
     * 选填，自定义品牌名称
     */
    public static String brandTitle = "全部品牌";
    /**
     * 选填，最小里程
     */
    public static int MinMileage=0;
    /**
     * 选填，最大里程
     */
    public static int MaxMileage=0;
    /**
     * 选填，排放标准
     */
    public static int EmissionStandard=0;
    /**
     * 选填，排量
     */
    public static int Displacement=0;
    /**
     * 选填，车辆颜色
     */
    public static String Color="";
    /**
     * Holds a 1-based button position, 0 meaning no color; it decides whether Color is sent.
     */
    public static int Color_tag = 0;

    /**
     * Adds only fields that are set. Region sends ProvinceId when only a province is set, CityId
     * alone when a city is set, and neither when both are 0.
     */
    public static String getRequestParam(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("PageIndex",pageIndex);
            if(provinceId >0 && cityId == 0)
                obj.put("ProvinceId",provinceId);
            else if(cityId > 0)
                obj.put("CityId",cityId);
            // Range pairs are sent together when their sum is positive: Min 0 and Max 10 sends
            // both; both 0 sends neither.
            if (MaxPrice + MinPrice > 0) {
                obj.put("MaxPrice",MaxPrice);
                obj.put("MinPrice",MinPrice);
            }
            if(Sort > 0)
                obj.put("Sort",Sort);
            if(MaxAge + MinAge > 0){
                obj.put("MaxAge",MaxAge);
                obj.put("MinAge",MinAge);
            }
            // Only a consistent prefix of brand, series and model is sent; a series id with
            // BrandId 0, for example, matches no branch and sends no brand fields.
            if(BrandId > 0 || SerialId > 0 || ModelId > 0){
                if(BrandId > 0 && SerialId == 0 && ModelId <=0){
                    obj.put("BrandId",BrandId);
                }else if(BrandId > 0 && SerialId > 0 && ModelId <= 0){
                    obj.put("BrandId",BrandId);
                    obj.put("SerialId",SerialId);
                }else if(BrandId > 0 && SerialId > 0 && ModelId > 0){
                    obj.put("BrandId",BrandId);
                    obj.put("SerialId",SerialId);
                    obj.put("ModelId",ModelId);
                }
            }
            if(Color_tag > 0)
                obj.put("Color",Color);
            if(Displacement > 0)
                obj.put("Displacement",Displacement);
            if(EmissionStandard > 0)
                obj.put("EmissionStandard",EmissionStandard);
            if(MinMileage + MaxMileage > 0){
                obj.put("MinMileage",MinMileage);
                obj.put("MaxMileage",MaxMileage);
            }
        } catch (JSONException e){
            // A failed put still returns the fields added before it.
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * pageIndex, provinceId, cityId and area are not touched here.
     */
    public static void resetCarParam(){
        MaxPrice=0;
        MinPrice=0;
        Sort=0;
        MaxAge=0;
        MinAge=0;
        BrandId=0;
        SerialId=0;
        ModelId=0;
        brandTitle = "全部品牌";
        MaxMileage=0;
        MinMileage=0;
        Displacement=0;
        EmissionStandard=0;
        Color="";
        Color_tag = 0;
    }
}
