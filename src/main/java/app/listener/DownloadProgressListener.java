/*
 * Download-state listener that, on each callback, passes the progress value as a selected index to
 * the optional DownloadStateListener. It then cancels and drops the engine's task registered under
 * this path, and always returns true.
 */
package app.listener;

import com.yixia.weibo.sdk.download.l_2;

final class DownloadProgressListener implements l_2 {

    final VideoProcessEngine owner;

    private final DownloadStateListener callback;

    private final String path;

    DownloadProgressListener(VideoProcessEngine engine, DownloadStateListener callback,
            String path) {
        this.owner = engine;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final boolean a(int what, int progress) {
        if (callback != null) {
            callback.onSelectIndex(progress);
        }
        if (owner.taskExecutor != null) {
            owner.taskExecutor.cancel3(path);
        }

        return true;
    }

}
