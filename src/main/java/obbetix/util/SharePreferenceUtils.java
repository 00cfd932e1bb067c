/*
 * Reads and writes single boolean and string values in one private preferences file named shared,
 * so keys from every caller share one namespace.
 */
package obbetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils {



    /**
     * Returns defaultValue when the key is absent. A key stored as another type makes getBoolean
     * throw ClassCastException.
     */
    public static boolean getBooleanByKey(Context context,String key,boolean defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared", Activity.MODE_PRIVATE); //私有数据
        boolean value = sharedPreferences.getBoolean(key,defaultValue);
        return value;
    }

    public static void saveBooleanByKey(Context context,String key,boolean value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared", Activity.MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously on the calling thread before it returns.
        editor.commit();
    }

    public static void saveStringByKey(Context context,String key,String value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared", Activity.MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }



    /**
     * Returns defaultValue, which may be null, when the key is absent.
     */
    public static String getStringByKey(Context context,String key,String defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared", Activity.MODE_PRIVATE); //私有数据
        String value = sharedPreferences.getString(key,defaultValue);
        return value;
    }

}
