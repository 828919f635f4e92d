/*
 * Fills a search-result row holder's three TextView fields from the row view by ID, and unbind
 * clears them again. Utils.findRequiredViewAsType fails, naming the quoted field, if a view is
 * missing or of the wrong type.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CrmSearchStuActivity$SearchResultViewHolder_ViewBinding implements Unbinder {
    private CrmSearchStuActivity.SearchResultViewHolder target;

    @UiThread
    public CrmSearchStuActivity$SearchResultViewHolder_ViewBinding(CrmSearchStuActivity.SearchResultViewHolder target, View source) {
        this.target = target;

        // Each lookup searches the given row view, not the whole activity.
        target.nameView = Utils.findRequiredViewAsType(source, R.id.item_crm_search_result_nameView, "field 'nameView'", TextView.class);
        target.levelView = Utils.findRequiredViewAsType(source, R.id.item_crm_search_result_levelView, "field 'levelView'", TextView.class);
        target.letterView = Utils.findRequiredViewAsType(source, R.id.item_crm_search_result_letterView, "field 'letterView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CrmSearchStuActivity.SearchResultViewHolder target = this.target;
        // A second unbind throws, because target is set to null on the first call just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameView = null;
        target.levelView = null;
        target.letterView = null;
    }
}
