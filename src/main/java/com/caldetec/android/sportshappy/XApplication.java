/*
 * Sets up the shared image loader with its default configuration when the process starts, and
 * keeps a process-wide list of activities that callers add and remove.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：初始化图片加载，记录打开的 Activity（BaseActivity 创建时加入、销毁时移除）
 */
public class XApplication extends Application {

    /**
     * Static, so every activity left in it stays referenced until it is removed.
     */
    private static final List<Activity> activities = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
