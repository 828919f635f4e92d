/*
 * Looks up the five views of one goods row inside the given row view, casts each to its declared
 * widget type and stores it in the matching field of the holder; unbind later sets those fields
 * back to null so the holder no longer references the views.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ManagerScoreManageActivity$GoodViewHolder_ViewBinding implements Unbinder {
  private ManagerScoreManageActivity.GoodViewHolder target;

  @UiThread
  public ManagerScoreManageActivity$GoodViewHolder_ViewBinding(
      ManagerScoreManageActivity.GoodViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the row layout or the view
    // has another type, so a layout change that drops one of these ids fails at bind time.
    target.imgView = Utils.findRequiredViewAsType(source, R.id.item_good_imgView, "field 'imgView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.item_good_nameView, "field 'nameView'", TextView.class);
    target.scoreView = Utils.findRequiredViewAsType(source, R.id.item_good_scoreView, "field 'scoreView'", TextView.class);
    target.leftView = Utils.findRequiredViewAsType(source, R.id.item_good_leftView, "field 'leftView'", TextView.class);
    target.unfinishedView = Utils.findRequiredViewAsType(source, R.id.item_good_unfinishedView, "field 'unfinishedView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerScoreManageActivity.GoodViewHolder target = this.target;
    // The target is nulled on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgView = null;
    target.nameView = null;
    target.scoreView = null;
    target.leftView = null;
    target.unfinishedView = null;
  }
}
