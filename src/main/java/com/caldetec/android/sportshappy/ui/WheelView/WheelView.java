/*
 * Custom vertical picker that draws adapter text around a framed centre row and follows finger
 * drags. Touch moves add up to a pixel offset. Each whole row dragged shifts currentItem through
 * setCurrentItem, which notifies listeners, and on release the leftover offset snaps back or moves
 * one more row. All geometry comes from itemHeight, fixed at twice the 18sp text size, so
 * measuring, drawing and touch handling stay consistent.
 */
package com.caldetec.android.sportshappy.ui.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示 5 行，中间一行为当前项；上下拖动切换，松手后对齐到当前项
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    /**
     * Listeners are called in registration order; duplicates are kept, and each copy gets called.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Fixed at construction; for example, 18sp at density 3 gives a textSize of 54 px and rows 108
     * px high.
     */
    private final int itemHeight;
    // 拖动中未满一行的偏移
    private float scrollOffset;
    /**
     * Y position of the previous touch event, so each MOVE adds only its own delta to
     * scrollOffset.
     */
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = (int) (textSize * 2);
    }

    /** 换数据后回到第一项 */
    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // currentItem is assigned directly here, so listeners are not told about this reset to 0.
        currentItem = 0;
        scrollOffset = 0;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Out-of-range or unchanged indices are ignored silently, so the touch code can ask for a
        // step past either end with no effect.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred height is five rows (540 px with the example above); resolveSize lets an exact
        // or smaller limit from the parent take precedence.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // centerTop is the top of the middle row; the two lines drawn next frame that row.
        int centerTop = (getHeight() - itemHeight) / 2;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
        if (adapter == null) {
            return;
        }
        // Subtracting descent and ascent (ascent is negative) centres the glyphs vertically in the
        // row; scrollOffset then shifts every row along with the finger.
        float baseline = centerTop + (itemHeight - textPaint.descent() - textPaint.ascent()) / 2 + scrollOffset;
        // i runs from -3 to 3, one row beyond each visible edge, so rows that are partly dragged
        // into view are already drawn.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItemText(index), getWidth() / 2f, baseline + i * itemHeight, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 每拖过一行，当前项前后移一项（到头为止）
                int steps = (int) (scrollOffset / itemHeight);
                // The integer cast truncates toward zero. With 108 px rows, an offset of 250 gives
                // 2 steps, which moves two items earlier and leaves 34 px; an offset of -250 moves
                // two items later.
                if (steps != 0) {
                    // Dragging down (positive offset) goes to earlier items. The target is
                    // clamped, and the consumed rows are taken out of the offset even when
                    // clamping stops the move.
                    int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps));
                    scrollOffset -= steps * itemHeight;
                    setCurrentItem(target);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past half a row (over 54 px in the example) moves one more item in the
                // drag direction; otherwise the wheel springs back. Cancel is handled like
                // release.
                if (Math.abs(scrollOffset) > itemHeight / 2f) {
                    setCurrentItem(currentItem - (int) Math.signum(scrollOffset));
                }
                scrollOffset = 0;
                invalidate();
                break;
        }
        // Returns true for every event once an adapter is set, so this view receives the whole
        // gesture.
        return true;
    }
}
