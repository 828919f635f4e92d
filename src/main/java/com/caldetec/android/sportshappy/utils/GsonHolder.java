/*
 * Creates one shared Gson on first request and returns that same instance afterward.
 */
package com.caldetec.android.sportshappy.utils;

import com.google.gson.Gson;

public class GsonHolder {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }
}
