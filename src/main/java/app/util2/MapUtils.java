/*
 * Builds HashMaps from parallel key and value arrays.
 */
package app.util2;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {

    /**
     * keys[i] 对应 values[i]；返回的 HashMap 可修改，也可序列化
     */
    public static Map<String, Object> toMap(String[] keys, Object... values) {
        Map<String, Object> map = new HashMap<>();
        // The loop runs over keys, so values must be at least as long; extra values are ignored
        // and a repeated key keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static Map<String, String> toStringMap(String[] keys, String[] values) {
        Map<String, String> map = new HashMap<>();
        // Same pairing rules as toMap, for string values.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
