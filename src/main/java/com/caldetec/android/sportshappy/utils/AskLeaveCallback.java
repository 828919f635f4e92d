/*
 * Handles the server reply to a leave request made on a student's behalf from a list row. onStart
 * shows a loading dialog that onFinish dismisses. onSuccess parses the raw JSON into a Response
 * and, on code 1, switches the row to its on-leave state in both the views and the shared row map,
 * so the next tap on the action button offers cancellation instead.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Dialog;

import com.google.gson.Gson;
import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.entry.Response;

class AskLeaveCallback implements HttpUtils.ResponseCallback<String> {
    final AskLeaveClickListener askLeaveClickListener;
    Dialog progressDialog = null;

    AskLeaveCallback(AskLeaveClickListener askLeaveClickListener) {
        this.askLeaveClickListener = askLeaveClickListener;
    }

    @Override
    public void onStart() {
        // The cast requires the hosting activity to be a BaseActivity; the dialog is kept so
        // onFinish can dismiss it.
        this.progressDialog = ((BaseActivity) this.askLeaveClickListener.activity).showLoadingDialog("ListViewItemBuilder", true, true);
    }

    @Override
    public void onSuccess(String str) {
        // Only code 1 counts as success; any other code falls through to the same toast used for a
        // network failure.
        if (new Gson().fromJson(str, Response.class).getMsg().getCode() == 1) {
            this.askLeaveClickListener.statusView.setVisibility(0);
            this.askLeaveClickListener.statusView.setText("已请假");
            this.askLeaveClickListener.actionView.setText("取消请假");
            this.askLeaveClickListener.actionView.setEnabled(true);
            // Writing the flag back into the row map is what sends the next click in
            // AskLeaveClickListener to the cancel dialog.
            this.askLeaveClickListener.item.put("isAskForLeave", true);
            return;
        }
        ToastUtils.show(this.askLeaveClickListener.activity, "代请假失败，请检查网络后重试");
    }

    @Override
    public void onFailure(String str) {
        ToastUtils.show(this.askLeaveClickListener.activity, "代请假失败，请检查网络后重试");
    }

    @Override
    public void onFinish() {
        this.progressDialog.dismiss();
    }
}
