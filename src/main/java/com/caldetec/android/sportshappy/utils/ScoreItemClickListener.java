/*
 * Handles a pick in the category dialog. It looks up the category at the clicked position, posts
 * it as an add (isadd "1") for the row's student, and closes the dialog. PointsAddCallback
 * receives the category's points and id so it can write them into the row map on success.
 */
package com.caldetec.android.sportshappy.utils;

import android.view.View;
import android.widget.AdapterView;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ScoreHandleCondition;

class ScoreItemClickListener implements AdapterView.OnItemClickListener {
    final ScoreHandleCondition condition;
    final ScoreChooseCallback scoreChooseCallback;

    ScoreItemClickListener(ScoreChooseCallback scoreChooseCallback, ScoreHandleCondition scoreHandleCondition) {
        this.scoreChooseCallback = scoreChooseCallback;
        this.condition = scoreHandleCondition;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long rowId) {
        // Position i indexes the same data list the labels were built from, so it selects the
        // category shown at that position.
        final String name = this.condition.getData().get(i).getName();
        final String id = this.condition.getData().get(i).getId();
        final String addpo = this.condition.getData().get(i).getAddpo();
        // stuid comes from the row's uid and pid from the row's id, matching the removal request
        // in PointsClickListener.
        HttpUtils.request(this.scoreChooseCallback.pointsClickListener.activity, 1, "http://www.clubapp.example/clientapi/postaddpoints.php", "ListViewItemBuilder", BaseBean.class, new String[]{"uid", "stuid", "pointid", "con", "isadd", "pid"}, new String[]{UserUtils.getUid(this.scoreChooseCallback.pointsClickListener.activity), this.scoreChooseCallback.pointsClickListener.item.get("uid").toString(), id, name, "1", this.scoreChooseCallback.pointsClickListener.item.get("id").toString()}, new PointsAddCallback(this, addpo, id));
        // choiceDialog was set by ScoreChooseCallback before the list was shown, so it is present
        // when a pick arrives.
        this.scoreChooseCallback.choiceDialog.dismiss();
    }
}
