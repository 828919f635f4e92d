/*
 * Downloads a message body from a URL on its own thread and passes it to
 * MessageDispatcher.dispatchPayload. The URL, context and message ID are fixed at construction.
 * When the download fails, run reports status codes 1021 and 996 against the message ID and
 * dispatches nothing.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.util.ak_2;
import cn.jpush.android.util.h_2;
import cn.jpush.android.util.u_2;

/**
 * 独立线程，拉取消息内容
 */
final class FetchThread extends Thread {

    @Override
    public final void run() {
        int retry = 0;
        String content = null;
        boolean ok = false;
        // Makes at most four attempts and stops at the first content for which ak_2.a(content)
        // returns false. Only that break sets ok.
        while (retry < 4) {
            content = ak_2.a(url, 5, 8000L);
            if (!ak_2.a(content)) {
                ok = true;
                break;
            }
            retry++;
        }
        // 内容拉取失败
        if (!ok || TextUtils.isEmpty(content)) {
            StatusReporter.reportWithDetail(messageId, 1021, u_2.b(context, url), context);
            StatusReporter.report(messageId, 996, context);
            h_2.b();
            return;
        }
        // 否则，分发拉取到的内容
        MessageDispatcher.dispatchPayload(context, content);
    }

    FetchThread(String url, Context context, String msgId) {
        this.url = url;
        this.context = context;
        this.messageId = msgId;
    }

    final String url;
    final Context context;
    final String messageId;
}
