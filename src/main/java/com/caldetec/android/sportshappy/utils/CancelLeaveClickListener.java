/*
 * Handles the confirm button for cancelling a leave: it posts the row's student id, the current
 * user's id and the course id, and passes the reply to CancelLeaveCallback.
 */
package com.caldetec.android.sportshappy.utils;

import android.view.View;

import com.caldetec.android.sportshappy.entry.BaseBean;

class CancelLeaveClickListener implements View.OnClickListener {
    final AskLeaveClickListener askLeaveClickListener;

    CancelLeaveClickListener(AskLeaveClickListener askLeaveClickListener) {
        this.askLeaveClickListener = askLeaveClickListener;
    }

    @Override
    public void onClick(View view) {
        // The parameter names differ from the leave request's (stuid/uid/kechengid versus
        // studentID/teacherID/courseID), but they carry the same three values in this order.
        HttpUtils.request(this.askLeaveClickListener.activity, 1, "http://www.clubapp.example/clientapi/postcancelQingjia.php", "ListViewItemBuilder", BaseBean.class, new String[]{"stuid", "uid", "kechengid"}, new String[]{this.askLeaveClickListener.item.get("id").toString(), UserUtils.getUid(this.askLeaveClickListener.activity), this.askLeaveClickListener.item.get("courseID").toString()}, new CancelLeaveCallback(this));
    }
}
