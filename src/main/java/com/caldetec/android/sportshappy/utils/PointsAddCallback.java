/*
 * Final step of adding points: handles the reply to the add request built by
 * ScoreItemClickListener. It reaches the row map, adapter and activity through the chain
 * ScoreItemClickListener, ScoreChooseCallback, PointsClickListener. On an OK reply it stores the
 * chosen points and category id in the row map and refreshes the adapter. Because the row's points
 * are then no longer "0", the next click in PointsClickListener offers removal.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Dialog;
import android.widget.BaseAdapter;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;

class PointsAddCallback implements HttpUtils.ResponseCallback<BaseBean> {
    /**
     * Id of the chosen points category; it is stored so that a later removal can send it back as
     * pointid.
     */
    final String categoryId;
    final ScoreItemClickListener itemClickListener;
    /**
     * Points value of the chosen category, stored as a string in the row map.
     */
    final String points;
    Dialog progressDialog;

    PointsAddCallback(ScoreItemClickListener scoreItemClickListener, String points, String categoryId) {
        this.itemClickListener = scoreItemClickListener;
        this.points = points;
        this.categoryId = categoryId;
    }

    @Override
    public void onStart() {
        this.progressDialog = ((BaseActivity) this.itemClickListener.scoreChooseCallback.pointsClickListener.activity).showLoadingDialog("ListViewItemBuilder", true, true);
    }

    @Override
    public void onSuccess(BaseBean baseBean) {
        if (baseBean.isOK()) {
            ToastUtils.show(this.itemClickListener.scoreChooseCallback.pointsClickListener.activity, "操作成功");
            // Both entries are written before the refresh so the redrawn row shows the new values.
            this.itemClickListener.scoreChooseCallback.pointsClickListener.item.put("points", this.points);
            this.itemClickListener.scoreChooseCallback.pointsClickListener.item.put("category_id", this.categoryId);
            ((BaseAdapter) this.itemClickListener.scoreChooseCallback.pointsClickListener.adapter).notifyDataSetChanged();
            return;
        }
        ToastUtils.show(this.itemClickListener.scoreChooseCallback.pointsClickListener.activity, baseBean.getMsg().getText());
    }

    @Override
    public void onFailure(String str) {
        ToastUtils.show(this.itemClickListener.scoreChooseCallback.pointsClickListener.activity, "操作失败，请检查网络后重试");
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        this.progressDialog.dismiss();
    }
}
