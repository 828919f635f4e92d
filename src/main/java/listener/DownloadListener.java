/*
 * Callback contract for theme downloads: implementers get three notifications, none with
 * arguments.
 */
package listener;

/**
 * 主题下载的回调：加入下载队列、主题状态变化、下载完成
 */
public interface DownloadListener {
    void onDownloadAdded();

    void onThemeChanged();

    void onDownloadCompleted();
}
