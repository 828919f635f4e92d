package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Qiniu upload SDK: its upload server can't be had here. put() sends the file with the upload
 * token and key (form fields token, key, file in Base64) to the upload host, which is the stand-in backend when
 * the system property sportshappy.baseUrl is set, and hands the reply ({key,bucket}) to the handler on the main thread.
 */
public final class UploadManager {
    private static final String UP_HOST = "http://upload.qiniup.com";

    public void put(String filePath, String key, String token, UpCompletionHandler handler, Object options) {
        put(new File(filePath), key, token, handler, options);
    }

    /**
     * The options argument is ignored here, whereas the Qiniu SDK reads upload options such as
     * extra form parameters, MIME type and a progress handler from it.
     */
    public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
                    Object options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject reply = null;
                try {
                    String base = System.getProperty("sportshappy.baseUrl");
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            (base == null || base.isEmpty() ? UP_HOST : base.replaceAll("/+$", "")) + "/").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The file goes as Base64 inside a URL-encoded body, unlike Qiniu's form
                    // upload, which sends it as a multipart/form-data part.
                    String body = "token=" + URLEncoder.encode(token, "UTF-8")
                            + "&key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                            + "&file=" + URLEncoder.encode(Base64.encodeToString(readAll(new FileInputStream(file)),
                            Base64.NO_WRAP), "UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    int status = conn.getResponseCode();
                    reply = new JSONObject(new String(readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream()),
                            "UTF-8"));
                    info = new ResponseInfo(status, status == 200 ? null : reply.optString("error"));
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject response = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(response == null ? key : response.optString("key", key), result, response);
                    }
                });
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
