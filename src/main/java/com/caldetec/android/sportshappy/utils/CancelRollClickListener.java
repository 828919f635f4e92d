/*
 * Handles the confirm button for cancelling a sign-in: it posts the current user's id, the course
 * id and the student id from the row map. It passes itself to CancelRollCallback so the reply can
 * reach both the row and the checkbox.
 */
package com.caldetec.android.sportshappy.utils;

import android.view.View;
import android.widget.CompoundButton;

import com.caldetec.android.sportshappy.entry.BaseBean;

class CancelRollClickListener implements View.OnClickListener {
    /**
     * The checkbox the user unticked; CancelRollCallback ticks it again if the cancel does not
     * succeed.
     */
    final CompoundButton checkBox;
    final RollCheckListener rollCheckListener;

    CancelRollClickListener(RollCheckListener rollCheckListener, CompoundButton compoundButton) {
        this.rollCheckListener = rollCheckListener;
        this.checkBox = compoundButton;
    }

    @Override
    public void onClick(View view) {
        HttpUtils.request(this.rollCheckListener.activity, 1, "http://www.clubapp.example/clientapi/cancelTheRoll.php", "ListViewItemBuilder", BaseBean.class, new String[]{"uid", "kechengid", "stuid"}, new String[]{UserUtils.getUid(this.rollCheckListener.activity), this.rollCheckListener.item.get("courseID").toString(), this.rollCheckListener.item.get("id").toString()}, new CancelRollCallback(this));
    }
}
