/*
 * Binds the single FrameLayout that AddNewStuClientActivity uses as its fragment container,
 * looking it up under the window's decor view by default, and nulls it again on unbind, which may
 * only run once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddNewStuClientActivity_ViewBinding implements Unbinder {
  private AddNewStuClientActivity target;

  @UiThread
  public AddNewStuClientActivity_ViewBinding(AddNewStuClientActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddNewStuClientActivity_ViewBinding(AddNewStuClientActivity target, View source) {
    this.target = target;

    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.add_stu_fragment, "field 'fragmentContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewStuClientActivity target = this.target;
    // A repeated unbind throws because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentContainer = null;
  }
}
