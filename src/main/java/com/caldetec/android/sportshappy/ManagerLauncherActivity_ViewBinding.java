/*
 * Butter Knife binding that fills ManagerLauncherActivity's twenty view fields from a root view
 * and later sets them all back to null. The one-argument constructor uses the activity window's
 * decor view as that root, so it only works after the content view is set; the two-argument form
 * takes any view that contains every bound id. Construction and unbind pair up once per binding:
 * unbind clears the target before the fields, so a second call throws instead of touching the
 * activity again.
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

public class ManagerLauncherActivity_ViewBinding implements Unbinder {
    private ManagerLauncherActivity target;

    @UiThread
    public ManagerLauncherActivity_ViewBinding(ManagerLauncherActivity managerLauncherActivity) {
        this(managerLauncherActivity, managerLauncherActivity.getWindow().getDecorView());
    }

    @UiThread
    public ManagerLauncherActivity_ViewBinding(ManagerLauncherActivity managerLauncherActivity, View view) {
        this.target = managerLauncherActivity;
        // Every lookup is required, so a missing id or a view of another type throws while
        // binding, and the layout must keep all twenty ids with these types.
        managerLauncherActivity.redDotView = Utils.findRequiredViewAsType(view, R.id.launcher_red_dot, "field 'redDotView'", TextView.class);
        managerLauncherActivity.alertLayout = Utils.findRequiredViewAsType(view, R.id.launcher_alert, "field 'alertLayout'", LinearLayout.class);
        managerLauncherActivity.avatarView = Utils.findRequiredViewAsType(view, R.id.manager_me_avatar, "field 'avatarView'", ImageView.class);
        managerLauncherActivity.nameView = Utils.findRequiredViewAsType(view, R.id.manager_me_name, "field 'nameView'", TextView.class);
        managerLauncherActivity.genderView = Utils.findRequiredViewAsType(view, R.id.manager_me_genderView, "field 'genderView'", ImageView.class);
        managerLauncherActivity.sportsView = Utils.findRequiredViewAsType(view, R.id.manager_me_sports, "field 'sportsView'", TextView.class);
        managerLauncherActivity.descView = Utils.findRequiredViewAsType(view, R.id.manager_me_desc, "field 'descView'", TextView.class);
        managerLauncherActivity.qrView = Utils.findRequiredViewAsType(view, R.id.manager_me_qr, "field 'qrView'", ImageView.class);
        managerLauncherActivity.scheduleLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_shecule, "field 'scheduleLayout'", LinearLayout.class);
        managerLauncherActivity.classLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_class, "field 'classLayout'", LinearLayout.class);
        managerLauncherActivity.dynamicLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_dynamic, "field 'dynamicLayout'", LinearLayout.class);
        managerLauncherActivity.crmLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_crm, "field 'crmLayout'", LinearLayout.class);
        managerLauncherActivity.scoreLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_score, "field 'scoreLayout'", LinearLayout.class);
        // The pull-to-refresh container is bound like the other views; the activity attaches its
        // refresh listener only after this binding has filled the field.
        managerLauncherActivity.scrollView = Utils.findRequiredViewAsType(view, R.id.manager_me_scrollView, "field 'scrollView'", PullToRefreshScrollView.class);
        managerLauncherActivity.bgLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_bg, "field 'bgLayout'", FrameLayout.class);
        managerLauncherActivity.newsLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_news, "field 'newsLayout'", LinearLayout.class);
        managerLauncherActivity.shopLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_shop, "field 'shopLayout'", LinearLayout.class);
        managerLauncherActivity.moreLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_more, "field 'moreLayout'", LinearLayout.class);
        managerLauncherActivity.addStuLayout = Utils.findRequiredViewAsType(view, R.id.manager_me_addstu, "field 'addStuLayout'", LinearLayout.class);
        managerLauncherActivity.websiteView = Utils.findRequiredViewAsType(view, R.id.manager_me_website, "field 'websiteView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local first so that the fields can still be cleared after
        // target is set to null.
        ManagerLauncherActivity managerLauncherActivity = this.target;
        if (managerLauncherActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // After this point the activity no longer holds these views, and activity code that reads
        // any of these fields will find null.
        managerLauncherActivity.redDotView = null;
        managerLauncherActivity.alertLayout = null;
        managerLauncherActivity.avatarView = null;
        managerLauncherActivity.nameView = null;
        managerLauncherActivity.genderView = null;
        managerLauncherActivity.sportsView = null;
        managerLauncherActivity.descView = null;
        managerLauncherActivity.qrView = null;
        managerLauncherActivity.scheduleLayout = null;
        managerLauncherActivity.classLayout = null;
        managerLauncherActivity.dynamicLayout = null;
        managerLauncherActivity.crmLayout = null;
        managerLauncherActivity.scoreLayout = null;
        managerLauncherActivity.scrollView = null;
        managerLauncherActivity.bgLayout = null;
        managerLauncherActivity.newsLayout = null;
        managerLauncherActivity.shopLayout = null;
        managerLauncherActivity.moreLayout = null;
        managerLauncherActivity.addStuLayout = null;
        managerLauncherActivity.websiteView = null;
    }
}
