/*
 * Connects one purchase-record row holder to the views in its row layout. The constructor looks up
 * each required view in source by id, checks its type and assigns it to the matching holder field.
 * unbind sets those fields back to null and clears the stored holder, so a binding can be released
 * only once.
 */
package com.caldetec.android.sportshappy;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ManageShopBuyRecordActivity$XViewHolder_ViewBinding implements Unbinder {
  private ManageShopBuyRecordActivity.XViewHolder target;

  @UiThread
  public ManageShopBuyRecordActivity$XViewHolder_ViewBinding(ManageShopBuyRecordActivity.XViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is not in source or the view is not of the given
    // class; the quoted field name is the text used in that error.
    target.timeLableView = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_timeLabel, "field 'timeLableView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_name, "field 'nameView'", TextView.class);
    target.needView = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_need, "field 'needView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_time, "field 'timeView'", TextView.class);
    target.stuView = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_user, "field 'stuView'", TextView.class);
    target.classView = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_class, "field 'classView'", TextView.class);
    target.statusView = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_statusView, "field 'statusView'", TextView.class);
    target.cacelBtn = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_cancel, "field 'cacelBtn'", Button.class);
    target.completeBtn = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_complete, "field 'completeBtn'", Button.class);
    target.handleLayout = Utils.findRequiredViewAsType(source, R.id.item_manage_shop_buy_record_handleLayout, "field 'handleLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageShopBuyRecordActivity.XViewHolder target = this.target;
    // The stored target is cleared before the fields, so a second unbind call fails this check
    // instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timeLableView = null;
    target.nameView = null;
    target.needView = null;
    target.timeView = null;
    target.stuView = null;
    target.classView = null;
    target.statusView = null;
    target.cacelBtn = null;
    target.completeBtn = null;
    target.handleLayout = null;
  }
}
