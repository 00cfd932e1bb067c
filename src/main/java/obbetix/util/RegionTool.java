/*
 * Moves province region data between a bundled raw JSON file and a local database named region.
 * getInfoFromFile parses the file into ProvinceInfo objects, updateRegion writes them and
 * getRegionInfo reads them back. Each JSON array entry becomes one ProvinceInfo through Gson.
 */
package obbetix.util;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.InputStream;
import java.util.ArrayList;

import org.altavo.java.io.IOUtils;
import org.json.JSONArray;

import obbetix.com.cn.obbetix.R;
import obbetix.model.ProvinceInfo;

public class RegionTool {

    /**
     * replaceAll writes each entry with replace semantics, so a row with an existing key is
     * overwritten, not duplicated. A DbException reaches the caller.
     */
    public static void updateRegion(Context context,
                                    ArrayList<ProvinceInfo> info) throws DbException {
        DbUtils db = getRegionDataBase(context);
        db.replaceAll(info);
    }

    private static DbUtils getRegionDataBase(Context context) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName("region");
        config.setDbVersion(1);
        return DbUtils.create(config);
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public static ArrayList<ProvinceInfo> getRegionInfo(Context context) {
        DbUtils db = getRegionDataBase(context);
        ArrayList<ProvinceInfo> infos = null;
        try {
            infos = (ArrayList<ProvinceInfo>) db.findAll(ProvinceInfo.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * Never returns null. Any exception stops parsing and returns what was read so far, which is
     * empty if the file could not be opened or parsed as an array.
     */
    public static ArrayList<ProvinceInfo> getInfoFromFile(Context context) {
        final ArrayList<ProvinceInfo> infos = new ArrayList<>();
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(R.raw.region);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            final String json = new String(buffer, "utf-8");
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                final String jsonStr = array.get(i).toString();
                ProvinceInfo info = gson.fromJson(jsonStr, ProvinceInfo.class);
                infos.add(info);
            }
        } catch (Exception e) {


        } finally {
            IOUtils.closeSilently(is);
        }
        return infos;
    }
}
