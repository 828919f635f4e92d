/*
 * Handles progress events for one effect or music download. Code 101 forwards progress to the
 * optional DownloadStateListener and logs values divisible by 20. Code 103 means the download
 * finished, so it drops the engine's task for this URL and asks the engine to unzip the model's
 * theme file, passing downloadListener along for the result. Other codes are ignored, and every
 * call returns true.
 */
package app.listener;

import app.log.DownloadLogger;

import com.yixia.weibo.sdk.download.l_2;
import com.yixia.weibo.sdk.download.m_2;
import com.yixia.weibo.sdk.model.VideoEffectModel;

final class ProcessInfoListener implements m_2 {

    final VideoProcessEngine owner;

    private final String url;
    private final DownloadStateListener callback;
    private final VideoEffectModel model;
    private final l_2 downloadListener;

    ProcessInfoListener(VideoProcessEngine engine, String url,
            DownloadStateListener callback, VideoEffectModel model,
            l_2 downloadListener) {
        this.owner = engine;
        this.url = url;
        this.callback = callback;
        this.model = model;
        this.downloadListener = downloadListener;
    }

    @Override
    public final boolean a(int what, int progress) {
        switch (what) {
        case 101:
            // Example: progress 40 is logged and 45 is not; 0 and 100 are logged too.
            if (progress % 20 == 0) {
                DownloadLogger.log("VideoProcessEngine", "OnInfoListener effect or music url: " + url
                        + " process: " + progress);
            }
            if (callback != null) {
                callback.onProgress(progress);
            }
            break;
        case 103:
            // 下载完成，开始解压
            DownloadLogger.log("VideoProcessEngine", "OnInfoListener effect or music url: "
                    + url + " download complete unZipThemeFile start");
            // Cancels and removes the future stored under url, so taskExecutor.contains(url)
            // becomes false.
            if (owner.taskExecutor != null) {
                owner.taskExecutor.cancel3(url);
            }
            try {
                // A failed unzip reaches downloadListener as -202; other errors are only logged.
                owner.unZipThemeFile(model, downloadListener);

            } catch (Exception e) {
                DownloadLogger.log(e);
            }

            break;
        default:
            break;
        }
        return true;
    }
}
