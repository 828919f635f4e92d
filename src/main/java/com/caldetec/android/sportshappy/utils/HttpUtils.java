/*
 * Sends API requests through HttpTask and adapts its single onResponse(response, description)
 * callback to the ResponseCallback lifecycle. The generic overload parses the body with Gson into
 * the given class, and the String overloads pass the raw body on. Both kinds call onStart on the
 * calling thread, build parameters with ApiRequestParams.build, and pass method != 0 as the POST
 * flag along with the tag that cancel later gives to HttpTask.cancel.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

import com.google.gson.JsonParseException;

import app.util2.ApiRequestParams;
import app.util2.HttpTask;

/**
 * 接口请求（经 HttpTask 发出）：返回内容用 Gson 解析成实体类，或直接交出字符串。
 * 回调都在主线程：onStart，然后 onSuccess 或 onFailure，最后 onFinish；被 cancel 取消时只调 onCancel。
 */
public class HttpUtils {

    public interface ResponseCallback<T> {
        void onStart();

        void onSuccess(T t);

        void onFailure(String error);

        default void onCancel() {
        }

        void onFinish();
    }

    /**
     * @param method 0 为 GET，1 为 POST
     * @param tag    用于 cancel 的标识
     */
    public static <T> void request(Context context, int method, String url, String tag, final Class<T> beanClass,
                                   String[] keys, String[] values, final ResponseCallback<T> callback) {
        // onStart runs before the task exists, on whichever thread calls request.
        callback.onStart();
        new HttpTask(context, new app.util2.ResponseCallback() {
            @Override
            public void onResponse(String response, String description) {
                T bean = null;
                if (response != null) {
                    try {
                        // Gson returns null for an empty body, so an empty response goes to
                        // onFailure just like a null one.
                        bean = GsonHolder.getGson().fromJson(response, beanClass);
                    } catch (JsonParseException e) {
                        // A parse error replaces the transport description with the exception
                        // text, so onFailure reports why parsing failed; only JsonParseException
                        // and its subclasses are caught.
                        description = e.toString();
                    }
                }
                if (bean != null) {
                    callback.onSuccess(bean);
                } else {
                    callback.onFailure(description);
                }
                callback.onFinish();
            }
        }, method != 0, false, tag, -1, false, false) {
            @Override
            protected void onCancelled() {
                // When HttpTask reports cancellation, this override calls onCancel and nothing
                // else.
                callback.onCancel();
            }
        }.execute(ApiRequestParams.build(url, keys, values));
    }

    /**
     * POST 请求，返回内容以字符串交给 callback
     */
    public static void request(Context context, String url, String tag, String[] keys, String[] values,
                               ResponseCallback<String> callback) {
        // Shortcut to the raw-string path with method fixed at 1 (POST).
        request(context, 1, url, tag, keys, values, callback);
    }

    public static void request(Context context, int method, String url, String tag, String[] keys, String[] values,
                               final ResponseCallback<String> callback) {
        callback.onStart();
        new HttpTask(context, new app.util2.ResponseCallback() {
            @Override
            public void onResponse(String response, String description) {
                if (response != null) {
                    // Any non-null body, even an empty string, counts as success here.
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(description);
                }
                callback.onFinish();
            }
        }, method != 0, false, tag, -1, false, false) {
            @Override
            protected void onCancelled() {
                callback.onCancel();
            }
        }.execute(ApiRequestParams.build(url, keys, values));
    }

    /**
     * 取消标识为 tag 的进行中的请求
     */
    public static void cancel(Context context, String tag) {
        HttpTask.cancel(context, tag);
    }
}
