/*
 * Loads four car reference tables (makers, serials, models and brands) from the local
 * obbetix_persistence database into static lists that other code reads directly. initCarData fills
 * them on a background thread. The getters query the database afresh on each call and can also be
 * used on their own. A list stays null until it is loaded, and also when its query fails.
 */
package obbetix.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

import obbetix.model.BrandInfo;
import obbetix.model.MakerInfo;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;

public class CarListTool {

    /**
     * Volatile, so a list assigned on the loader thread becomes visible to readers on other
     * threads. Readers must handle null until loading finishes.
     */
    public static volatile ArrayList<MakerInfo> makerList;
    public static volatile ArrayList<SerialInfo> serialList;
    public static volatile ArrayList<ModelInfo> modelList;
    public static volatile ArrayList<BrandInfo> brandList;

    public static void initCarData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock plus the null checks mean repeated initCarData calls load each
                // list at most once. A second call's thread waits, then skips lists already set. A
                // list whose query failed is still null and is tried again on the next call.
                synchronized (CarListTool.class) {
                    if(makerList==null) {
                        makerList = getMakerList(context);
                    }

                    if(serialList==null) {
                        serialList = getSerialList(context);
                    }

                    if(modelList==null) {
                        modelList = getModelList(context);
                    }

                    if(brandList==null) {
                        brandList = getBrandList(context);
                    }
                }
            }
        }).start();
    }

    /**
     * All four lists come from the same "obbetix_persistence" database.
     */
    private static DbUtils getCarListDataBase(Context context) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName("obbetix_persistence");
        return DbUtils.create(config);
    }

    /**
     * Returns every BrandInfo row, or null when the query throws DbException, which is only
     * printed. The other three getters follow the same pattern for their own types.
     */
    public static ArrayList<BrandInfo> getBrandList(Context context) {
        DbUtils db = getCarListDataBase(context);
        ArrayList<BrandInfo> infos = null;
        try {
            infos = (ArrayList<BrandInfo>) db.findAll(BrandInfo.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static ArrayList<MakerInfo> getMakerList(Context context) {
        DbUtils db = getCarListDataBase(context);
        ArrayList<MakerInfo> infos = null;
        try {
            infos = (ArrayList<MakerInfo>) db.findAll(MakerInfo.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static ArrayList<SerialInfo> getSerialList(Context context) {
        DbUtils db = getCarListDataBase(context);
        ArrayList<SerialInfo> infos = null;
        try {
            infos = (ArrayList<SerialInfo>) db.findAll(SerialInfo.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static ArrayList<ModelInfo> getModelList(Context context) {
        DbUtils db = getCarListDataBase(context);
        ArrayList<ModelInfo> infos = null;
        try {
            infos = (ArrayList<ModelInfo>) db.findAll(ModelInfo.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }
}
