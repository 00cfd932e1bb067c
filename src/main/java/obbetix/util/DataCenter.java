/*
 * Seeds the region database from the bundled raw JSON file: RegionTool parses it and the stored
 * rows are replaced, with any failure printed and swallowed.
 */
package obbetix.util;

import android.content.Context;

import java.util.ArrayList;

import obbetix.model.ProvinceInfo;

public class DataCenter {

    /**
     * 从文件初始化地区数据
     */
    public static void initRegionDataFromFile(Context context) {
        try {
            final ArrayList<ProvinceInfo> infos = RegionTool.getInfoFromFile(context);
            RegionTool.updateRegion(context, infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
