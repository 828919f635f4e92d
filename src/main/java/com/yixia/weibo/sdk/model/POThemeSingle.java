/*
 * Mutable record of one theme: its URL, the zip path, the unpacked folder, the local file, and its
 * status and progress counters.
 */
package com.yixia.weibo.sdk.model;

import org.json.JSONObject;

/**
 * 一个主题（MV、音乐、水印）及其下载状态
 */
public class POThemeSingle {
    public long downloadId;
    /** 主题名，也是解压后的目录名 */
    public String themeName;
    public String themeTitle;
    public String downloadUrl;
    /** 下载到的 zip 文件 */
    public String downloadPath;
    /** 解压出的主题目录 */
    public String themeFolder;
    /** 解压后主题的文件（音乐为 mp3） */
    public String localPath;
    /** 0 完成、1 下载中、2/3 停止或失败、4 排队 */
    public int downloadStatus = -1;
    public int downloadPercent;
    public int downloadProgress;
    public String downloadCategory;
    public String category;
    public int themeType;
    public String fileExt;
    /** 主题目录里的描述（<主题名>.json） */
    public JSONObject theme;

    public boolean isDownloaded() {
        // Only status 0 counts; -1 and every other code read as not downloaded.
        return downloadStatus == 0;
    }

    public void setTheme(JSONObject theme) {
        this.theme = theme;
        if (theme != null) {
            // optString keeps the current fileExt when the JSON has no "ext" key; a null theme
            // leaves fileExt unchanged.
            fileExt = theme.optString("ext", fileExt);
        }
    }

    /** 下载失败或取消后回到未下载 */
    public void resetDownload() {
        // Status and counters return to their initial values, and localPath becomes empty rather
        // than null; downloadPath and themeFolder are kept.
        downloadStatus = -1;
        downloadProgress = 0;
        downloadPercent = 0;
        localPath = "";
    }
}
