/*
 * Binds ScoreHandleActivity's seven annotated view fields to views found by id under a root view,
 * and sets them back to null on unbind.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScoreHandleActivity_ViewBinding implements Unbinder {
  private ScoreHandleActivity target;

  @UiThread
  public ScoreHandleActivity_ViewBinding(ScoreHandleActivity target) {
    // Uses the window's decor view as root, so the layout must already be set; onCreate calls
    // setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScoreHandleActivity_ViewBinding(ScoreHandleActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted text names the field in
    // that error.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.score_handle_name, "field 'nameView'", TextView.class);
    target.recordView = Utils.findRequiredViewAsType(source, R.id.score_handle_record, "field 'recordView'", TextView.class);
    target.addBtn = Utils.findRequiredViewAsType(source, R.id.score_handle_add, "field 'addBtn'", Button.class);
    target.cutBtn = Utils.findRequiredViewAsType(source, R.id.score_handle_cut, "field 'cutBtn'", Button.class);
    target.typeShowBtn = Utils.findRequiredViewAsType(source, R.id.score_handle_type, "field 'typeShowBtn'", Button.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.score_handle_desc, "field 'descView'", EditText.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.score_handle_ok, "field 'okBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreHandleActivity target = this.target;
    // unbind works only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views after unbinding.
    target.nameView = null;
    target.recordView = null;
    target.addBtn = null;
    target.cutBtn = null;
    target.typeShowBtn = null;
    target.descView = null;
    target.okBtn = null;
  }
}
