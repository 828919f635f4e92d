/*
 * Fills the activity's two buttons, its list view and its refresh layout from a view hierarchy,
 * and clears them again on unbind. Fields are assigned directly, so they have to stay non-private
 * in the activity.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class ManagerScoreManageActivity_ViewBinding implements Unbinder {
  private ManagerScoreManageActivity target;

  @UiThread
  public ManagerScoreManageActivity_ViewBinding(ManagerScoreManageActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout has to be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagerScoreManageActivity_ViewBinding(ManagerScoreManageActivity target, View source) {
    this.target = target;

    // Each lookup throws with the field name in its message if the id is missing or the view is of
    // another type.
    target.rankView = Utils.findRequiredViewAsType(source, R.id.score_manage_rankView, "field 'rankView'", Button.class);
    target.historyView = Utils.findRequiredViewAsType(source, R.id.score_manage_history, "field 'historyView'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.score_manage_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.score_manage_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerScoreManageActivity target = this.target;
    // The target is nulled right after this check, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankView = null;
    target.historyView = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
