/*
 * Keeps one ViewHolder on each row view through its tag, so recycled convertViews reuse their
 * cached children.
 */
package com.caldetec.android.sportshappy.utils;

import android.view.View;

public class ViewHolderFactory {

    /** 取出行 View 的 tag 中保存的 ViewHolder，没有则新建并保存 */
    public static ViewHolder getHolder(View convertView) {
        // The tag must be unset or a ViewHolder; any other tag object makes this cast throw.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);
        }
        return holder;
    }
}
