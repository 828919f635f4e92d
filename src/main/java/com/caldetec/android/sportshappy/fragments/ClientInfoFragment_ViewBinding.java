/*
 * Connects a ClientInfoFragment to the views of its inflated layout and later lets them go. The
 * constructor looks up sixteen views by resource id in the given root view, checks each one's
 * class, and assigns it to the matching fragment field. unbind sets those same fields back to
 * null. The constructor runs first, and unbind can run only once per binding instance, because the
 * first call clears the stored target.
 */
package com.caldetec.android.sportshappy.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class ClientInfoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; it becomes null after unbind, which is how a repeated
   * unbind is detected.
   */
  private ClientInfoFragment target;

  @UiThread
  public ClientInfoFragment_ViewBinding(ClientInfoFragment target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing or the view has another class, the call fails
    // here and names the quoted field in its message, instead of leaving a null field.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.crm_client_info_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_avatar, "field 'avatarView'", ImageView.class);
    // nameView through gradeView mix EditText and TextView classes, so changing a widget's class
    // in the layout means changing the class passed on its line here as well.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_name, "field 'nameView'", EditText.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_gender, "field 'genderView'", EditText.class);
    target.phoneView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_phone, "field 'phoneView'", EditText.class);
    target.wxView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_wx, "field 'wxView'", EditText.class);
    target.birthdayView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_birthday, "field 'birthdayView'", TextView.class);
    target.addrView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_addr, "field 'addrView'", TextView.class);
    target.salesManView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_salesman, "field 'salesManView'", TextView.class);
    target.fromView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_from, "field 'fromView'", TextView.class);
    target.levelView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_level, "field 'levelView'", TextView.class);
    target.faterNameView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_fathername, "field 'faterNameView'", EditText.class);
    target.motherNameView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_mothername, "field 'motherNameView'", EditText.class);
    target.schoolView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_school, "field 'schoolView'", EditText.class);
    target.gradeView = Utils.findRequiredViewAsType(source, R.id.crm_client_info_grade, "field 'gradeView'", EditText.class);
    target.okBtn = Utils.findRequiredViewAsType(source, R.id.crm_client_info_ok, "field 'okBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the lines below can still
    // null out its views.
    ClientInfoFragment target = this.target;
    // A second call finds the field already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these references stops the fragment from holding on to its old view tree.
    target.refreshLayout = null;
    target.avatarView = null;
    target.nameView = null;
    target.genderView = null;
    target.phoneView = null;
    target.wxView = null;
    target.birthdayView = null;
    target.addrView = null;
    target.salesManView = null;
    target.fromView = null;
    target.levelView = null;
    target.faterNameView = null;
    target.motherNameView = null;
    target.schoolView = null;
    target.gradeView = null;
    target.okBtn = null;
  }
}
