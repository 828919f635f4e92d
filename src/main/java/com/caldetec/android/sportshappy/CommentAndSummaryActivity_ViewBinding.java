/*
 * Looks up the activity's recycler view and swipe-refresh layout in a root view and stores them in
 * the activity's fields. Calling unbind clears those fields, and it can only be called once per
 * binding.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class CommentAndSummaryActivity_ViewBinding implements Unbinder {
  private CommentAndSummaryActivity target;

  @UiThread
  public CommentAndSummaryActivity_ViewBinding(CommentAndSummaryActivity target) {
    // With no root given, the activity window's decor view is searched, so the layout must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentAndSummaryActivity_ViewBinding(CommentAndSummaryActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.comment_and_summary_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.comment_and_summary_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentAndSummaryActivity target = this.target;
    // A null target means this binding was already unbound, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
