/*
 * Caches a row's child views by id, so findViewById runs once per id for a reused row view.
 */
package com.caldetec.android.sportshappy.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子 View 缓存，由 ViewHolderFactory.getHolder 取得
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public View findView(View root, int id) {
        View view = views.get(id);
        // A lookup that returned null is tried again on each call.
        if (view == null) {
            view = root.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
