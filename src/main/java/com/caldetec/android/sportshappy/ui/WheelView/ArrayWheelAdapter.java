/*
 * Gives WheelView its row count and row text from a fixed array.
 */
package com.caldetec.android.sportshappy.ui.WheelView;

import android.content.Context;

/**
 * 以数组为数据的滚轮适配器，每项显示 toString()
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * There is no range check here, since WheelView.onDraw bounds indices before calling; a null
     * element throws NullPointerException.
     */
    public String getItemText(int index) {
        return items[index].toString();
    }
}
