/*
 * Connects SetClassActivity's seven view fields to views looked up by id, and clears them again.
 * The constructor fills each field from the source view, using the activity's decor view by
 * default, and unbind() then sets them back to null.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SetClassActivity_ViewBinding implements Unbinder {
    private SetClassActivity target;

    @UiThread
    public SetClassActivity_ViewBinding(SetClassActivity target) {
        // Defaults the lookup root to the decor view, which holds the layout once setContentView
        // has run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SetClassActivity_ViewBinding(SetClassActivity target, View source) {
        this.target = target;

        // A missing view or a view of another type fails here; the quoted field name is used in
        // that error.
        target.cityView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_cityView, "field 'cityView'", TextView.class);
        target.schoolView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_school, "field 'schoolView'", TextView.class);
        target.projView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_projView, "field 'projView'", TextView.class);
        target.purchaseView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_purchaseView, "field 'purchaseView'", TextView.class);
        target.classNameView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_classNameView, "field 'classNameView'", TextView.class);
        target.feeView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_feeView, "field 'feeView'", EditText.class);
        target.noteView = Utils.findRequiredViewAsType(source, R.id.add_new_stu_noteView, "field 'noteView'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SetClassActivity target = this.target;
        // The target is cleared before the fields, so a second unbind() call throws instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views after unbind.
        target.cityView = null;
        target.schoolView = null;
        target.projView = null;
        target.purchaseView = null;
        target.classNameView = null;
        target.feeView = null;
        target.noteView = null;
    }
}
