/*
 * Builds a Volley POST whose body is put together in memory from a list of FormImage, one file
 * part per image, and passes the response text to a single listener.
 */
package obbetix.util.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 图片上传：一次 multipart/form-data 的 POST，每张图片一个 JPEG 文件段。
 * 返回内容按 UTF-8 转成字符串交给监听，出错走 onErrorResponse。
 */
public class PostUploadRequest extends Request<String> {

    /**
     * The same constant goes into both the content-type header and the body markers, so both
     * change together; it must not occur inside the image bytes.
     */
    private static final String BOUNDARY = "----obbetixFormBoundary7MA4YWxkTrZu0gW";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final List<FormImage> mImages;
    private final ResponseListener mListener;

    public PostUploadRequest(String url, List<FormImage> images, ResponseListener listener) {
        super(Method.POST, url, listener);
        mImages = images;
        mListener = listener;
        // 上传较慢，且不重发
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < mImages.size(); i++) {
                // Each part opens with a boundary line, its headers and a blank line; for i = 0
                // that is name "file0" and filename "image0.jpg".
                bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i
                        + "\"; filename=\"image" + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(UTF8));
                bos.write(mImages.get(i).getValue());
                // CRLF ends the part's data before the next boundary line.
                bos.write("\r\n".getBytes(UTF8));
            }
            // The closing boundary ends with two dashes. With an empty list the body is only this
            // line.
            bos.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
        } catch (IOException e) {
            // write is declared to throw IOException, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes as UTF-8 whatever charset the response declares. The cache headers are taken
        // from the response.
        return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void deliverResponse(String response) {
        // mListener is a raw ResponseListener, so this is an unchecked call, hence the
        // suppression.
        mListener.onResponse(response);
    }
}
