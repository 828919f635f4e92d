/*
 * Checks external storage: whether it is mounted read-write, and how many bytes can be used there.
 */
package app.util2;

import android.os.Environment;

public class SdCardState {

    /**
     * SD 卡是否已挂载可用
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD 卡可用空间（字节）
     */
    public static long getSdcardFreeSpace() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
