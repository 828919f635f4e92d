/*
 * Reacts to download broadcasts for theme items. For a URL found in the pending map, it updates
 * that item's status and progress. On completion it unzips the archive into the item's folder,
 * loads it as a theme and points localPath at the result. Failed unzips and failed downloads clean
 * up and ask the host's DownloaderService to drop the URL. Item changes are mostly reported
 * through onThemeChanged, while a completed download whose URL is not pending triggers
 * onDownloadCompleted instead.
 */
package com.yixia.weibo.sdk.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.DownloadLogger;
import app.storage2.ThemeUnzipper;
import app.util2.FileUtils;
import app.util2.ZipUtils;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.yixia.weibo.sdk.model.POThemeSingle;
import listener.DownloadListener;

import java.io.File;
import java.util.HashMap;

 /**
  * The pending map is keyed by download URL with POThemeSingle values; the receiver reads it but
  * never adds or removes entries.
  */
 final class ThemeDownloadReceiver extends BroadcastReceiver {
    private final Activity activity;
    private final DownloadListener listener;
    private final HashMap pending;
    private final File saveDir;
    private final DownloadHost serviceProvider;

    ThemeDownloadReceiver(Activity activity, DownloadListener listener, HashMap pending, File saveDir,
            DownloadHost serviceProvider) {
        this.activity = activity;
        this.listener = listener;
        this.pending = pending;
        this.saveDir = saveDir;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored once the activity is finishing or when the action differs, so no
        // item changes after the screen closes.
        if (context == null || intent == null || this.activity == null || this.activity.isFinishing()
                || this.listener == null
                || !"com.yixia.videoeditor.download.broadcast".equals(intent.getAction())) {
            return;
        }
        // Missing extras default to status 4, inf -1 and ext -1. Status 4 matches no case, but it
        // is still copied into downloadStatus below.
        int code = intent.getIntExtra("status", 4);
        int arg1 = intent.getIntExtra("inf", -1);
        String url = intent.getStringExtra("url");
        if (this.pending != null && this.pending.containsKey(url)) {
            long arg2 = intent.getLongExtra("ext", -1);
            POThemeSingle videoEditItem = (POThemeSingle) this.pending.get(url);
            if (videoEditItem != null) {
                // Assigned before the switch, so codes outside 0 to 3 are still recorded on the
                // item.
                videoEditItem.downloadStatus = code;
                switch (code) {
                    case 0:
                        // The listener hears "done at 100" before unzipping starts, even if the
                        // unzip later fails.
                        videoEditItem.downloadProgress = 100;
                        videoEditItem.downloadStatus = 0;
                        if (this.listener != null) {
                            this.listener.onThemeChanged();
                        }
                        DownloadLogger.log("[ThemeDownloadHelper]download done:" + videoEditItem.localPath);
                        // If the archive file is missing, nothing more happens: the item stays at
                        // status 0 with its old localPath.
                        if (FileUtils.exists(videoEditItem.localPath)) {
                            String localDir = new File(videoEditItem.localPath).getParent();
                            // If the parent folder is missing, the unzip is skipped and control
                            // goes straight to the failure cleanup below.
                            if (FileUtils.exists(localDir)) {
                                try {
                                    // The old theme folder is deleted before unzipping so stale
                                    // files do not mix in, and the archive is deleted once
                                    // unzipped. Example: localPath /x/themes/foo.zip with
                                    // themeName foo unzips into /x/themes and loads the theme from
                                    // /x/themes/foo, so the archive must unpack into a folder
                                    // named after themeName.
                                    File themeDir = new File(localDir, videoEditItem.themeName);
                                    FileUtils.deleteDir(themeDir);
                                    ZipUtils.unzip(videoEditItem.localPath, localDir);
                                    FileUtils.delete(videoEditItem.localPath);
                                    videoEditItem.setTheme(ThemeUnzipper.loadTheme(this.saveDir, themeDir));
                                    // Theme type 3 points localPath at an audio file inside the
                                    // folder, e.g. /x/themes/foo/foo.mp3; other types point at the
                                    // folder itself.
                                    if (videoEditItem.themeType == 3) {
                                        videoEditItem.localPath = FileUtils.join(localDir, videoEditItem.themeName,
                                                new StringBuilder(String.valueOf(videoEditItem.themeName)).append(".mp3").toString());
                                    } else {
                                        videoEditItem.localPath = FileUtils.join(localDir, videoEditItem.themeName);
                                    }
                                    if (this.listener != null) {
                                        this.listener.onThemeChanged();
                                    }
                                    FileUtils.exists(videoEditItem.localPath);
                                    // Leaving the switch here skips the failure cleanup that
                                    // follows.
                                    break;
                                } catch (Exception exc) {
                                    // Any exception from deleting, unzipping or loading falls
                                    // through to the cleanup below, after an optional toast.
                                    DownloadLogger.debugException(exc);
                                    if (!(this.activity == null || this.activity.isFinishing())) {
                                        ToastUtils.show(this.activity, "unzip failed");
                                    }
                                }
                            }
                            // unzip did not succeed: clean up and drop the download
                            if (StringUtils.isNotEmpty(videoEditItem.themeName)) {
                                FileUtils.deleteDir(new File(localDir, videoEditItem.themeName));
                            }
                            FileUtils.delete(videoEditItem.localPath);
                            videoEditItem.localPath = "";
                            // An empty localPath and status -1 mark the item as failed for the
                            // listener.
                            videoEditItem.downloadStatus = -1;
                            if (this.listener != null) {
                                this.listener.onThemeChanged();
                            }
                            DownloadLogger.log("[ThemeDownloadHelper]unzip faild!!!");
                            // Without a host or a bound service, the URL stays registered with the
                            // service.
                            if (serviceProvider != null) {
                                DownloaderService downloaderService = this.serviceProvider.getService();
                                if (downloaderService != null) {
                                    downloaderService.removeDownloads(new String[]{videoEditItem.downloadUrl});
                                    break;
                                }
                            }
                        }
                        break;
                    case 1:
                        // Only inf 101 carries progress, read from ext. The listener is told only
                        // when the value changes; e.g. ext 42 with stored progress 40 sets
                        // progress 42 and status 1.
                        if (arg1 == 101) {
                            int progress = (int) arg2;
                            if (progress != videoEditItem.downloadProgress) {
                                videoEditItem.downloadProgress = progress;
                                videoEditItem.downloadStatus = 1;
                                if (this.listener != null) {
                                    this.listener.onThemeChanged();
                                    break;
                                }
                            }
                        }
                        break;
                    // Statuses 2 and 3 both reset the item, drop its URL from the service and
                    // toast if the activity is alive; the listener is not notified in this case.
                    case 2:
                    case 3:
                        videoEditItem.resetDownload();
                        if (serviceProvider != null) {
                            DownloaderService downloaderService = this.serviceProvider.getService();
                            if (downloaderService != null) {
                                downloaderService.removeDownloads(new String[]{videoEditItem.downloadUrl});
                            }
                        }
                        if (!(this.activity == null || this.activity.isFinishing())) {
                            ToastUtils.show(this.activity, "download failed");
                            break;
                        }
                }
            }
        } else if (code == 0 && this.listener != null) {
            this.listener.onDownloadCompleted();
        }
    }
}
