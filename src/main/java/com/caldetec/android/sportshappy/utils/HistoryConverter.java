/*
 * Turns search-history rows into new Object-valued maps, keeping their order, for list-row
 * builders.
 */
package com.caldetec.android.sportshappy.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索记录转为列表行数据（ListItemBuilder 的行为 Map<String, Object>）
 */
public class HistoryConverter {

    public static List<Map<String, Object>> convert(List<Map<String, String>> history) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> item : history) {
            // The copy constructor means edits to the returned rows leave the input maps
            // untouched; an empty history gives an empty list.
            list.add(new HashMap<String, Object>(item));
        }
        return list;
    }
}
