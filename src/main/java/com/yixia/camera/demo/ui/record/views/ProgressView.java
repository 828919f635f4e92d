/*
 * Draws a horizontal bar for the recorded parts of a MediaObject. Each part takes a width in
 * proportion to its duration, scaled against maxDuration, or against the total duration once that
 * is larger. Thin split lines separate the parts, a marker sits at 3000 units while the total is
 * below that, and a cursor blinks at the end of the drawn parts. While the view is attached, a
 * Handler loop redraws the view and toggles the cursor every 300 ms. That loop is also what shows
 * new data, because setData and setMaxDuration do not invalidate the view.
 */
package com.yixia.camera.demo.ui.record.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.util2.DensityUtils;

import com.caldetec.android.sportshappy.R;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.model.MediaObject.MediaPart;

import java.util.Iterator;

public class ProgressView extends View {

  private static final int MSG_BLINK = 0;

  private static final int MSG_ANIMATE = 1;

  private Paint paintProgress;

  private Paint paintCursor;

  private Paint paintSplit;

  private Paint paintDelete;

  private Paint paintThree;

  private Paint paintOverflow;

  private MediaObject mediaObject;

  private int splitWidth;

  private int maxDuration;

  private boolean cursorVisible;

  private boolean animating;

  private boolean detached;

  /**
   * Both messages redraw the view. MSG_BLINK also flips the cursor and schedules itself again
   * after 300 ms until the view is detached. MSG_ANIMATE starts that loop after 50 ms, but only
   * while animating is true.
   */
  private Handler handler = new Handler() {
    @Override
    public void dispatchMessage(Message msg) {
      switch (msg.what) {
        case MSG_ANIMATE:
          invalidate();
          if (animating) {
            sendEmptyMessageDelayed(MSG_BLINK, 50);
          }
          break;

        case MSG_BLINK:
          invalidate();
          cursorVisible = !cursorVisible;
          if (!detached) {
            sendEmptyMessageDelayed(MSG_BLINK, 300);
          }
          break;
      }
      // Passes the message on to the default handling after the switch has run.
      super.dispatchMessage(msg);
    }
  };

  public ProgressView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaints();
  }

  public ProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public ProgressView(Context context) {
    super(context);
    initPaints();
  }

  private void initPaints() {
    paintProgress = new Paint();
    paintCursor = new Paint();
    paintSplit = new Paint();
    paintDelete = new Paint();
    paintThree = new Paint();
    paintOverflow = new Paint();

    // One dip converted to pixels: the width of the split lines and of the 3000 marker.
    splitWidth = DensityUtils.dip2px(getContext(), 1.0F);
    setBackgroundColor(getResources().getColor(R.color.camera_bg));
    paintProgress.setColor(getResources().getColor(R.color.title_background_color));
    paintProgress.setStyle(Paint.Style.FILL);
    paintCursor.setColor(getResources().getColor(R.color.white));
    paintCursor.setStyle(Paint.Style.FILL);
    paintSplit.setColor(getResources().getColor(R.color.camera_progress_split));
    paintSplit.setStyle(Paint.Style.FILL);
    paintDelete.setColor(getResources().getColor(R.color.camera_progress_delete));
    paintDelete.setStyle(Paint.Style.FILL);
    paintThree.setColor(getResources().getColor(R.color.camera_progress_three));
    paintThree.setStyle(Paint.Style.FILL);
    paintOverflow.setColor(getResources().getColor(R.color.camera_progress_overflow));
    paintOverflow.setStyle(Paint.Style.FILL);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    int left = 0;
    int total = 0;

    if (mediaObject != null && mediaObject.p() != null) {
      int duration = mediaObject.i();
      boolean overflow = duration > maxDuration;
      // scale against the recorded duration once it exceeds the maximum
      int max = overflow ? duration : maxDuration;
      for (Iterator<MediaPart> localIterator = mediaObject.p().iterator(); localIterator
          .hasNext(); ) {
        MediaPart localMediaPart = (MediaPart) localIterator.next();
        int mDuration = localMediaPart.d();
        // Example: with width 600, max 12000 and a part of 4000, the part is 200 px wide.
        int mWidth = (int) (1.0F * mDuration / max * width);

        // 如果出现删除状态
        if (localMediaPart.r) {
          canvas.drawRect(left, 0, left + mWidth, height, paintDelete);
          left += mWidth;
        } else {
          // The part is split at maxDuration. Example: maxDuration 10000, max 12000, total 8000,
          // part 4000, width 600. The first 100 px are drawn in the progress colour and the next
          // 100 px in the overflow colour. The two widths add up to the part's scaled width.
          if (overflow) {
            int useWidth = (int) ((maxDuration - total) * 1.0F / max * width);
            canvas.drawRect(left, 0, left + useWidth, height, paintProgress);

            left += useWidth;

            useWidth = (int) ((mDuration - (maxDuration - total)) * 1.0F / max * width);
            canvas.drawRect(left, 0, left + useWidth, height, paintOverflow);

            left += useWidth;
          } else {
            canvas.drawRect(left, 0, left + mWidth, height, paintProgress);
            left += mWidth;
          }
        }

        // The split line is drawn over the last splitWidth pixels of a part, and only when another
        // part follows.
        if (localIterator.hasNext()) {
          canvas.drawRect(left - splitWidth, 0, left, height, paintSplit);
        }

        total += mDuration;
      }
    }

    if (total < 3000) {
      // The marker is placed against maxDuration, not max. Example: maxDuration 10000 and width
      // 600 put it at x=180.
      int useWidth = (int) (3000.0F / maxDuration * width);
      canvas.drawRect(useWidth, 0, useWidth + splitWidth, height, paintThree);
    }

    if (cursorVisible) {
      // left is where the last part ends, or 0 with no data. The 8 px cursor is clamped so it
      // stays inside the view.
      if (left + 8 >= width) {
        left = width - 8;
      }

      canvas.drawRect((float) left, 0, left + 8, getMeasuredHeight(), paintCursor);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    detached = false;
    // Starts the blink loop, which also repaints the bar.
    handler.sendEmptyMessage(MSG_BLINK);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    detached = true;
    // Stops the pending blink. detached also stops any message already being handled from
    // scheduling another.
    handler.removeMessages(MSG_BLINK);
  }

  public void setData(MediaObject data) {
    this.mediaObject = data;
  }

  public void setMaxDuration(int duration) {
    this.maxDuration = duration;
  }

  /**
   * Only changes whether MSG_ANIMATE starts the blink loop.
   */
  public void startAnimating() {
    animating = true;
  }

  public void stopAnimating() {
    animating = false;
  }
}
