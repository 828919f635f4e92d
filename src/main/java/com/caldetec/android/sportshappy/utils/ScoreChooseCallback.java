/*
 * Handles the reply that lists points categories for the add flow started by PointsClickListener.
 * On an OK reply it builds one label per category and shows the labels in a list dialog. It keeps
 * that dialog so ScoreItemClickListener can dismiss it after a pick. A refusal or a network
 * failure shows nothing, and the loading dialog from onStart is dismissed in onFinish.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Dialog;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.entry.ScoreHandleCondition;

class ScoreChooseCallback implements HttpUtils.ResponseCallback<ScoreHandleCondition> {
    Dialog choiceDialog;
    Dialog progressDialog;
    final PointsClickListener pointsClickListener;

    ScoreChooseCallback(PointsClickListener pointsClickListener) {
        this.pointsClickListener = pointsClickListener;
    }

    @Override
    public void onStart() {
        this.progressDialog = ((BaseActivity) this.pointsClickListener.activity).showLoadingDialog("ListViewItemBuilder", true, true);
    }

    @Override
    public void onSuccess(ScoreHandleCondition scoreHandleCondition) {
        if (scoreHandleCondition.isOK()) {
            String[] strArr = new String[scoreHandleCondition.getData().size()];
            for (int i = 0; i < strArr.length; i++) {
                // Each label is the name, "+", then the points: a category named Attendance worth
                // 5 gives "Attendance+5". The labels keep the data's order, so a list position
                // maps back to the same category.
                strArr[i] = scoreHandleCondition.getData().get(i).getName() + "+" + scoreHandleCondition.getData().get(i).getAddpo();
            }
            this.choiceDialog = ListSelectDialog.showListSelectDialog(this.pointsClickListener.activity, strArr, new ScoreItemClickListener(this, scoreHandleCondition));
            this.choiceDialog.show();
        }
    }

    @Override
    public void onFailure(String str) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
        this.progressDialog.dismiss();
    }
}
