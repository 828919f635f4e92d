package picker;

import java.util.ArrayList;

/**
 * Stand-in for the media chooser's settings (no registry serves the chooser): what the next
 * opening of com.learnncode.mediachooser.activity.HomeFragmentActivity lists and how many files
 * it lets the user check. The files checked in one opening stay checked in the next, until
 * reset() is called.
 */
public class ImagePicker {

    public static final int MEDIA_IMAGE = 0;
    public static final int MEDIA_VIDEO = 2;

    private static int mediaType = MEDIA_IMAGE;
    // 最多可选数（含已选的其他媒体）
    private static int maxCount = 9;
    // 调用方已选的其他媒体数
    private static int selectedCount = 0;
    private static final ArrayList<String> checkedPaths = new ArrayList<String>();

    public static void setMaxCount(int count) {
        maxCount = count;
    }

    public static void setSelectedCount(int count) {
        selectedCount = count;
    }

    public static void showImagesOnly() {
        mediaType = MEDIA_IMAGE;
    }

    public static void showVideosOnly() {
        mediaType = MEDIA_VIDEO;
    }

    public static int getMediaType() {
        return mediaType;
    }

    public static int getMaxCount() {
        return maxCount;
    }

    public static int getSelectedCount() {
        return selectedCount;
    }

    // 选择界面读写：上次勾选的文件
    public static ArrayList<String> getCheckedPaths() {
        return checkedPaths;
    }

    /**
     * 清空上次打开时勾选的文件
     */
    public static void reset() {
        checkedPaths.clear();
    }
}
