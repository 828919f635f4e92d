/*
 * Fills a FollowRecordActivity.ChildViewHolder's three TextView fields from the given item view,
 * then clears them again on unbind. The constructor does the lookup; unbind may run only once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FollowRecordActivity$ChildViewHolder_ViewBinding implements Unbinder {
    private FollowRecordActivity.ChildViewHolder target;

    @UiThread
    public FollowRecordActivity$ChildViewHolder_ViewBinding(FollowRecordActivity.ChildViewHolder target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is missing or the view is not a
        // TextView; the quoted field name goes into that error message.
        target.nameView = Utils.findRequiredViewAsType(source, R.id.item_follow_record_child_nameView, "field 'nameView'", TextView.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.item_follow_record_child_timeView, "field 'timeView'", TextView.class);
        target.contentView = Utils.findRequiredViewAsType(source, R.id.item_follow_record_child_contentView, "field 'contentView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowRecordActivity.ChildViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameView = null;
        target.timeView = null;
        target.contentView = null;
    }
}
