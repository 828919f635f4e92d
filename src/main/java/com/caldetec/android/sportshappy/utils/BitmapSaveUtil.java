package com.caldetec.android.sportshappy.utils;

import android.view.View;

import java.io.File;

public class BitmapSaveUtil {

    /** 把 View 的绘制缓存（调用前已 buildDrawingCache）存为 JPEG 文件 */
    public static void saveView(View view, String path) {
        // No cache is built here; without one, getDrawingCache can return null.
        BitmapUtils2.saveBitmapToFile(new File(path), view.getDrawingCache());
    }
}
