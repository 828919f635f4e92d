/*
 * Helpers on java.io.File for reading a whole file as text, checking existence, deleting files or
 * folder trees and joining path segments.
 */
package app.util2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 读出整个文件的文本（平台默认编码）
     */
    public static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies 4096-byte chunks until read returns -1, so the whole file ends up in memory.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString();
        } finally {
            in.close();
        }
    }

    public static boolean exists(String path) {
        // A null or empty path counts as missing instead of reaching the File constructor.
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * 删除文件（不存在时什么也不做）
     */
    public static boolean delete(String path) {
        // File.delete returns false when nothing was there, so a missing file gives false.
        return path != null && new File(path).delete();
    }

    /**
     * 删除目录及其中的一切
     */
    public static void deleteDir(File dir) {
        // listFiles returns null for a plain file, which ends the recursion; children are removed
        // first because a folder must be empty before delete succeeds.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        dir.delete();
    }

    /**
     * 用路径分隔符连接各段
     */
    public static String join(String... parts) {
        // parts needs at least one element; join("a", "b", "c") gives a/b/c with Android's '/'
        // separator.
        File f = new File(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            f = new File(f, parts[i]);
        }
        return f.getPath();
    }
}
