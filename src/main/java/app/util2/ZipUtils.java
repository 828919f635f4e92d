/*
 * Zips a list of files into one flat archive and extracts an archive into a directory, copying
 * through a 2048-byte buffer in both directions. compressFiles catches and prints any exception,
 * so its caller gets no failure signal. unzip propagates I/O failures and closes the ZipFile in a
 * finally block.
 */
package app.util2;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File files compressor UTILITY
 *
 */
public class ZipUtils {

    private static final int BUFFER_SIZE = 2048;
    private static final String TAG = "Compress";

    /**
     * 压缩多个文件
     * @param files 压缩的文件列表
     * @param zipFile 压缩到的文件
     */
    public static void compressFiles(String files[], String zipFile) {
        try {
            BufferedInputStream input = null;
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            byte data[] = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.length; i++) {
                Log.v(TAG, "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                input = new BufferedInputStream(fi,
                        BUFFER_SIZE);
                // Entry names keep only the part after the last slash, so a/x.txt and b/x.txt both
                // become x.txt. The second putNextEntry then throws a duplicate-entry
                // ZipException, and the catch ends the whole run.
                ZipEntry entry = new ZipEntry(files[i].substring(files[i]
                        .lastIndexOf("/") + 1));
                // putNextEntry closes the previous entry itself, so no closeEntry call is needed
                // between files.
                zos.putNextEntry(entry);
                int count;
                while ((count = input.read(data, 0, BUFFER_SIZE)) != -1) {
                    zos.write(data, 0, count);
                }
                input.close();
            }
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解压 zipFile 到目录 dir（不是 zip 文件时抛 ZipException）
     */
    public static void unzip(String zipFile, String dir) throws java.io.IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            byte data[] = new byte[BUFFER_SIZE];
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Canonical paths resolve ".." and symbolic links before the check. With dir
                // /data/out, entry ../x becomes /data/x and is rejected, which stops extraction
                // and leaves earlier entries on disk.
                String base = new File(dir).getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // Appending the separator stops a sibling such as /data/out2 from passing the
                // prefix test for /data/out.
                if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
                    throw new java.io.IOException("Entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created here because an archive need not list directory
                // entries before the files inside them.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                FileOutputStream fos = new FileOutputStream(out);
                int count;
                while ((count = in.read(data, 0, BUFFER_SIZE)) != -1) {
                    fos.write(data, 0, count);
                }
                fos.close();
                in.close();
            }
        } finally {
            zip.close();
        }
    }
}
