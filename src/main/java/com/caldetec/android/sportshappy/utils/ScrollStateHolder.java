/*
 * Remembers whether the list entered a fling; the next idle state clears that flag and calls
 * invalidateViews so rows are drawn again. Touch-scroll states leave the flag alone, so a fling,
 * then touch, then idle still ends in exactly one refresh.
 */
package com.caldetec.android.sportshappy.utils;

import android.widget.AbsListView;

/**
 * 列表快速滑动时不加载图片；停下后刷新可见行，补上图片
 */
public class ScrollStateHolder implements AbsListView.OnScrollListener {
    private boolean needRefresh;

    public static ScrollStateHolder newInstance() {
        return new ScrollStateHolder();
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            needRefresh = true;
        } else if (needRefresh && scrollState == SCROLL_STATE_IDLE) {
            needRefresh = false;
            view.invalidateViews();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
