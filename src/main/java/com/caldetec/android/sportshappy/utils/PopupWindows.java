/*
 * Sets a PopupWindow's content and size, makes it focusable and makes outside touches close it;
 * createPopupWindow also closes it when a given view inside the content is clicked.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupWindows {

    /** 设置内容和大小；可获得焦点，点击外部关闭 */
    public static void setupPopupWindow(PopupWindow popupWindow, View contentView, int width, int height) {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, here fully transparent (color 0), is what lets outside touches
        // and the back key dismiss the window on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /** 创建弹出窗口（不显示），点击内容中的 rootViewId（半透明背景）时关闭 */
    public static PopupWindow createPopupWindow(Activity activity, View contentView, int width, int height, int rootViewId) {
        final PopupWindow popupWindow = new PopupWindow(activity);
        setupPopupWindow(popupWindow, contentView, width, height);
        // rootViewId must exist inside contentView; otherwise findViewById returns null and this
        // line throws.
        contentView.findViewById(rootViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }
}
