/*
 * Builds API request parameters from paired key and value arrays. When the caller gives no project
 * key, it adds one with the value from ConfigHelper, then hands everything to
 * ApiRequestParams.build.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

import app.util2.ApiRequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RequestParamsBuilder {
    /**
     * Holds the project name after the first lookup for the life of the process, so later calls
     * skip the config read.
     */
    private static String cachedChannel = null;

    /**
     * @param context    上下文，用于获取项目名
     * @param key        请求url关键字
     * @param keyArray   参数名
     * @param valueArray 参数值
     */
    public static Map<String, Object> buildRequestParams(Context context, String key, String[] keyArray, String[] valueArray) {
        List<String> keyList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();

        // Copied into new lists so the caller's arrays stay unchanged. Keys pair with values by
        // index, so both arrays need the same length.
        keyList.addAll(Arrays.asList(keyArray));
        valueList.addAll(Arrays.asList(valueArray));

        // A project key passed by the caller keeps its own value.
        if (!keyList.contains("project")) {
            keyList.add("project");
            if (cachedChannel == null) {
                cachedChannel = ConfigHelper.getProjectName(context);
            }
            valueList.add(cachedChannel);
        }

        String[] newKeyArray = new String[keyList.size()];
        String[] newValueArray = new String[valueList.size()];

        keyList.toArray(newKeyArray);
        valueList.toArray(newValueArray);

        return ApiRequestParams.build(key, newKeyArray, newValueArray);
    }
}
