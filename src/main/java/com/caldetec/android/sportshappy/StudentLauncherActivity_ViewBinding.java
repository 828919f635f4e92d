/*
 * Binds the student home screen's views into that activity's fields, and clears them again. The
 * one-argument constructor searches the activity's window decor view. The two-argument one takes
 * any root view, keeps the activity as target, and fills each field with the view of the matching
 * id, cast to the declared type. unbind nulls the target and every field the constructor set. A
 * second unbind call throws, so binding and unbinding must pair one to one.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class StudentLauncherActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It becomes null after unbind, and that is how a repeated unbind is
     * detected.
     */
    private StudentLauncherActivity target;

    @UiThread
    public StudentLauncherActivity_ViewBinding(StudentLauncherActivity studentLauncherActivity) {
        // Uses the whole window's decor view as the search root, so the activity's layout must
        // already be set when this runs.
        this(studentLauncherActivity, studentLauncherActivity.getWindow().getDecorView());
    }

    @UiThread
    public StudentLauncherActivity_ViewBinding(StudentLauncherActivity studentLauncherActivity, View view) {
        this.target = studentLauncherActivity;
        // findRequiredViewAsType throws if the id is missing from the hierarchy or the view has
        // another type; the description string names the field in that error.
        studentLauncherActivity.moreLayout = Utils.findRequiredViewAsType(view, R.id.more_more, "field 'moreLayout'", LinearLayout.class);
        studentLauncherActivity.redDotView = Utils.findRequiredViewAsType(view, R.id.launcher_red_dot, "field 'redDotView'", TextView.class);
        studentLauncherActivity.bgLayout = Utils.findRequiredViewAsType(view, R.id.student_me_bg, "field 'bgLayout'", FrameLayout.class);
        studentLauncherActivity.avatarView = Utils.findRequiredViewAsType(view, R.id.student_me_avatar, "field 'avatarView'", ImageView.class);
        studentLauncherActivity.genderView = Utils.findRequiredViewAsType(view, R.id.student_me_genderView, "field 'genderView'", ImageView.class);
        studentLauncherActivity.qrView = Utils.findRequiredViewAsType(view, R.id.student_me_qr, "field 'qrView'", ImageView.class);
        studentLauncherActivity.nameView = Utils.findRequiredViewAsType(view, R.id.student_me_name, "field 'nameView'", TextView.class);
        studentLauncherActivity.descView = Utils.findRequiredViewAsType(view, R.id.student_me_desc, "field 'descView'", TextView.class);
        studentLauncherActivity.sportsView = Utils.findRequiredViewAsType(view, R.id.student_me_sports, "field 'sportsView'", TextView.class);
        studentLauncherActivity.scheduleLayout = Utils.findRequiredViewAsType(view, R.id.student_me_shecule, "field 'scheduleLayout'", LinearLayout.class);
        studentLauncherActivity.classLayout = Utils.findRequiredViewAsType(view, R.id.student_me_class, "field 'classLayout'", LinearLayout.class);
        studentLauncherActivity.dynamicLayout = Utils.findRequiredViewAsType(view, R.id.student_me_dynamic, "field 'dynamicLayout'", LinearLayout.class);
        studentLauncherActivity.scoreLayout = Utils.findRequiredViewAsType(view, R.id.student_me_score, "field 'scoreLayout'", LinearLayout.class);
        studentLauncherActivity.announcementLayout = Utils.findRequiredViewAsType(view, R.id.student_me_announcement, "field 'announcementLayout'", LinearLayout.class);
        studentLauncherActivity.alertLayout = Utils.findRequiredViewAsType(view, R.id.launcher_alert, "field 'alertLayout'", LinearLayout.class);
        // This is the only lookup without a type check, so the field stays a plain View.
        studentLauncherActivity.changeuserView = Utils.findRequiredView(view, R.id.student_me_mapUser, "field 'changeuserView'");
        studentLauncherActivity.scrollView = Utils.findRequiredViewAsType(view, R.id.student_me_scrollView, "field 'scrollView'", PullToRefreshScrollView.class);
        studentLauncherActivity.shopLayout = Utils.findRequiredViewAsType(view, R.id.student_me_shop, "field 'shopLayout'", LinearLayout.class);
        studentLauncherActivity.moreVip = Utils.findRequiredViewAsType(view, R.id.more_vip, "field 'moreVip'", LinearLayout.class);
        studentLauncherActivity.moreComment = Utils.findRequiredViewAsType(view, R.id.more_comment, "field 'moreComment'", LinearLayout.class);
    }

    /**
     * CallSuper requires any subclass that overrides unbind to call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        StudentLauncherActivity studentLauncherActivity = this.target;
        // A second call finds the target already null and fails here instead of silently clearing
        // nothing.
        if (studentLauncherActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the object counts as unbound while the activity's fields
        // are reset.
        this.target = null;
        // Every field assigned in the constructor is nulled here. A field added there must be
        // added here too, or the activity keeps holding that view after unbind.
        studentLauncherActivity.moreLayout = null;
        studentLauncherActivity.redDotView = null;
        studentLauncherActivity.bgLayout = null;
        studentLauncherActivity.avatarView = null;
        studentLauncherActivity.genderView = null;
        studentLauncherActivity.qrView = null;
        studentLauncherActivity.nameView = null;
        studentLauncherActivity.descView = null;
        studentLauncherActivity.sportsView = null;
        studentLauncherActivity.scheduleLayout = null;
        studentLauncherActivity.classLayout = null;
        studentLauncherActivity.dynamicLayout = null;
        studentLauncherActivity.scoreLayout = null;
        studentLauncherActivity.announcementLayout = null;
        studentLauncherActivity.alertLayout = null;
        studentLauncherActivity.changeuserView = null;
        studentLauncherActivity.scrollView = null;
        studentLauncherActivity.shopLayout = null;
        studentLauncherActivity.moreVip = null;
        studentLauncherActivity.moreComment = null;
    }
}
