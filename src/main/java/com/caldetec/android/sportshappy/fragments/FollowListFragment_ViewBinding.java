/*
 * Connects a FollowListFragment to its refresh layout, recycler view and add button. The
 * constructor looks each one up by id in the root view and assigns it to the fragment field, and
 * unbind clears those three fields. unbind works once per instance; a second call throws because
 * the stored target is already null.
 */
package com.caldetec.android.sportshappy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class FollowListFragment_ViewBinding implements Unbinder {
  private FollowListFragment target;

  @UiThread
  public FollowListFragment_ViewBinding(FollowListFragment target, View source) {
    this.target = target;

    // If the id is missing or the view has the wrong class, the call fails here and names the
    // field in its message.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.client_details_follow_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.client_details_follow_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.client_details_follow_add, "field 'addBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.addBtn = null;
  }
}
