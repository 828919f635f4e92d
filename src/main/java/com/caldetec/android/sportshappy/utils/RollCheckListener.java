/*
 * Reacts to a row's sign-in checkbox changing. For a row already signed in, only unticking
 * matters: the user is asked to confirm, the cancel is sent through CancelRollClickListener, and
 * the box is ticked again if the user declines. For a row not yet signed in, the tick state is
 * stored as the row's select flag and the optional listener is told so the page can recount.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caldetec.android.sportshappy.SignActivity;

import java.util.Map;

final class RollCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Activity activity;
    final TextView signedView;
    final Map item;
    /**
     * Null when the three-argument constructor is used; onCheckedChanged checks for null before
     * calling it.
     */
    SignActivity.OnSelectChangedListener listener;

    RollCheckListener(Map map, Activity activity, TextView textView) {
        this.item = map;
        this.activity = activity;
        this.signedView = textView;
    }

    // 签到页学员行：勾选变化时通知页面重新计数
    RollCheckListener(Map map, Activity activity, CompoundButton checkBox, TextView textView, SignActivity.OnSelectChangedListener listener) {
        this(map, activity, textView);
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (Boolean.parseBoolean(this.item.get("isSign").toString())) {
            // Ticking a signed row does nothing, which is why the callbacks can tick the box again
            // without looping.
            if (!isChecked) {
                DialogUtil.showConfirmDialog(this.activity, "确认取消签到吗？", new CancelRollClickListener(this, compoundButton), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining restores the tick; this re-enters onCheckedChanged with
                        // isChecked true, which is ignored.
                        compoundButton.setChecked(true);
                    }
                }).show();
            }
        } else {
            // AskLeaveClickListener reads this select flag and refuses leave for a ticked student.
            this.item.put("select", Boolean.valueOf(isChecked));
            if (this.listener != null) {
                this.listener.onChanged();
            }
        }
    }
}
