/*
 * Assigns EditTeachPlanActivity's editText and okBtn by looking up their ids in a view tree, and
 * clears both fields in unbind. The one-argument constructor searches the activity window's decor
 * view. Each description string passed to findRequiredViewAsType names the field being filled.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditTeachPlanActivity_ViewBinding implements Unbinder {
  private EditTeachPlanActivity target;

  @UiThread
  public EditTeachPlanActivity_ViewBinding(EditTeachPlanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditTeachPlanActivity_ViewBinding(EditTeachPlanActivity target, View source) {
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_teach_plan_editText, "field 'editText'", EditText.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.edit_teach_plan_okBtn, "field 'okBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditTeachPlanActivity target = this.target;
    // unbind works once; a second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.okBtn = null;
  }
}
