/*
 * Binds the four views of one ranking row (position text, image, name and score) to the holder's
 * fields by id. unbind clears them and may run only once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.SquareImageView;

public class StudentScoreRankActivity$XViewHolder_ViewBinding implements Unbinder {
  private StudentScoreRankActivity.XViewHolder target;

  @UiThread
  public StudentScoreRankActivity$XViewHolder_ViewBinding(StudentScoreRankActivity.XViewHolder target,
      View source) {
    this.target = target;

    target.positionView = Utils.findRequiredViewAsType(source, R.id.item_score_rank_position, "field 'positionView'", TextView.class);
    // The image is requested as a SquareImageView, so the row layout must use that class at this
    // id or the lookup throws.
    target.imgView = Utils.findRequiredViewAsType(source, R.id.item_score_rank_img, "field 'imgView'", SquareImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.item_score_rank_name, "field 'nameView'", TextView.class);
    target.scoreView = Utils.findRequiredViewAsType(source, R.id.item_score_rank_score, "field 'scoreView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentScoreRankActivity.XViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.positionView = null;
    target.imgView = null;
    target.nameView = null;
    target.scoreView = null;
  }
}
