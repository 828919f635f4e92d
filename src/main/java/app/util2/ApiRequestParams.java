/*
 * Packs an address and form fields into the two-key map that HttpTask.execute later unpacks by the
 * keys url and params.
 */
package app.util2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次接口请求的参数：请求地址 url 和表单字段 params（交给 HttpTask.execute）
 */
public class ApiRequestParams {

    public static Map<String, Object> build(String url, String[] keys, String[] values) {
        // LinkedHashMap keeps the fields in keys order, so the encoded form lists them in that
        // order; values must be at least as long as keys.
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            fields.put(keys[i], values[i]);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("params", fields);
        return params;
    }
}
