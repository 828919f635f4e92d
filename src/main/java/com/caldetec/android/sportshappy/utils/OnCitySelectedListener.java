package com.caldetec.android.sportshappy.utils;

/**
 * 功能描述：选中城市监听<br>
 */
public interface  OnCitySelectedListener {
    /**
     * 监听城市被选中，可通过city参数获得当前城市名称
     * @param city 当前城市名称
     */
    void onCitySelected(String city);
}
