/*
 * Handles the reply to the request that cancels a post's added points. It shows a loading dialog
 * at start and dismisses it at finish, and on success it resets the post's points and category in
 * the shared PostDetailsActivity and restores the points label and icon.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;

class PostDetailsActivity$7$2$1 implements HttpUtils.ResponseCallback<BaseBean> {
    Dialog progressDialog;
    final PostDetailsActivity$7$2 outer;

    PostDetailsActivity$7$2$1(PostDetailsActivity$7$2 o) {
        this.outer = o;
    }

    @Override
    public void onStart() {
        this.progressDialog = this.outer.parent.activity.showLoadingDialog("PostDetailsActivity", true, true);
    }

    @Override
    public void onSuccess(BaseBean result) {
        if (result.isOK()) {
            // With points back at "0", the next click on the points control takes the add path
            // instead of the cancel confirmation.
            this.outer.parent.activity.post.put("points", "0");
            this.outer.parent.activity.post.put("category_id", "");
            this.outer.parent.activity.pointNumView.setText("积分");
            this.outer.parent.activity.pointIconView.setImageResource(R.drawable.icon_points);
            return;
        }
        // A reply that is not OK shows the server's message text instead.
        ToastUtils.show(this.outer.parent.activity, result.getMsg().getText());
    }

    @Override
    public void onFailure(String message) {
        ToastUtils.show(this.outer.parent.activity, "操作失败，请检查网络后重试");
    }

    @Override
    public void onFinish() {
        // Dismisses the dialog stored by onStart, so onStart must run before this.
        this.progressDialog.dismiss();
    }

    @Override
    public void onCancel() {
    }
}
