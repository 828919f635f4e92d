/*
 * Maps each AppConstants folder name to a folder under the external storage root. Every lookup
 * goes through getDir, which calls mkdirs, so a folder missing on first use is created before its
 * path is returned.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SD 卡上的目录（见 AppConstants），不存在时创建
 */
public class StorageUtils {

    // 保存的图片：二维码、拍照、相册保存
    public static File getImageDir(Context context) {
        return getDir(AppConstants.savedImagesDir);
    }

    // 压缩后待上传的图片、视频缩略图
    public static File getCacheDir(Context context) {
        return getDir(AppConstants.imagesDir);
    }

    // 录制的小视频，每段一个子目录
    public static String getVideoPath(Context context) {
        return getDir(AppConstants.videosDir).getAbsolutePath();
    }

    private static File getDir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }
}
