/*
 * Binds the activity's list view and swipe-refresh layout to its fields and clears them on unbind.
 * The one-argument constructor searches the window's decor view, so it works only after
 * setContentView. unbind nulls the stored target before the fields and throws on a second call.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class ScoreExchangeRecordActivity_ViewBinding implements Unbinder {
  private ScoreExchangeRecordActivity target;

  @UiThread
  public ScoreExchangeRecordActivity_ViewBinding(ScoreExchangeRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreExchangeRecordActivity_ViewBinding(ScoreExchangeRecordActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.score_exchange_record_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.score_exchange_record_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreExchangeRecordActivity target = this.target;
    // Clearing the stored target first is what makes a repeated unbind reach this check and fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
