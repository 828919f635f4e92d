/*
 * Decides what tapping a row's leave button does by checking the row map's flags in a fixed order.
 * A student who is signed in, or ticked for sign-in, is refused. A student already on leave gets a
 * cancel confirmation handled by CancelLeaveClickListener. A student with no leaves left gets a
 * notice, and any other student gets a leave request whose reply AskLeaveCallback handles. The
 * fields are read by those classes, which update the same views and map.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

final class AskLeaveClickListener implements View.OnClickListener {
    final Activity activity;
    final TextView actionView;
    /**
     * Remaining leave allowance; only exactly zero blocks the request.
     */
    final int leaveCount;
    final Map item;
    final TextView statusView;

    AskLeaveClickListener(Map map, Activity activity, TextView statusView, TextView actionView, int i) {
        this.item = map;
        this.activity = activity;
        this.statusView = statusView;
        this.actionView = actionView;
        this.leaveCount = i;
    }

    @Override
    public void onClick(View view) {
        // Each flag is read through toString, so the map needs values for isSign, select and
        // isAskForLeave; a Boolean and the strings "true" or "false" parse the same way.
        if (Boolean.parseBoolean(this.item.get("isSign").toString())) {
            ToastUtils.show(this.activity, "已签到，不能进行请假操作");
        } else if (Boolean.parseBoolean(this.item.get("select").toString())) {
            ToastUtils.show(this.activity, "已勾选签到，不能进行请假操作");
        } else if (Boolean.parseBoolean(this.item.get("isAskForLeave").toString())) {
            DialogUtil.showConfirmDialog(this.activity, "确定取消请假吗？", new CancelLeaveClickListener(this), null).show();
        } else if (this.leaveCount == 0) {
            DialogUtil.showConfirmDialog(this.activity, "该学员请假次数已使用完毕，暂不允许代请假", null, null).show();
        } else {
            HttpUtils.request(this.activity, "http://www.clubapp.example/clientapi/aflByOther.php", "ListViewItemBuilder", new String[]{"studentID", "teacherID", "courseID"}, new String[]{this.item.get("id").toString(), UserUtils.getUid(this.activity), this.item.get("courseID").toString()}, new AskLeaveCallback(this));
        }
    }
}
