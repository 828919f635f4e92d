/*
 * Binds the views of one row in the goods list of StudentScoreManageActivity to the holder's
 * fields by resource id, and clears them on unbind. The constructor looks up each view in the row
 * and casts it to its class. Unbind may run only once; after it, the holder's view fields are
 * null.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StudentScoreManageActivity$XViewHolder_ViewBinding implements Unbinder {
  private StudentScoreManageActivity.XViewHolder target;

  @UiThread
  public StudentScoreManageActivity$XViewHolder_ViewBinding(StudentScoreManageActivity.XViewHolder target,
      View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing from the row or the view
    // has another class, and the message names the field given here.
    target.imgView = Utils.findRequiredViewAsType(source, R.id.item_good_imgView, "field 'imgView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.item_good_nameView, "field 'nameView'", TextView.class);
    target.scoreView = Utils.findRequiredViewAsType(source, R.id.item_good_scoreView, "field 'scoreView'", TextView.class);
    target.exchangeNumView = Utils.findRequiredViewAsType(source, R.id.item_good_leftView, "field 'exchangeNumView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentScoreManageActivity.XViewHolder target = this.target;
    // target is nulled by the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgView = null;
    target.nameView = null;
    target.scoreView = null;
    target.exchangeNumView = null;
  }
}
