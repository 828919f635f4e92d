/*
 * Runs one form request per execute call: it reads the address and fields from an ApiRequestParams
 * map, may show a loading dialog, joins RUNNING, then sends on a new thread and posts the outcome
 * to the main looper. There the task leaves RUNNING, closes its dialog and calls ResponseCallback
 * with the body, or with null and the exception text on failure. cancel(tag) matches on the
 * taskTag set in execute, so only executed tasks can be cancelled, and a cancelled task never
 * reaches its callback.
 */
package app.util2;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldetec.android.sportshappy.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

/**
 * 接口请求：在后台线程把表单字段发到 url，返回内容（失败为 null）在主线程交给 ResponseCallback
 */
public class HttpTask {

    /** 进行中的请求，cancel(tag) 时从这里找 */
    private static final List<HttpTask> RUNNING = new CopyOnWriteArrayList<>();

    private final Context context;
    private final ResponseCallback callback;
    private final boolean post;
    private final boolean showDialog;
    private final Object tag;
    private final int dialogTextRes;
    private final boolean dialogCancelable;
    private final boolean cancelTaskOnDialogCancel;
    /**
     * Set in execute from tag, or from the dialog text when tag is null; with neither it stays
     * null, and such a task never matches cancel.
     */
    private String taskTag;
    /**
     * Stays null unless a dialog was shown on a BaseActivity, in which case dismissDialog has
     * nothing to close.
     */
    private Dialog dialog;
    /**
     * Set by cancel; once true, the result posted back from the worker thread is dropped.
     */
    private volatile boolean cancelled;

    public HttpTask(Context context, ResponseCallback callback) {
        // POST with no dialog and no tag, so taskTag stays null.
        this(context, callback, true, false, null, -1, false, false);
    }

    public HttpTask(Context context, ResponseCallback callback, int dialogTextRes, boolean dialogCancelable, boolean cancelTaskOnDialogCancel) {
        // POST with a dialog and no tag, so cancel matches this task by the dialog's text.
        this(context, callback, true, true, null, dialogTextRes, dialogCancelable, cancelTaskOnDialogCancel);
    }

    /**
     * @param post                     true 为 POST，false 为 GET
     * @param showDialog               请求期间是否显示进度框（只在 BaseActivity 上显示）
     * @param tag                      请求的标识，为空时用进度框的文字
     * @param dialogTextRes            进度框的文字
     * @param dialogCancelable         进度框能否被取消
     * @param cancelTaskOnDialogCancel 用户取消进度框时是否取消请求
     */
    public HttpTask(Context context, ResponseCallback callback, boolean post, boolean showDialog, Object tag,
                    int dialogTextRes, boolean dialogCancelable, boolean cancelTaskOnDialogCancel) {
        this.context = context;
        this.callback = callback;
        this.post = post;
        this.showDialog = showDialog;
        this.tag = tag;
        this.dialogTextRes = dialogTextRes;
        this.dialogCancelable = dialogCancelable;
        this.cancelTaskOnDialogCancel = cancelTaskOnDialogCancel;
    }

    /**
     * @param params ApiRequestParams.build 的结果（只用第一个）
     */
    @SuppressWarnings("unchecked")
    public void execute(Map<String, Object>... params) {
        final String url = (String) params[0].get("url");
        final Map<String, String> fields = (Map<String, String>) params[0].get("params");
        // The string is looked up only when a dialog is wanted, so the -1 resource passed by the
        // short constructor is never resolved.
        String dialogText = showDialog ? context.getString(dialogTextRes) : null;
        taskTag = tag != null ? tag.toString() : dialogText;
        if (showDialog && context instanceof BaseActivity) {
            dialog = ((BaseActivity) context).showLoadingDialog(dialogText, dialogCancelable, cancelTaskOnDialogCancel);
        }
        // Registered before the thread starts, so cancel can find the task while the request is in
        // flight.
        RUNNING.add(this);
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = send(url, fields);
                } catch (Exception e) {
                    // Any failure, including the HTTP status error thrown by send, becomes a null
                    // body with e.toString() as the description.
                    error = e.toString();
                }
                final String result = body;
                final String description = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancel has already removed the task and closed its dialog, so nothing
                        // more happens here.
                        if (cancelled) {
                            return;
                        }
                        RUNNING.remove(HttpTask.this);
                        dismissDialog();
                        callback.onResponse(result, description);
                    }
                });
            }
        }).start();
    }

    /**
     * 请求被 cancel 取消后在主线程调用，之后不再回调 ResponseCallback
     */
    protected void onCancelled() {
    }

    /**
     * 取消标识为 tag 的进行中的请求（在主线程调用；只按 tag 匹配）
     */
    public static void cancel(Context context, String tag) {
        // CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is allowed
        // and every matching task is cancelled, not just the first.
        for (HttpTask task : RUNNING) {
            if (tag != null && tag.equals(task.taskTag)) {
                task.cancelled = true;
                RUNNING.remove(task);
                task.dismissDialog();
                task.onCancelled();
            }
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private String send(String url, Map<String, String> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Pairs are joined with '&' and URL-encoded as UTF-8; a null value becomes empty, so
            // {os=1, uid=null} gives os=1&uid=.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(field.getValue() == null ? "" : URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        String address = withBaseUrl(url);
        // For GET the form goes onto the address, joined with '&' when a query already exists:
        // a.php?x=1 becomes a.php?x=1&os=1.
        if (!post && form.length() > 0) {
            address += (address.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        // Connecting and reading each give up after 15 seconds, which surfaces as an exception on
        // the worker thread.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // A status of 400 or above is thrown as IOException "HTTP <code>", so the callback
            // sees a null body.
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 设置了系统属性 sportshappy.baseUrl（如 http://127.0.0.1:8765）时，地址的协议、主机和端口换成它；否则原样使用
     */
    static String withBaseUrl(String url) {
        String base = System.getProperty("sportshappy.baseUrl");
        if (base == null || base.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(base.replaceAll("/+$", "")));
    }
}
