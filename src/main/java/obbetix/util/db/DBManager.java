package obbetix.util.db;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;

import obbetix.com.cn.obbetix.R;
import obbetix.model.BrandInfo;
import obbetix.model.MakerInfo;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;

/**
 * Installs the car catalogue database "obbetix_persistence" (brands, makers, serials, models) that
 * CarListTool reads, from the catalogue shipped as R.raw.cars.
 */
public class DBManager {

    public static final String DB_NAME = "obbetix_persistence";

    private final Context context;
    private DbUtils database;

    public DBManager(Context context) {
        this.context = context;
    }

    /**
     * The catalogue file as Gson reads it.
     */
    private static class Catalogue {
        BrandInfo[] brands;
        MakerInfo[] makers;
        SerialInfo[] serials;
        ModelInfo[] models;
    }

    /**
     * Opens the database, filling it from the shipped catalogue when it has no brands yet.
     */
    public void openDatabase() {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
        config.setDbName(DB_NAME);
        database = DbUtils.create(config);
        try {
            if (database.findFirst(BrandInfo.class) == null) {
                Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.cars), "UTF-8");
                Catalogue catalogue;
                try {
                    catalogue = new Gson().fromJson(reader, Catalogue.class);
                } finally {
                    reader.close();
                }
                database.replaceAll(Arrays.asList(catalogue.makers));
                database.replaceAll(Arrays.asList(catalogue.serials));
                database.replaceAll(Arrays.asList(catalogue.models));
                database.replaceAll(Arrays.asList(catalogue.brands));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets go of the database; CarListTool opens it again by name.
     */
    public void closeDatabase() {
        database = null;
    }
}
