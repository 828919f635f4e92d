/*
 * Downloads a URL into a file through the SDK request type. It first reports code 100 with
 * progress 0 on processListener, then starts the transfer with a DownloadProgressCallback that
 * updates progress and the final status. If building or starting the request throws, it reports
 * -202 on downloadListener.
 */
package app.listener;

import com.yixia.weibo.sdk.api.b_2;
import com.yixia.weibo.sdk.download.l_2;
import com.yixia.weibo.sdk.download.m_2;

import java.io.File;

final class DownloadRunnable implements Runnable {

    private String url;
    private String savePath;
    l_2 downloadListener;// 以编码返回下载结果
    m_2 processListener;// 以进度返回下载结果
    /**
     * Latest progress, written by DownloadProgressCallback.
     */
    int progress;

    public DownloadRunnable(String url, String savePath,
            m_2 processListener, l_2 downloadListener) {
        this.url = url;
        this.savePath = savePath;
        this.processListener = processListener;
        this.downloadListener = downloadListener;
    }

    @Override
    public final void run() {
        try {
            processListener.a(100, 0);
            b_2 request = b_2.b((CharSequence) this.url);
            request.a(new File(this.savePath), new DownloadProgressCallback(
                    this, request));
        } catch (Exception e) {
            downloadListener.a(-202, 0);
            e.printStackTrace();
        }
    }
}
