/*
 * WheelView.setCurrentItem fires this synchronously, with the old and new index, after each real
 * change.
 */
package com.caldetec.android.sportshappy.ui.WheelView;

/**
 * 滚轮当前项变化时回调
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
