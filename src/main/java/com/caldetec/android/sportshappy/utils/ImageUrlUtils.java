/*
 * Appends fixed processing query strings to stored URLs; for example, a.jpg becomes
 * a.jpg?imageView2/2/w/800.
 */
package com.caldetec.android.sportshappy.utils;

/**
 * 七牛存储的图片、视频地址加上处理参数
 */
public class ImageUrlUtils {

    // 宽度缩到 800 像素的缩略图
    public static String thumbnailUrl(String url) {
        return url + "?imageView2/2/w/800";
    }

    // 视频第 1 秒的截图
    public static String videoFrameUrl(String url) {
        return url + "?vframe/jpg/offset/1";
    }
}
