/*
 * Binds the views of the new-student form to the fields of AddNewStuActivity and clears them
 * again. The constructor looks up each view by id under a source view and casts it to the field's
 * type; unbind nulls the same fields and may run only once per binding object.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddNewStuActivity_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fields; set to null on unbind, which marks the binding as
   * cleared.
   */
  private AddNewStuActivity target;

  @UiThread
  public AddNewStuActivity_ViewBinding(AddNewStuActivity target) {
    // Uses the window's decor view as the source, so every id is searched across the whole window;
    // the activity's layout must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddNewStuActivity_ViewBinding(AddNewStuActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class fails at once with an
    // exception that names the field, such as 'avatarView', instead of leaving a null field.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_avatarView, "field 'avatarView'", ImageView.class);
    target.cityView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_cityView, "field 'cityView'", TextView.class);
    target.schoolView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_school, "field 'schoolView'", TextView.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_genderView, "field 'genderView'", TextView.class);
    target.accountTypeView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_typeView, "field 'accountTypeView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_nameView, "field 'nameView'", EditText.class);
    target.uNameView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_uNameView, "field 'uNameView'", EditText.class);
    target.passwordView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_passwordView, "field 'passwordView'", EditText.class);
    target.salesView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_salesView, "field 'salesView'", TextView.class);
    target.fromView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_from, "field 'fromView'", TextView.class);
    target.projView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_projView, "field 'projView'", TextView.class);
    target.purchaseView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_purchaseView, "field 'purchaseView'", TextView.class);
    target.classNameView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_classNameView, "field 'classNameView'", TextView.class);
    // feeView is an EditText, so the fee is typed in, while salesView, fromView, projView,
    // purchaseView and classNameView above are TextViews that are not typed into.
    target.feeView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_feeView, "field 'feeView'", EditText.class);
    target.noteView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_noteView, "field 'noteView'", EditText.class);
    target.birthdayView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_birthdayView, "field 'birthdayView'", TextView.class);
    target.wxView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_wxView, "field 'wxView'", EditText.class);
    target.addrView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_addrView, "field 'addrView'", EditText.class);
    target.cardIDView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_cardIDView, "field 'cardIDView'", EditText.class);
    target.noView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_noView, "field 'noView'", EditText.class);
    target.fatherNameView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_fatherNameView, "field 'fatherNameView'", EditText.class);
    target.fatherPhoneView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_fatherPhoneView, "field 'fatherPhoneView'", EditText.class);
    target.montherNameView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_montherNameView, "field 'montherNameView'", EditText.class);
    target.montherPhoneView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_montherPhoneView, "field 'montherPhoneView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local so the binding can be marked cleared before its fields are
    // nulled.
    AddNewStuActivity target = this.target;
    // A second unbind on the same object finds target null and throws IllegalStateException, so
    // callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to its views, letting the view
    // tree be released after the activity is destroyed; any later use of these fields in the
    // activity will see null.
    target.avatarView = null;
    target.cityView = null;
    target.schoolView = null;
    target.genderView = null;
    target.accountTypeView = null;
    target.nameView = null;
    target.uNameView = null;
    target.passwordView = null;
    target.salesView = null;
    target.fromView = null;
    target.projView = null;
    target.purchaseView = null;
    target.classNameView = null;
    target.feeView = null;
    target.noteView = null;
    target.birthdayView = null;
    target.wxView = null;
    target.addrView = null;
    target.cardIDView = null;
    target.noView = null;
    target.fatherNameView = null;
    target.fatherPhoneView = null;
    target.montherNameView = null;
    target.montherPhoneView = null;
  }
}
