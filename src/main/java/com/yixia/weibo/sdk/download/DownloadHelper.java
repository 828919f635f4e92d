/*
 * Maps theme downloads between POThemeSingle objects and the download provider. enqueue picks a
 * per-type folder under mainDir/Downloads and checks that the zip path and its unpack folder stay
 * inside it. It then registers the theme in groups under its URL and inserts a row through the
 * host's DownloaderService. queryDownloads reads rows with status 0 back from DownloaderProvider
 * into POThemeSingle items, deriving each unpack folder from the zip path and the file extension
 * from a JSON file inside that folder. createReceiver wraps a URL-to-theme map of the same kind in
 * a ThemeDownloadReceiver.
 */
package com.yixia.weibo.sdk.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.yixia.weibo.sdk.model.POThemeSingle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.log.DownloadLogger;
import app.util2.FileUtils;
import com.caldetec.android.sportshappy.utils.StringUtils;
import listener.DownloadListener;

public class DownloadHelper {

	/**
	 * Builds the receiver only; registering it is left to the caller.
	 */
	public static BroadcastReceiver createReceiver(Activity context, File baseFolder, HashMap groups,
			DownloadListener l, DownloadHost host) {
		return new ThemeDownloadReceiver(context, l, groups, baseFolder, host);
	}

	/**
	 * 查询状态为0并且类型为type的下载项，type为-1时不限类型
	 */
	public static ArrayList queryDownloads(Context context, int type) {
        ArrayList downloads = new ArrayList<>();
        if (context == null) {
            return downloads;
        }
        // With type 3 the clause becomes "type=3 AND status=0"; with -1 the type part is dropped
        // and it is just "status=0". Rows come back ordered by category.
        String whereStatement = "";
        whereStatement += "type=" + type;
        if (type == -1) {
            whereStatement = "";
        }
        if (StringUtils.isNotEmpty(whereStatement)) {
            whereStatement += " AND ";
        }
        whereStatement += "status=0";
        Cursor cursor = context.getContentResolver().query(DownloaderProvider.CONTENT_URI, null, whereStatement, null, "category");
        // A null cursor yields the empty list, the same as a null context.
        if (cursor == null) {
            return downloads;
        }
        int colIndexUrl = cursor.getColumnIndex("url");
        int colIndexPath = cursor.getColumnIndex("_data");
        int colIndexStatus = cursor.getColumnIndex("status");
        int colIndexPercent = cursor.getColumnIndex("percent");
        int colIndexCategory = cursor.getColumnIndex("category");
        int colIndexTitle = cursor.getColumnIndex("title");
        int colIndexType = cursor.getColumnIndex("ext1"); // ext1 存放主题名
        int colType = cursor.getColumnIndex("type");
        int colId = cursor.getColumnIndex("_id");
        while (cursor.moveToNext()) {
            final POThemeSingle item = new POThemeSingle();
            item.downloadId = cursor.getLong(colId);
            item.themeName = cursor.getString(colIndexType);
            item.downloadPath = cursor.getString(colIndexPath);
            item.themeTitle = cursor.getString(colIndexTitle);
            item.downloadUrl = cursor.getString(colIndexUrl);
            item.downloadStatus = cursor.getInt(colIndexStatus);
            item.downloadPercent = cursor.getInt(colIndexPercent);
            item.downloadCategory = cursor.getString(colIndexCategory);
            // The theme folder is the zip's path without ".zip".
            File zip = new File(item.downloadPath);
            // For "/x/Downloads/rain.zip" this gives "/x/Downloads/rain"; replace removes every
            // ".zip" in the name, not just a trailing one.
            item.themeFolder = new File(zip.getParent(), zip.getName().replace(".zip", "")).getPath();
            item.themeType = cursor.getInt(colType);
            // Types 98 and 4 default to ".mp4"; other types keep the item's default until the JSON
            // below sets one.
            if (item.themeType == 98 || item.themeType == 4) {
                item.fileExt = ".mp4";
            }
            // If "<themeName>.json" exists in the unpack folder, its "ext" value overrides
            // fileExt; a missing key keeps the current value, and a read or parse error is only
            // logged.
            File info = new File(item.themeFolder, item.themeName + ".json");
            if (info.exists()) {
                try {
                    JSONObject jo = new JSONObject(FileUtils.readText(info));
                    item.fileExt = jo.optString("ext", item.fileExt);
                } catch (Exception e) {
                    DownloadLogger.debugException(e);
                }
            }
            downloads.add(item);
        }
        cursor.close();
        return downloads;
    }
	
	/**
	 * 新增下载
	 */
	public static void enqueue(POThemeSingle theme, DownloadHost host, File mainDir, HashMap groups,
			DownloadListener l, int requestType) {
		// 检查本地
		if (host == null || theme == null || mainDir == null || theme.isDownloaded()) {
			// Themes that are already downloaded and calls with missing arguments are ignored
			// without notifying the listener.
			return;
		}
		// 检查地址
		if (host == null || theme == null || mainDir == null) {
		} else {
			DownloaderService service = host.getService();
			// Without a service nothing is queued and the listener is not called.
			if (service == null) {
				// 没有可用的下载服务
			} else {
				File tmpDir = new File(mainDir, "Downloads");
				if (!tmpDir.exists()) {
					tmpDir.mkdirs();
				}
				// Types 3, 5, 98 and 99 get their own subfolder; any other type is saved directly
				// in Downloads.
				switch (theme.themeType) {
				case 3:
					tmpDir = new File(tmpDir, "MusicDownloads");
					break;
				case 5:
					tmpDir = new File(tmpDir, "MusicVideoDownloads");
					break;
				case 98:
					tmpDir = new File(tmpDir, "WatermarkRecommendDownloads");
					break;
				case 99:
					tmpDir = new File(tmpDir, "MusicVideoRecommendDownloads");
					break;
				}
				if (!tmpDir.exists()) {
					tmpDir.mkdirs();
				}
				String name = theme.themeName + ".zip";
				String savePath = FileUtils.join(new String[] { tmpDir.getPath(), name });
				// Both the zip and the folder it unpacks to must resolve inside tmpDir, so a
				// themeName that climbs out with ".." is refused without notice.
				if (!isInside(tmpDir, savePath)
						|| !isInside(tmpDir, FileUtils.join(new String[] { tmpDir.getPath(), theme.themeName }))) {
					return;
				}
				ContentValues cv = new ContentValues();
				cv.put("url", theme.downloadUrl);
				cv.put("_data", savePath);
				cv.put("_directory", tmpDir.getPath());
				cv.put("title", theme.themeTitle);
				cv.put("category", theme.category);
				cv.put("type", requestType);
				cv.put("ext1", theme.themeName);
				// Any old file at savePath is removed before queuing, so the download starts from
				// an empty file.
				FileUtils.delete(savePath);
				// The theme is registered under its URL before insertion, so it stays in groups
				// even when both insert attempts below fail.
				groups.put(theme.downloadUrl, theme);
				if (!service.insertDownload(theme.downloadUrl, name, tmpDir.getPath(), cv)) { // 添加到下载
					service.removeDownloads(new String[] { theme.downloadUrl }); // 移除该地址已有的下载
					if (!service.insertDownload(theme.downloadUrl, name, tmpDir.getPath(), cv)) { // 重试
						return; // 失败即返回
					}
				}
				// These fields, including status 4, are set only after the service has accepted
				// the row.
				theme.themeFolder = FileUtils.join(new String[] { tmpDir.getPath(), theme.themeName });
				theme.downloadPath = savePath;
				theme.localPath = savePath; // ThemeDownloadReceiver 下载完成后按 localPath 解压
				theme.downloadStatus = 4;
				if (l != null) {
					l.onDownloadAdded();
				}
			}
		}
	}

	/**
	 * Appending the separator makes "/d/Downloads2/x" fail for dir "/d/Downloads"; the directory
	 * itself also fails, and a canonicalization error counts as outside.
	 */
	private static boolean isInside(File dir, String path) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
