/*
 * Bridges the SDK request's download callbacks to the owning DownloadRunnable. Progress is stored
 * on the runnable and forwarded as code 101, and cancellation follows the thread's interrupt flag.
 * On stop it waits half a second, then reports 103 if progress reached the request's G() value,
 * otherwise -203 through the download listener.
 */
package app.listener;

import app.log.DownloadLogger;

import com.yixia.weibo.sdk.api.b_2;
import com.yixia.weibo.sdk.api.t_2;

final class DownloadProgressCallback implements t_2 {

    private final b_2 client;
    final DownloadRunnable owner;

    DownloadProgressCallback(DownloadRunnable downloadRunnable,
            b_2 client) {
        this.owner = downloadRunnable;
        this.client = client;
    }

    @Override
    public final void a(int progress) {
        owner.progress = progress;
        owner.processListener.a(
                101, progress);
    }

    @Override
    public final boolean a() {
        // Reports the worker thread's interrupt flag, so interrupting the download thread is what
        // signals a cancel here.
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public final void b(int progress) {
        DownloadLogger.log("VideoProcessEngine", "onStopProgress progress:" + progress);
        try {
            // 等待0.5秒
            Thread.sleep(500);
            if (progress >= client.G()) {
                owner.processListener.a(
                        103, 0);
            } else {
                owner.downloadListener.a(
                        -203, 0);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
