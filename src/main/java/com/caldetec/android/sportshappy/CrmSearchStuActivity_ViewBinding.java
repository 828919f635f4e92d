/*
 * Binds CrmSearchStuActivity's search field, list and refresh layout by ID, and unbind clears
 * them. The one-argument constructor uses the window's decor view as the root, so the IDs are
 * looked up across the whole activity layout; a missing view or a wrong type makes
 * findRequiredViewAsType fail, naming the field.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class CrmSearchStuActivity_ViewBinding implements Unbinder {
    private CrmSearchStuActivity target;

    @UiThread
    public CrmSearchStuActivity_ViewBinding(CrmSearchStuActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CrmSearchStuActivity_ViewBinding(CrmSearchStuActivity target, View source) {
        this.target = target;

        target.editText = Utils.findRequiredViewAsType(source, R.id.crm_search_editText, "field 'editText'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.crm_search_recyclerView, "field 'recyclerView'", XRecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.crm_search_refreshLayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CrmSearchStuActivity target = this.target;
        // Unbinding twice throws, since target is set to null on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText = null;
        target.recyclerView = null;
        target.refreshLayout = null;
    }
}
