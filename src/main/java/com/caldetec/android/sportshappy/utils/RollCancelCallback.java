/*
 * Handles the reply to cancelling a student's sign-in for a RollCancelClickListener. On an OK
 * reply it clears the row map's isSign flag and hides the signed label. If the server refuses or
 * the network fails, it ticks the checkbox again so it matches the still-signed row. The loading
 * dialog from onStart is dismissed in onFinish.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Dialog;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;

class RollCancelCallback implements HttpUtils.ResponseCallback<BaseBean> {
    final RollCancelClickListener clickListener;
    Dialog progressDialog;

    RollCancelCallback(RollCancelClickListener rollCancelClickListener) {
        this.clickListener = rollCancelClickListener;
    }

    @Override
    public void onStart() {
        this.progressDialog = ((BaseActivity) this.clickListener.rollCancelCheckListener.activity).showLoadingDialog("ListViewItemBuilder");
    }

    @Override
    public void onSuccess(BaseBean baseBean) {
        if (baseBean.isOK()) {
            ((BaseActivity) this.clickListener.rollCancelCheckListener.activity).showToast("取消签到成功");
            // With isSign cleared, later check changes on this row only set the select flag in
            // RollCheckListener.
            this.clickListener.rollCancelCheckListener.item.put("isSign", false);
            this.clickListener.rollCancelCheckListener.signedView.setVisibility(8);
            return;
        }
        ((BaseActivity) this.clickListener.rollCancelCheckListener.activity).showToast(baseBean.getMsg().getText());
        // Re-ticking fires RollCheckListener again with isChecked true, which does nothing while
        // isSign is still true.
        this.clickListener.checkBox.setChecked(true);
    }

    @Override
    public void onFailure(String str) {
        ((BaseActivity) this.clickListener.rollCancelCheckListener.activity).showToast("由于网络原因，取消签到失败");
        this.clickListener.checkBox.setChecked(true);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        this.progressDialog.dismiss();
    }
}
