/*
 * A SwipeRefreshLayout in the app's primary colour that lets a pull start only when one of its
 * registered swipeable children is visible and already at its top. It keeps its own reference to
 * the refresh listener so startRefresh and XRecyclerView can show the indicator and call the
 * listener directly. XRecyclerView registers itself as the swipeable child through
 * setSwipeableChildren.
 */
package com.caldetec.android.sportshappy.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.caldetec.android.sportshappy.R;

public class XSwipeRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener refreshListener;
    private View[] swipeableChildren;

    public XSwipeRefreshLayout(Context context) {
        super(context);
        initColors();
    }

    public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void initColors() {
        setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Null until setOnRefreshListener is called.
     */
    public OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        refreshListener = listener;
    }

    /**
     * Does nothing while refreshing; otherwise posts the start so it runs after layout, and calls
     * the listener because setRefreshing does not.
     */
    public void startRefresh() {
        if (isRefreshing()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                getOnRefreshListener().onRefresh();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Children are looked up by id once, when this is called; an id not found leaves a null entry
     * that canChildScrollUp skips. The assert runs only when assertions are enabled.
     */
    public void setSwipeableChildren(int... swipeableChildrenIds) {
        assert swipeableChildrenIds != null;
        swipeableChildren = new View[swipeableChildrenIds.length];
        for (int i = 0; i < swipeableChildrenIds.length; i++) {
            swipeableChildren[i] = findViewById(swipeableChildrenIds[i]);
        }
    }

    /**
     * Returning true blocks the gesture, so with no registered children, or none visible and at
     * its top, the pull never starts.
     */
    @Override
    public boolean canChildScrollUp() {
        // Any visible swipeable child that is already at its top lets the pull-to-refresh start
        if (swipeableChildren != null && swipeableChildren.length > 0) {
            for (View child : swipeableChildren) {
                if (child != null && child.isShown() && !canViewScrollUp(child)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * From API 14 a direction of -1 asks whether the view can scroll toward its top. Older list
     * views count as scrolled when the first visible item is past 0 or the first child sits above
     * the top padding, and an empty list counts as at the top; other views use their scroll
     * offset.
     */
    private static boolean canViewScrollUp(View view) {
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(view, -1);
        }
        if (view instanceof AbsListView) {
            AbsListView absListView = (AbsListView) view;
            return absListView.getChildCount() > 0 &&
                    (absListView.getFirstVisiblePosition() > 0 ||
                            absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
            return view.getScrollY() > 0;
        }
    }
}
