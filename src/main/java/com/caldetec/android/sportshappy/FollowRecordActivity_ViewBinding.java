/*
 * Looks up the activity's recycler view and refresh layout by id and stores them in its fields,
 * then nulls both on unbind, which may run only once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;

public class FollowRecordActivity_ViewBinding implements Unbinder {
    private FollowRecordActivity target;

    @UiThread
    public FollowRecordActivity_ViewBinding(FollowRecordActivity target) {
        // With no source view given, searches the activity window's decor view, so the content
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FollowRecordActivity_ViewBinding(FollowRecordActivity target, View source) {
        this.target = target;

        // Throws if either id is missing or the view has the wrong type; the quoted field name
        // goes into the error message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.follow_record_recyclerView, "field 'recyclerView'", XRecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.follow_record_refreshlayout, "field 'refreshLayout'", XSwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowRecordActivity target = this.target;
        // A second unbind throws because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.refreshLayout = null;
    }
}
