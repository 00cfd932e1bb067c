/*
 * Turns a decoded bitmap upright according to the EXIF orientation tag of its source file.
 * getRotatedBitmap reads the tag, builds a matrix for the matching rotation or mirror, and draws a
 * new bitmap. When the file cannot be read, no transform is needed, or memory runs out, it returns
 * the source unchanged.
 */
package org.altavo.android.graphics;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ExifHelper {

    private ExifHelper() {
    }

    public static Bitmap getRotatedBitmap(final String filePath,
            final Bitmap source, final boolean recycleOldIfNew) {
        Bitmap target = source;

        ExifInterface exif;
        try {
            // may throw IOException
            exif = new ExifInterface(filePath);
        } catch (final IOException e) {
            // A file whose EXIF data cannot be read is treated as needing no transform.
            e.printStackTrace();
            return target;
        }
        final int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        final Matrix targetMatrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                targetMatrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                targetMatrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A turn of -90 degrees is the same as the 270-degree turn this tag calls for.
                targetMatrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                targetMatrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // Rotating 180 degrees and then mirroring horizontally nets out to a vertical
                // flip.
                targetMatrix.setRotate(180);
                targetMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                targetMatrix.setRotate(90);
                targetMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                targetMatrix.setRotate(-90);
                targetMatrix.postScale(-1, 1);
                break;
            // default for ExifInterface.ORIENTATION_NORMAL and
            // ExifInterface.ORIENTATION_UNDEFINED
            default:
                return target;
        }
        final int width = source.getWidth();
        final int height = source.getHeight();

        try {
            // Filtering smooths the transformed pixels. An OutOfMemoryError leaves target null, so
            // the source is returned instead.
            target = Bitmap.createBitmap(source, 0, 0, width, height,
                    targetMatrix, true);
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            target = null;
        }
        if (null != target) {
            // The source is recycled only when a new bitmap was made. With recycleOldIfNew true,
            // callers must then stop using the source.
            if (recycleOldIfNew) {
                source.recycle();
            }
        } else {
            target = source;
        }
        return target;
    }
}
