/*
 * A ViewPager whose swipe paging can be switched off and which keeps a position-keyed cache of
 * page views behind soft references, so the garbage collector may reclaim them under memory
 * pressure. Both constructors keep three pages alive on each side of the current one.
 */
package com.caldetec.android.sportshappy.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import app.util2.Logger;

@SuppressLint("UseSparseArrays")
public class XViewPager extends ViewPager {
    private static final String TAG = "XViewPager";
    private boolean pagingEnabled = true;
    private Map<Integer, SoftReference<View>> pageCache = new HashMap<>();

    public XViewPager(Context context) {
        super(context);
        setOffscreenPageLimit(3);
        Logger.log(TAG, "setOffScrenPageLimit:3");
    }

    public XViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(3);
        Logger.log(TAG, "setOffScrenPageLimit:3");
    }

    /**
     * True only when the position has an entry and its referent has not been cleared.
     */
    public boolean hasCachedView(int item) {
        return pageCache.get(item) != null && pageCache.get(item).get() != null;
    }

    /**
     * Check hasCachedView first: this throws for a position never cached and returns null once the
     * page is reclaimed.
     */
    public View getCachedView(int item) {
        return pageCache.get(item).get();
    }

    public void cacheView(int position, View page) {
        pageCache.put(position, new SoftReference<>(page));
    }

    public void removeCachedPage(int position) {
        // Stores a reference to null, so hasCachedView returns false for this position.
        cacheView(position, null);
    }

    /**
     * With paging disabled it returns false without running the base logic, so swipes do not
     * change pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An exception from the base interception is caught and treated as not intercepting,
        // leaving the event to the child.
        try {
            return (pagingEnabled && super.onInterceptTouchEvent(ev));
        } catch (Exception e) {
            return false;
        }
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
