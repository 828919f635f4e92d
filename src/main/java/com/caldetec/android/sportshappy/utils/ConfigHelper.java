/*
 * Reads Config.xml from the app assets through XmlMapParser.parseXml and serves the entries found
 * under the resources element through typed getters. The parsed map sits behind a soft reference,
 * so the garbage collector may drop it under memory pressure. Each getter therefore calls
 * loadConfigIfNeeded first, which rebuilds the map from the asset once the reference is cleared.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

import app.util2.Logger;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Map;

public class ConfigHelper {
    private static final String TAG = "ConfigValueHandler";
    /*
     * 基于Map缓存，缓存Config.xml中resources节点的配置
     */
    private static SoftReference<Map<String, String>> cachedConfig;

    @SuppressWarnings("unchecked")
    private static void loadConfigIfNeeded(Context context) {
        if (cachedConfig == null || cachedConfig.get() == null) {
            Logger.log(TAG, "没有channel以及gameID的信息缓存，或者缓存已释放，重新构建缓存");
            Map<String, Object> config = null;
            try {
                config = XmlMapParser.parseXml(context.getAssets().open("Config.xml"));
                Logger.log(TAG, config.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Takes the map of leaf elements whose parent is named resources. An empty element
            // arrives as the text "null", not as a missing key.
            Map<String, String> stringMap = (Map<String, String>) config.get("resources");
            cachedConfig = new SoftReference<Map<String, String>>(stringMap);
        }
    }

    public static String getProjectName(Context c) {
        loadConfigIfNeeded(c);
        return cachedConfig.get().get("project").trim();
    }

    public static String getWxAppId(Context c) {
        loadConfigIfNeeded(c);
        return cachedConfig.get().get("wxAPPID").trim();
    }

    public static String getAboutUs(Context c) {
        loadConfigIfNeeded(c);
        String aboutUS = cachedConfig.get().get("aboutUS").toString();
        return aboutUS;
    }

    public static String[] getGuideImages(Context c) {
        loadConfigIfNeeded(c);
        // Only the whole value is trimmed, so "a.png, b.png" splits into "a.png" and " b.png".
        return cachedConfig.get().get("guideImgs").trim().split(",");
    }

    public static String[] getUserProfileImages(Context c) {
        loadConfigIfNeeded(c);
        return cachedConfig.get().get("userProfileImgs").trim().split(",");
    }

    public static boolean isDbEnabled(Context c) {
        loadConfigIfNeeded(c);
        boolean isDb = true;
        try {
            // A missing isDB key throws on trim and leaves the default true. Any value present
            // other than true, in any letter case, gives false.
            isDb = Boolean.parseBoolean(cachedConfig.get().get("isDB").trim());
        } catch (Exception e){

        }
        return isDb;
    }
}
