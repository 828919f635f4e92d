/*
 * Sets a FollowRecordActivity.TitleViewHolder's titleView from the item view in the constructor
 * and nulls it in unbind, which may run only once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FollowRecordActivity$TitleViewHolder_ViewBinding implements Unbinder {
    private FollowRecordActivity.TitleViewHolder target;

    @UiThread
    public FollowRecordActivity$TitleViewHolder_ViewBinding(FollowRecordActivity.TitleViewHolder target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not a TextView.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.item_follow_record_title, "field 'titleView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowRecordActivity.TitleViewHolder target = this.target;
        // Throws on a second call, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
    }
}
