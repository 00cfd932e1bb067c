/*
 * Holds the car-source query filters as static fields shared by every caller and serializes them
 * into a JSON request body. SubscribeDetailFragment resets and fills the fields, then calls
 * getRequestParam for each page. Each filter is sent only when its field or field pair is
 * positive, so 0 means no filter. resetCarParam zeroes the filters but leaves pageIndex,
 * provinceId, cityId and area as they are.
 */
package obbetix.com.cn.home.subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车源查询工具；存储车源查询的所有参数
 */

public class SubscribeParamDataTool {
    // 地区
    public static int pageIndex=1;
    public static int provinceId = 440000;
    public static int cityId = 0;
    public static String area="广东";
    public static int MaxPrice = 0;
    public static int MinPrice = 0;
    // 排序  ============ 0默认值
    public static int Sort = 0;
    // 车龄
    public static int MaxAge = 0;
    public static int MinAge = 0;
    public static int BrandId = 0;
    public static int SerialId = 0;
    public static int ModelId = 0;
    public static String brandTitle="全部品牌";
    // 里程
    public static int MinMileage = 0;
    public static int MaxMileage = 0;
    // 排放
    public static int EmissionStandard = 0;
    // 排量
    public static int Displacement = 0;
    // 颜色
    public static String Color = "";
    /**
     * Gates Color: it is sent only when this is positive, whatever Color holds.
     */
    public static int Color_tag = 0;
    /**
     * 返回网络请求参数
     **/
    public static String getRequestParam() {
        // Example: pageIndex 1, provinceId 440000, cityId 0, Sort 1 and every other field 0 give
        // keys PageIndex 1, ProvinceId 440000 and Sort 1.
        JSONObject obj = new JSONObject();
        try {

            obj.put("PageIndex", pageIndex);
            // 设置省份或城市Id
            if (provinceId>0&&cityId==0) {
                // A positive cityId takes precedence, and only CityId is sent; with both at 0,
                // neither key is sent.
                obj.put("ProvinceId",provinceId);
            }else if(cityId>0){
                obj.put("CityId",cityId);
            }

            // 设置价格区间
            if (MaxPrice + MinPrice > 0) {
                // The sum test sends both bounds when either is positive, e.g. MinPrice 5 and
                // MaxPrice 0 send both, with MaxPrice 0.
                obj.put("MaxPrice", MaxPrice);
                obj.put("MinPrice", MinPrice);
            }

            // 设置排序方式
            if (Sort > 0){
                obj.put("Sort", Sort);
            }

            // 设置车龄
            if (MaxAge + MinAge > 0){
                obj.put("MaxAge", MaxAge);
                obj.put("MinAge", MinAge);
            }

            // 设置品牌 系列 型号
            if (BrandId>0||SerialId>0||ModelId>0){
                // 级联判断 必须：品牌、系列、型号的顺序层级
                if (BrandId>0 && SerialId==0&&ModelId<=0){
                    // Brand alone needs SerialId exactly 0 and ModelId ≤ 0. Series or model
                    // without a brand, or brand with model but series 0, match no branch and send
                    // none of the three.
                    obj.put("BrandId",BrandId);
                } else if (BrandId>0 && SerialId>0&&ModelId<=0){
                    obj.put("BrandId",BrandId);
                    obj.put("SerialId",SerialId);
                } else if (BrandId > 0 && SerialId > 0 && ModelId>0){
                    obj.put("BrandId",BrandId);
                    obj.put("SerialId",SerialId);
                    obj.put("ModelId",ModelId);
                }
            }

            // 设置颜色
            if (Color_tag > 0){
                obj.put("Color", Color);
            }

            // 设置排量
            if (Displacement > 0){
                obj.put("Displacement",Displacement);
            }

            // 设置排放
            if (EmissionStandard > 0){
                obj.put("EmissionStandard",EmissionStandard);
            }

            // 设置里程
            if (MinMileage + MaxMileage > 0){
                obj.put("MinMileage",MinMileage);
                obj.put("MaxMileage",MaxMileage);
            }

        } catch (JSONException e) {
            // On failure the keys already added are still returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

    // 重置车源参数
    public static void resetCarParam() {
        // 设置价格区间
        MaxPrice = 0;
        // pageIndex, provinceId, cityId and area are left unchanged.
        MinPrice = 0;
        // 排序
        Sort = 0;
        // 车龄
        MaxAge = 0;
        MinAge = 0;
        // brand、serial、model
        BrandId = 0;
        SerialId = 0;
        ModelId = 0;
        brandTitle="全部品牌";
        // 里程
        MaxMileage=0;
        MinMileage=0;
        // 排量
        Displacement=0;
        // 排放
        EmissionStandard=0;
        // 颜色
        Color="";
        Color_tag=0;
    }
}
