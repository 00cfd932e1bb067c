/*
 * Wraps one bitmap for a multipart upload and encodes it again as a quality-90 JPEG on each
 * getValue call.
 */
package obbetix.util.volley;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 上传的一张图片，以 JPEG 文件的形式放进 multipart 表单
 */
public class FormImage {

    private final Bitmap mBitmap;

    public FormImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public byte[] getValue() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        return bos.toByteArray();
    }
}
