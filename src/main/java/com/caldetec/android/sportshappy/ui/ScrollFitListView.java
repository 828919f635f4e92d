/*
 * A ListView that ignores the height limit from its parent and measures tall enough to show every
 * item.
 */
package com.caldetec.android.sportshappy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollFitListView extends ListView {
    public ScrollFitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollFitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFitListView(Context context) {
        super(context);
    }

    /**
     * MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
     * size that fits; with AT_MOST the list reports its full content height, and the incoming
     * height spec is discarded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the full content height so the list can sit inside a scrolling parent
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
