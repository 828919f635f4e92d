/*
 * Null-tolerant accessors over org.json. Each getter accepts a null object or array and returns
 * null, or an empty array for getArray, so calls chain from parse through getObject to getString
 * without checks.
 */
package app.util2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的 json：{"msg":{"code":1,"text":"..."},"data":...}，code 为 1 表示成功
 */
public class JsonUtils {

    /**
     * 字符串转 JSONObject，不是 json 时返回 null
     */
    public static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Text that parses as a JSON array also throws here, since it is not an object.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * msg.code（字符串），没有时为 null
     */
    public static String getCode(JSONObject json) {
        // A numeric code 1 comes back as the string "1" because optString converts numbers.
        return getString(getObject(json, "msg"), "code");
    }

    /**
     * msg.text
     */
    public static String getMessage(JSONObject json) {
        return getString(getObject(json, "msg"), "text");
    }

    /**
     * msg.code 转为数字；没有或不是数字时为 0，按失败处理
     */
    public static int parseCode(String code) {
        try {
            // parseInt also throws NumberFormatException for null, so a missing code maps to 0;
            // "-1" gives -1.
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 原始返回内容的 msg.code 是否为 1
     */
    public static boolean isSuccess(String response) {
        // Null or non-JSON input passes through parse and getCode as null, giving false.
        return "1".equals(getCode(parse(response)));
    }

    public static JSONObject getData(JSONObject json) {
        return getObject(json, "data");
    }

    public static JSONArray getDataArray(JSONObject json) {
        return getArray(json, "data");
    }

    /**
     * data 数组的第一项
     */
    public static JSONObject getFirstItem(JSONObject json) {
        // An empty or missing data array gives null, since optJSONObject(0) finds nothing.
        return getObject(getDataArray(json), 0);
    }

    /**
     * 没有该数组时返回空数组
     */
    public static JSONArray getArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        // A missing key, a null json or a non-array value gives a new empty array, so loops over
        // length() run zero times.
        return array != null ? array : new JSONArray();
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONObject getObject(JSONArray array, int i) {
        return array == null ? null : array.optJSONObject(i);
    }

    /**
     * 没有该字段或为 null 时返回 null
     */
    public static String getString(JSONObject json, String key) {
        // isNull is true both for an absent key and for a JSON null; other values go through
        // optString, so 15 becomes "15".
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static String getStringAt(JSONArray array, int i) {
        return array == null || array.isNull(i) ? null : array.optString(i);
    }

    /**
     * 数组第 i 项的 key 字段
     */
    public static String getStringAt(JSONArray array, String key, int i) {
        return getString(getObject(array, i), key);
    }

    /**
     * 按 keys 的顺序取出各字段的值
     */
    public static String[] getValues(JSONObject json, String[] keys) {
        // The result has one slot per key, in the same order; every slot is null when json is
        // null.
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = getString(json, keys[i]);
        }
        return values;
    }

    /**
     * 按 keys 的顺序取出数组第 i 项各字段的值
     */
    public static String[] getValues(JSONArray array, String[] keys, int i) {
        return getValues(getObject(array, i), keys);
    }
}
