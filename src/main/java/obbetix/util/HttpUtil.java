/*
 * Sends requests through one shared Volley RequestQueue and routes each outcome to the caller's
 * HttpInterface. post formats an API method number into the request URL and sends paramsStr as a
 * single form field, get sends a plain GET, and postImageDataWithPath uploads one bitmap. Volley
 * delivers the callbacks on the main thread: on success onResponsed then onFinal, on failure
 * onErrors then onFinal.
 */
package obbetix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetix.constant.API;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import obbetix.util.volley.FormImage;
import obbetix.util.volley.PostUploadRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import obbetix.util.volley.ResponseListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class HttpUtil {

    private static RequestQueue requestQueue;

    private static HttpInterface inter;


    /**
     * method is put into API.requestURL with String.format, so the template must contain a format
     * specifier that accepts an int.
     */
    public static void post(final Context context, int method, final String paramsStr,
                            final HttpInterface inter) {
        HttpUtil.inter = inter;
        String url = String.format(API.requestURL, method);
        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("volley success", response);
                        // A null inter is allowed: the response is still logged, but nobody is
                        // notified and onFinal is skipped too.
                        if (inter != null) {
                            inter.onResponsed(response);
                            inter.onFinal();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("volley error", volleyError.toString());
                        if (inter != null) {
                            inter.onErrors(volleyError);
                            inter.onFinal();
                        }
                    }
                }) {
            // Volley calls getParams when it builds the body, so the POST body is form-encoded
            // with the single key "data" carrying paramsStr unchanged.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Log.i("volley", "parma: " + paramsStr);
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", paramsStr);
                return map;
            }

        };
        // Sets a 15000 ms initial timeout and one retry. Volley grows the timeout by the timeout
        // times the multiplier, so the retry waits 15000 + 15000 × 1 = 30000 ms before the failure
        // goes to onErrors.
        request.setRetryPolicy(new DefaultRetryPolicy(15000,1,1f));
        getRequestQueue(context).add(request);
    }

    public static void postImageDataWithPath(Context context, String url,
                                             Bitmap bitmap, ResponseListener listener) {
        List<FormImage> imageList = new ArrayList<>();
        imageList.add(new FormImage(bitmap));
        Request<String> request = new PostUploadRequest(url, imageList, listener);
        getRequestQueue(context).add(request);
    }

    /**
     * The queue is created on first use and reused afterwards. Only the first call's context is
     * used to create it, and later contexts are ignored.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
            return requestQueue;
        } else {
            return requestQueue;
        }

    }

    /**
     * Unlike post, this sets no retry policy, so Volley's default timeout and retry apply.
     */
    public static void get(Context context, final String url, final HttpInterface inter) {
        HttpUtil.inter = inter;
        final StringRequest request = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("volley success", response);
                        if (inter != null) {
                            inter.onResponsed(response);
                            inter.onFinal();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("volley error", volleyError.toString());
                        if (inter != null) {
                            inter.onErrors(volleyError);
                            inter.onFinal();
                        }

                    }
                });
        getRequestQueue(context).add(request);
    }

    public interface HttpInterface {

        void onResponsed(String response);

        void onErrors(VolleyError volleyError);

        void onFinal();
    }
}
