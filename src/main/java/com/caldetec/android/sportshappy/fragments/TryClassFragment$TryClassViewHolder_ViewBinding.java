/*
 * Binds the five text views of one try-class list row into a TryClassViewHolder, and clears them
 * on unbind. The constructor looks up each view by id in the row view, failing with the quoted
 * field name if the view is missing or has the wrong type. unbind sets the fields and the stored
 * target to null, so calling it a second time throws IllegalStateException.
 */
package com.caldetec.android.sportshappy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.R;

public class TryClassFragment$TryClassViewHolder_ViewBinding implements Unbinder {
  private TryClassFragment.TryClassViewHolder target;

  @UiThread
  public TryClassFragment$TryClassViewHolder_ViewBinding(TryClassFragment.TryClassViewHolder target, View source) {
    this.target = target;

    // Each lookup uses the same id as the matching @BindView field in TryClassViewHolder; if the
    // two differ, binding the row fails.
    target.statusView = Utils.findRequiredViewAsType(source, R.id.item_client_info_tryclass_statusView, "field 'statusView'", TextView.class);
    target.classView = Utils.findRequiredViewAsType(source, R.id.item_client_info_tryclass_classView, "field 'classView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.item_client_info_tryclass_timeView, "field 'timeView'", TextView.class);
    target.commentView = Utils.findRequiredViewAsType(source, R.id.item_client_info_tryclass_commentView, "field 'commentView'", TextView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.item_client_info_tryclass_cancelBtn, "field 'cancelBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TryClassFragment.TryClassViewHolder target = this.target;
    // A null target can only mean unbind already ran, and this is reported as an error rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.statusView = null;
    target.classView = null;
    target.timeView = null;
    target.commentView = null;
    target.cancelBtn = null;

    this.target = null;
  }
}
