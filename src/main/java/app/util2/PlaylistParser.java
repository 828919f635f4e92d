/*
 * Derives download file names by hashing the url with MD5, so the same url always maps to the same
 * name.
 */
package app.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PlaylistParser {

    /**
     * 下载文件名：取 url 的 MD5
     */
    public static String toFileName(String url) {
        return md5(url);
    }

    /**
     * 文本（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff reads each byte as 0 to 255, so byte -1 prints as ff; every
                // byte gives exactly two digits, 32 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
