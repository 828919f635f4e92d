/*
 * Binds six view fields of StudentGoodDetailsActivity to views found by id under a root view, and
 * clears them again in unbind(). Each lookup goes through Utils.findRequiredViewAsType, which
 * fails when a view is missing or of the wrong type. Binding happens once per instance, so
 * unbind() may run only once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StudentGoodDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Held only so unbind() can clear the views; it is set to null there, which is how a second
     * unbind() is detected.
     */
    private StudentGoodDetailsActivity target;

    @UiThread
    public StudentGoodDetailsActivity_ViewBinding(StudentGoodDetailsActivity target) {
        // The decor view contains the layout set with setContentView, so every id below can be
        // found under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public StudentGoodDetailsActivity_ViewBinding(StudentGoodDetailsActivity target, View source) {
        this.target = target;

        target.imgView = Utils.findRequiredViewAsType(source, R.id.student_good_details_imgView, "field 'imgView'", ImageView.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.student_good_details_nameView, "field 'nameView'", TextView.class);
        target.moneyView = Utils.findRequiredViewAsType(source, R.id.student_good_details_moneyView, "field 'moneyView'", TextView.class);
        target.needView = Utils.findRequiredViewAsType(source, R.id.student_good_details_scoreView, "field 'needView'", TextView.class);
        target.descView = Utils.findRequiredViewAsType(source, R.id.student_good_details_desc, "field 'descView'", TextView.class);
        target.buyBtn = Utils.findRequiredViewAsType(source, R.id.student_good_details_buy, "field 'buyBtn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StudentGoodDetailsActivity target = this.target;
        // A second call finds target already null and throws instead of clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgView = null;
        target.nameView = null;
        target.moneyView = null;
        target.needView = null;
        target.descView = null;
        target.buyBtn = null;
    }
}
