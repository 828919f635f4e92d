/*
 * Wires the views of one exchange-record list row to the holder's fields and later clears them.
 * The constructor looks up each view by id inside the row view and stores it, cast to its widget
 * type, on the target holder. unbind drops the stored target first and then nulls the same nine
 * fields, so one binder can be unbound only once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScoreExchangeRecordActivity$XViewHolder_ViewBinding implements Unbinder {
  private ScoreExchangeRecordActivity.XViewHolder target;

  /**
   * Each lookup throws an exception naming the field if its id is absent from the row, or if the
   * view found is of another class. The row layout must therefore contain all nine ids, each with
   * a matching widget type.
   */
  @UiThread
  public ScoreExchangeRecordActivity$XViewHolder_ViewBinding(ScoreExchangeRecordActivity.XViewHolder target,
      View source) {
    this.target = target;

    target.nameView = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_name, "field 'nameView'", TextView.class);
    target.needView = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_need, "field 'needView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_time, "field 'timeView'", TextView.class);
    target.userView = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_user, "field 'userView'", TextView.class);
    target.classView = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_class, "field 'classView'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_statusView, "field 'statusView'", TextView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_cancel, "field 'cancelBtn'", Button.class);
    target.completeBtn = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_complete, "field 'completeBtn'", Button.class);
    target.handleLayout = Utils.findRequiredViewAsType(source, R.id.item_score_exchange_handleLayout, "field 'handleLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreExchangeRecordActivity.XViewHolder target = this.target;
    // A second call finds the target already cleared and throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameView = null;
    target.needView = null;
    target.timeView = null;
    target.userView = null;
    target.classView = null;
    target.statusView = null;
    target.cancelBtn = null;
    target.completeBtn = null;
    target.handleLayout = null;
  }
}
