package obbetix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存: the camera's temp file and saving pictures into the gallery.
 */
public class SaveImage {

    /**
     * The camera's current temp file, kept until the next getTemPicPath(true).
     */
    private static String temPicPath;

    /**
     * true: a new temp JPEG path (<external>/obbetix/temp/<time>.jpg, folders made) for the camera's
     * EXTRA_OUTPUT; false: the same path again, once the camera has written it.
     */
    public static String getTemPicPath(boolean createNew) {
        if (createNew || temPicPath == null) {
            File dir = new File(Environment.getExternalStorageDirectory(), "obbetix/temp");
            dir.mkdirs();
            temPicPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }
        return temPicPath;
    }

    /**
     * The temp file's name, e.g. "1431151183959.jpg".
     */
    public static String getFileName() {
        return temPicPath == null ? null : new File(temPicPath).getName();
    }

    /**
     * Saves the bitmap as <Pictures>/obbetix/<fileName>.jpg and has the media scanner add it to the
     * gallery. Returns false if it could not be written.
     */
    public boolean storeImage(Context context, Bitmap bitmap, String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "obbetix");
        dir.mkdirs();
        File file = new File(dir, fileName + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
