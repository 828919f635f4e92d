/*
 * Handles the reply to cancelling a student's leave, reaching the views, the row map and the
 * activity through the AskLeaveClickListener held by its CancelLeaveClickListener. A loading
 * dialog shown in onStart is dismissed in onFinish. On an OK reply the row goes back to its
 * not-on-leave state; otherwise the server's message or a failure toast is shown.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Dialog;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;

class CancelLeaveCallback implements HttpUtils.ResponseCallback<BaseBean> {
    final CancelLeaveClickListener clickListener;
    Dialog progressDialog;

    CancelLeaveCallback(CancelLeaveClickListener cancelLeaveClickListener) {
        this.clickListener = cancelLeaveClickListener;
    }

    @Override
    public void onStart() {
        this.progressDialog = ((BaseActivity) this.clickListener.askLeaveClickListener.activity).showLoadingDialog("ListViewItemBuilder");
    }

    @Override
    public void onSuccess(BaseBean baseBean) {
        if (baseBean.isOK()) {
            ((BaseActivity) this.clickListener.askLeaveClickListener.activity).showToast("取消请假成功");
            // 8 is View.GONE, so the status label is hidden while the action button goes back to
            // offering a leave request.
            this.clickListener.askLeaveClickListener.statusView.setVisibility(8);
            this.clickListener.askLeaveClickListener.statusView.setText("已请假");
            this.clickListener.askLeaveClickListener.actionView.setText("代请假");
            this.clickListener.askLeaveClickListener.actionView.setEnabled(true);
            // Clearing the flag sends the next click in AskLeaveClickListener down the request
            // path rather than to the cancel dialog.
            this.clickListener.askLeaveClickListener.item.put("isAskForLeave", false);
            return;
        }
        ((BaseActivity) this.clickListener.askLeaveClickListener.activity).showToast(baseBean.getMsg().getText());
    }

    @Override
    public void onFailure(String str) {
        ((BaseActivity) this.clickListener.askLeaveClickListener.activity).showToast("取消请假失败");
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        this.progressDialog.dismiss();
    }
}
