/*
 * Finds a score-flow row's four text views inside an inflated item view and assigns them to a
 * FlowViewHolder's fields. unbind later sets those fields back to null. unbind may run only once:
 * a second call throws IllegalStateException.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SingleStudentScoreFlowActivity$FlowViewHolder_ViewBinding implements Unbinder {
  private SingleStudentScoreFlowActivity.FlowViewHolder target;

  @UiThread
  public SingleStudentScoreFlowActivity$FlowViewHolder_ViewBinding(SingleStudentScoreFlowActivity.FlowViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view is not a
    // TextView, so a layout change shows up at bind time.
    target.timeView = Utils.findRequiredViewAsType(source, R.id.item_score_flow_time, "field 'timeView'", TextView.class);
    target.msgView = Utils.findRequiredViewAsType(source, R.id.item_score_flow_msg, "field 'msgView'", TextView.class);
    target.numView = Utils.findRequiredViewAsType(source, R.id.item_score_flow_num, "field 'numView'", TextView.class);
    target.typeView = Utils.findRequiredViewAsType(source, R.id.item_score_flow_type, "field 'typeView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleStudentScoreFlowActivity.FlowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeView = null;
    target.msgView = null;
    target.numView = null;
    target.typeView = null;
  }
}
