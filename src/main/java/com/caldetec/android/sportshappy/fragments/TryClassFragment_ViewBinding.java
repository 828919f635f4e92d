/*
 * Fills TryClassFragment's refresh layout, recycler view and add button from its inflated layout,
 * and clears them on unbind. Each lookup fails with the quoted field name if the id is missing or
 * the view has another type. After unbind the stored target is null, so a second call throws
 * IllegalStateException.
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

public class TryClassFragment_ViewBinding implements Unbinder {
  private TryClassFragment target;

  @UiThread
  public TryClassFragment_ViewBinding(TryClassFragment target, View source) {
    this.target = target;

    // The class passed to each lookup must match the field's declared type, for example
    // XSwipeRefreshLayout for refreshLayout, or binding fails.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.client_details_tryclass_refreshlayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.client_details_tryclass_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.client_details_tryclass_add, "field 'addBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TryClassFragment target = this.target;
    // A null target means the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.refreshLayout = null;
    target.recyclerView = null;
    target.addBtn = null;

    this.target = null;
  }
}
