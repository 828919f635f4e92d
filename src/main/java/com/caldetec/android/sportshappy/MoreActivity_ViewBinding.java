/*
 * Fills the four view fields of MoreActivity from a root view and clears them again on unbind.
 * Each lookup is a required one, so a missing id, or a view that is not a LinearLayout where one
 * is asked for, fails at bind time instead of leaving a null field.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MoreActivity_ViewBinding implements Unbinder {
  private MoreActivity target;

  @UiThread
  public MoreActivity_ViewBinding(MoreActivity target) {
    // With no root given, views are searched in the activity's decor view, so the activity's
    // content must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreActivity_ViewBinding(MoreActivity target, View source) {
    this.target = target;

    target.sign = Utils.findRequiredViewAsType(source, R.id.more_sign, "field 'sign'", LinearLayout.class);
    target.upgrade = Utils.findRequiredViewAsType(source, R.id.more_upgrade, "field 'upgrade'", LinearLayout.class);
    target.setting = Utils.findRequiredView(source, R.id.more_setting, "field 'setting'");
    target.statisticView = Utils.findRequiredView(source, R.id.manager_me_statistic, "field 'statisticView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreActivity target = this.target;
    // The target is cleared before the fields, so a second unbind finds it null and throws instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sign = null;
    target.upgrade = null;
    target.setting = null;
    target.statisticView = null;
  }
}
