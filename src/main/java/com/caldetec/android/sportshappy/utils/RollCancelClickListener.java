/*
 * Handles a click that cancels a sign-in: it posts the current user's id, the course id and the
 * student id from the row map. It passes itself to RollCancelCallback so the reply can reach both
 * the row and the checkbox.
 */
package com.caldetec.android.sportshappy.utils;

import android.view.View;
import android.widget.CompoundButton;

import com.caldetec.android.sportshappy.entry.BaseBean;

class RollCancelClickListener implements View.OnClickListener {
    /**
     * The checkbox whose tick is restored by RollCancelCallback if the cancel does not succeed.
     */
    final CompoundButton checkBox;
    final RollCheckListener rollCancelCheckListener;

    RollCancelClickListener(RollCheckListener rollCancelCheckListener, CompoundButton compoundButton) {
        this.rollCancelCheckListener = rollCancelCheckListener;
        this.checkBox = compoundButton;
    }

    @Override
    public void onClick(View view) {
        HttpUtils.request(this.rollCancelCheckListener.activity, 1, "http://www.clubapp.example/clientapi/cancelTheRoll.php", "ListViewItemBuilder", BaseBean.class, new String[]{"uid", "kechengid", "stuid"}, new String[]{UserUtils.getUid(this.rollCancelCheckListener.activity), this.rollCancelCheckListener.item.get("courseID").toString(), this.rollCancelCheckListener.item.get("id").toString()}, new RollCancelCallback(this));
    }
}
