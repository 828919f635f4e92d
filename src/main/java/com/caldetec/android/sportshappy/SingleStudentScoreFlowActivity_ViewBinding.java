/*
 * Looks up the activity's name, total points, available points, list and refresh views by id and
 * assigns them to its fields; unbind sets them back to null. The one-argument constructor searches
 * from the window's decor view, so the content view must already be set. A second unbind throws
 * IllegalStateException.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class SingleStudentScoreFlowActivity_ViewBinding implements Unbinder {
  private SingleStudentScoreFlowActivity target;

  @UiThread
  public SingleStudentScoreFlowActivity_ViewBinding(SingleStudentScoreFlowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleStudentScoreFlowActivity_ViewBinding(SingleStudentScoreFlowActivity target,
      View source) {
    this.target = target;

    // Each lookup throws with the field name if the id is absent or the view has another type, so
    // a layout edit fails at bind time rather than at first use.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.single_student_score_flow_name, "field 'nameView'", TextView.class);
    target.allScoreView = Utils.findRequiredViewAsType(source, R.id.single_student_score_flow_all, "field 'allScoreView'", TextView.class);
    target.avaliableScoreView = Utils.findRequiredViewAsType(source, R.id.single_student_score_flow_avaliable, "field 'avaliableScoreView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.single_student_score_flow_recyclerView, "field 'recyclerView'", XRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.single_student_score_flow_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleStudentScoreFlowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.allScoreView = null;
    target.avaliableScoreView = null;
    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
