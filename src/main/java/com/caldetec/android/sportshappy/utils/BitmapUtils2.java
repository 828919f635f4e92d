/*
 * Shrinks image files and turns bitmaps into Base64 text, keeping no state between calls. The
 * three size-reducing methods read the source file, decode a bitmap, write it as JPEG to a second
 * file and return that bitmap. compressImage and the two scaling methods first read only the image
 * bounds and pick a decoder sample size from them. compressImageToSize keeps full size and lowers
 * JPEG quality instead. saveBitmapToFile is the shared writer for both scaling methods.
 */
package com.caldetec.android.sportshappy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能描述：用于压缩图片、图片转base64格式<br>
 * 警告：请不要修改改类中的任何方法代码！！<br>
 */

public class BitmapUtils2 {

    /**
     *
     * @param f  原图文件
     * @param f2 目标图文件
     * @throws IOException
     */

    public static Bitmap compressImage(File f, File f2) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight, so no pixel
        // memory is used before the scale is known.
        o.inJustDecodeBounds = true;
        FileInputStream is;
        Bitmap bitmap = null;
        is = new FileInputStream(f.getAbsolutePath());
        BitmapFactory.decodeStream(is, null, o);
        is.close();
        int scale = 1;

        // Halves both sides together while each half stays at least 100 pixels, doubling scale
        // each time. For 1600x1200: 800x600 gives 2, 400x300 gives 4, 200x150 gives 8, and 100x75
        // would fall below 100, so the bitmap decodes at 200x150. A width of 100 or less, or a
        // height under 200, keeps scale at 1.
        if (o.outWidth > 100) {
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            while (true) {
                if (width_tmp / 2 < 100
                        || height_tmp / 2 < 100) {
                    break;
                }
                width_tmp /= 2;

                height_tmp /= 2;
                scale *= 2;
            }
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        is = new FileInputStream(f.getAbsolutePath());
        bitmap = BitmapFactory.decodeStream(is, null, o2);
        is.close();
        FileOutputStream os = new FileOutputStream(
                f2);
        if (bitmap.compress(Bitmap.CompressFormat.JPEG,
                100, os)) {
            os.flush();
            os.close();
        }
        return bitmap;
    }

    /**质量压缩
     *
     * @param oldf  原图文件
     * @param newf  目标图文件
     */
    public static Bitmap compressImageToSize(File oldf, File newf) {
        // Lowers the JPEG quality by 10 per pass until the output is at most 70 KB or quality 0 has been tried. Because of
        // integer division, up to 70*1024+1023 bytes still passes. The first two passes both use
        // quality 100.
        int quality = 100; // 压缩质量，从100开始
        // Decodes at full resolution; only the JPEG quality is lowered below, never the pixel
        // size.
        Bitmap bitmap = BitmapFactory.decodeFile(oldf.getAbsolutePath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 70 && quality >= 0) { // 循环判断如果压缩后图片是否大于70kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;// 每次都减少10
        }
        // 把压缩后的数据存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decoding the compressed bytes gives a bitmap that carries the JPEG loss; the file gets
        // the compressed bytes as they are.
        Bitmap retBm = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        // 设置新文件的压缩
        try {
            // A write failure is only printed and the decoded bitmap is still returned, so the
            // result does not show whether newf was written.
            FileOutputStream os = new FileOutputStream(newf);
            os.write(baos.toByteArray());
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retBm;
    }

    /**
     * 尺寸压缩
     *
     * @param oldf  原图文件
     * @param newf  目标图文件
     */
    public static Bitmap scaleImageFile(File oldf, File newf) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldf.getAbsolutePath(), opts);
        // Cleared again so the second decodeFile call with the same options returns pixels instead
        // of only bounds.
        opts.inJustDecodeBounds = false;
        final float screenWidth = 768f, screenHeight = 1024f;
        int sida = opts.outWidth, sidb = opts.outHeight;
        int be = 1;
        // The sample size is the truncated ratio of the longer side to 768 for landscape or 1024
        // for portrait. 3000x2000 gives 3000/768 = 3.9, so 3; 1500x2400 gives 2400/1024 = 2.3, so
        // 2. Square images match neither branch and decode at full size.
        if (sida > sidb && sida > screenWidth) {
            be = (int) (opts.outWidth / screenWidth);
        } else if (sida < sidb && sidb > screenHeight) {
            be = (int) (opts.outHeight / screenHeight);
        }
        if (be > 0) {
            opts.inSampleSize = be;
        } else {
            opts.inSampleSize = 1;
        }
        Bitmap bitmap2 = BitmapFactory.decodeFile(oldf.getAbsolutePath(), opts);
        saveBitmapToFile(newf, bitmap2);
        return bitmap2;
    }


    /**按照比例压缩，不变形
     *
     * @param oldf
     * @param newf
     * @param screenWidth
     * @param screenHeight
     */
    public static Bitmap scaleImageFileToBounds(File oldf, File newf,
                                                int screenWidth, int screenHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldf.getAbsolutePath(), opts);
        opts.inJustDecodeBounds = false;
        int width_tmp = opts.outWidth, height_tmp = opts.outHeight;

        int be = 1;
        if (width_tmp > height_tmp && width_tmp > screenWidth) {
            // Same rule as scaleImageFile but with caller bounds. The float cast keeps the
            // fraction until truncation: 1920 against a bound of 1280 gives 1.5, then 1. One
            // sample size for both sides keeps the aspect ratio.
            be = (int) (opts.outWidth / (float)screenWidth);
        } else if (width_tmp < height_tmp && height_tmp > screenHeight) {
            be = (int) (opts.outHeight / (float)screenHeight);
        }
        if (be > 0) {
            opts.inSampleSize = be;
        } else {
            opts.inSampleSize = 1;
        }
        Bitmap bitmap2 = BitmapFactory.decodeFile(oldf.getAbsolutePath(), opts);
        saveBitmapToFile(newf, bitmap2);
        return bitmap2;
    }

    // 视频缩略图，kind 为 MediaStore.Video.Thumbnails.MINI_KIND / MICRO_KIND
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
        // Takes the platform thumbnail of the chosen kind first, then extractThumbnail fits it to
        // width by height with a centered crop.
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, kind), width, height);
    }

    public static void saveBitmapToFile(File file, Bitmap bm) {
        try {
            FileOutputStream os = new FileOutputStream(file);
            // Always writes JPEG at quality 100 whatever the file name says; any exception is
            // printed and swallowed.
            if (bm.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                os.flush();
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 从文件生成base64
    public static String encodeFileToBase64(File f) {
        // The result is a re-encoded JPEG at quality 100, not the file's original bytes, and it is
        // null when the file can't be decoded.
        return encodeBitmapToBase64(BitmapFactory.decodeFile(f
                .getAbsolutePath()));
    }
    // 把图片转成base64String格式
    public static String encodeBitmapToBase64(Bitmap bmp) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bmp != null) {
                baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT flags wrap the Base64 text with line breaks.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
