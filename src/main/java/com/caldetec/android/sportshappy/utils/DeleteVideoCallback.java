/*
 * Handles the reply to deleting a video. On a success message it removes the row map from the
 * adapter's list and refreshes the list; otherwise it shows a failure toast. The loading dialog
 * from onStart is dismissed in onFinish.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Dialog;

import com.google.gson.Gson;
import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.entry.Response;

class DeleteVideoCallback implements HttpUtils.ResponseCallback<String> {
    final DeleteVideoClickListener clickListener;
    Dialog progressDialog;

    DeleteVideoCallback(DeleteVideoClickListener deleteVideoClickListener) {
        this.clickListener = deleteVideoClickListener;
    }

    @Override
    public void onStart() {
        this.progressDialog = ((BaseActivity) this.clickListener.activity).showLoadingDialog();
    }

    @Override
    public void onSuccess(String str) {
        if (new Gson().fromJson(str, Response.class).getMsg().isSuccess()) {
            // remove(Object) drops the first element equal to the row map; notifyDataSetChanged
            // must follow so the adapter redraws without that row.
            this.clickListener.videos.remove(this.clickListener.item);
            this.clickListener.adapter.notifyDataSetChanged();
            return;
        }
        ToastUtils.show(this.clickListener.activity, "删除失败");
    }

    @Override
    public void onFailure(String str) {
        ToastUtils.show(this.clickListener.activity, "删除失败");
    }

    @Override
    public void onFinish() {
        this.progressDialog.dismiss();
    }
}
