package obbetix.util.volley;

import com.android.volley.Response;

/**
 * 上传请求的回调：成功和失败放在同一个监听里
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
