/*
 * Butter Knife binding for ManageShopBuyRecordActivity. The two-argument constructor finds the
 * record list and its refresh layout inside the given view and stores them in the activity's
 * fields, and unbind clears both fields and the target. The one-argument form binds against the
 * activity window's decor view, so it needs the content view to be set first. Unbind can run only
 * once, because a second call finds target null and throws IllegalStateException.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class ManageShopBuyRecordActivity_ViewBinding implements Unbinder {
    private ManageShopBuyRecordActivity target;

    @UiThread
    public ManageShopBuyRecordActivity_ViewBinding(ManageShopBuyRecordActivity manageShopBuyRecordActivity) {
        this(manageShopBuyRecordActivity, manageShopBuyRecordActivity.getWindow().getDecorView());
    }

    @UiThread
    public ManageShopBuyRecordActivity_ViewBinding(ManageShopBuyRecordActivity manageShopBuyRecordActivity, View view) {
        this.target = manageShopBuyRecordActivity;
        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and
        // the quoted text names the field in that error.
        manageShopBuyRecordActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.score_exchange_record_recyclerView, "field 'recyclerView'", XRecyclerView.class);
        manageShopBuyRecordActivity.refreshLayout = Utils.findRequiredViewAsType(view, R.id.score_exchange_record_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ManageShopBuyRecordActivity manageShopBuyRecordActivity = this.target;
        if (manageShopBuyRecordActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        manageShopBuyRecordActivity.recyclerView = null;
        manageShopBuyRecordActivity.refreshLayout = null;
    }
}
