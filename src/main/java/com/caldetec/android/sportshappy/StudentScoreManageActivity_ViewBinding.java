/*
 * Wires the score management screen's two buttons, list and refresh layout into the activity's
 * fields. The one-argument constructor searches the window's decor view, so it only finds the
 * views after setContentView has run. unbind nulls all four fields and refuses a second call.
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

public class StudentScoreManageActivity_ViewBinding implements Unbinder {
  private StudentScoreManageActivity target;

  @UiThread
  public StudentScoreManageActivity_ViewBinding(StudentScoreManageActivity target) {
    // The decor view holds the whole window, so every id in the content layout can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StudentScoreManageActivity_ViewBinding(StudentScoreManageActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the
    // message names the field.
    target.rankBtn = Utils.findRequiredViewAsType(source, R.id.score_manage_rankView, "field 'rankBtn'", Button.class);
    target.historyBtn = Utils.findRequiredViewAsType(source, R.id.score_manage_history, "field 'historyBtn'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.score_manage_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.score_manage_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentScoreManageActivity target = this.target;
    // Guards against a double unbind, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankBtn = null;
    target.historyBtn = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
