/*
 * Binds the ten inputs and section layouts of AddStuSelectPurchaseActivity by id under a source
 * view, by default the window's decor view, and clears them again on unbind. Each lookup fails
 * with an exception naming the field if the id is missing or the view has another class.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddStuSelectPurchaseActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by the first unbind; a null here means the fields were already released.
   */
  private AddStuSelectPurchaseActivity target;

  @UiThread
  public AddStuSelectPurchaseActivity_ViewBinding(AddStuSelectPurchaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddStuSelectPurchaseActivity_ViewBinding(AddStuSelectPurchaseActivity target, View source) {
    this.target = target;

    target.teachTimeView = Utils.findRequiredViewAsType(source, R.id.select_purchase_teachTimeView, "field 'teachTimeView'", EditText.class);
    target.teachTimeLayout = Utils.findRequiredViewAsType(source, R.id.select_purchase_teachTimeLayout, "field 'teachTimeLayout'", LinearLayout.class);
    // The id repeats its prefix, select_purchase_select_purchase_fromView; it must match the
    // layout and the case in the activity's date listener exactly.
    target.fromView = Utils.findRequiredViewAsType(source, R.id.select_purchase_select_purchase_fromView, "field 'fromView'", TextView.class);
    target.toView = Utils.findRequiredViewAsType(source, R.id.select_purchase_toView, "field 'toView'", TextView.class);
    target.validLayout = Utils.findRequiredViewAsType(source, R.id.select_purchase_validLayout, "field 'validLayout'", LinearLayout.class);
    // Field and id names cross here: teachTimeValidTeachTimeView is an EditText bound to
    // select_purchase_teachTimeValidTimeView, while teachTimeValidTimeView is a TextView bound to
    // select_purchase_validTimeView.
    target.teachTimeValidTeachTimeView = Utils.findRequiredViewAsType(source, R.id.select_purchase_teachTimeValidTimeView, "field 'teachTimeValidTeachTimeView'", EditText.class);
    target.teachTimeValidTimeView = Utils.findRequiredViewAsType(source, R.id.select_purchase_validTimeView, "field 'teachTimeValidTimeView'", TextView.class);
    target.teachTimeValidLayout = Utils.findRequiredViewAsType(source, R.id.select_purchase_teachTimeValidLayout, "field 'teachTimeValidLayout'", LinearLayout.class);
    target.cardFeeView = Utils.findRequiredViewAsType(source, R.id.select_purchase_cardFeeView, "field 'cardFeeView'", EditText.class);
    target.cardFeeLayout = Utils.findRequiredViewAsType(source, R.id.select_purchase_cardFeeLayout, "field 'cardFeeLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddStuSelectPurchaseActivity target = this.target;
    // A second unbind throws IllegalStateException instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's bound fields are null, so none of its listeners or submit may run
    // later.
    target.teachTimeView = null;
    target.teachTimeLayout = null;
    target.fromView = null;
    target.toView = null;
    target.validLayout = null;
    target.teachTimeValidTeachTimeView = null;
    target.teachTimeValidTimeView = null;
    target.teachTimeValidLayout = null;
    target.cardFeeView = null;
    target.cardFeeLayout = null;
  }
}
