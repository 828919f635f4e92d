/*
 * Binds the eight header and list views of StudentScoreRankActivity to its fields. By default it
 * searches the window's decor view, so it works only after setContentView. unbind clears all eight
 * fields and throws if called a second time.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.SquareImageView;
import com.caldetec.android.sportshappy.ui.XRecyclerView;

public class StudentScoreRankActivity_ViewBinding implements Unbinder {
  private StudentScoreRankActivity target;

  @UiThread
  public StudentScoreRankActivity_ViewBinding(StudentScoreRankActivity target) {
    // The decor view spans the whole window, so every id in the activity's layout can be found
    // from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StudentScoreRankActivity_ViewBinding(StudentScoreRankActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another class, naming the field in
    // the message; a missing view therefore stops binding at that field.
    target.flowView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_flow, "field 'flowView'", TextView.class);
    target.scoreAllView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_all, "field 'scoreAllView'", TextView.class);
    target.avaliableView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_avaliable, "field 'avaliableView'", TextView.class);
    target.myPositionView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_myposition, "field 'myPositionView'", TextView.class);
    target.imgView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_img, "field 'imgView'", SquareImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_name, "field 'nameView'", TextView.class);
    target.totalView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_total, "field 'totalView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.student_score_rank_recyclerView, "field 'recyclerView'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentScoreRankActivity target = this.target;
    // target is set to null by the first unbind, so a second call throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to these views, so they are no longer
    // reachable through it.
    target.flowView = null;
    target.scoreAllView = null;
    target.avaliableView = null;
    target.myPositionView = null;
    target.imgView = null;
    target.nameView = null;
    target.totalView = null;
    target.recyclerView = null;
  }
}
