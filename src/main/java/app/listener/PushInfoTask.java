/*
 * Fetches push settings in the background and applies them to AppManager's static push fields.
 * doInBackground passes the first argument to w_2.a. onPostExecute parses the returned JSON, and
 * only when status is 200 does it copy type, retry, text, downloadApp, openApp and isShow from the
 * data object. It then shows the push if isShow is true and AppManager.canShowPush() allows it.
 */
package app.listener;

import android.os.AsyncTask;

import app.log.DownloadLogger;

import com.yixia.weibo.sdk.api.w_2;

import org.json.JSONException;
import org.json.JSONObject;

final class PushInfoTask extends AsyncTask<String, Void, String> {

    @Override
    protected final String doInBackground(String... p) {
        // At least one argument is required; calling with none throws
        // ArrayIndexOutOfBoundsException.
        return w_2.a(p[0]);
    }

    @Override
    protected final void onPostExecute(String r) {
        if (r != null) {
            DownloadLogger.info("pushInfo result: " + r);
            try {
                JSONObject jobj = new JSONObject(r);
                int jstatus = jobj.getInt("status");
                if (jstatus != 200) {
                    return;
                }
                // A missing or mistyped field throws JSONException, which is only printed. Fields
                // assigned before that point keep their new values, and no push is shown.
                JSONObject jdata = jobj.getJSONObject("data");
                AppManager.pushType = jdata.getInt("type");
                AppManager.pushRetry = jdata.getInt("retry");
                AppManager.pushText = jdata.getString("text");
                AppManager.downloadApp = jdata.getString("downloadApp");
                AppManager.openApp = jdata.getString("openApp");
                AppManager.isShow = jdata.getBoolean("isShow");

                if (AppManager.isShow && AppManager.canShowPush()) {
                    AppManager.showPush();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DownloadLogger.info("pushInfo result is null ");
        }
    }

    @Override
    protected final void onPreExecute() {
    }
}
