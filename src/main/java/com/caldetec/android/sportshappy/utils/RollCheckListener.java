package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;

final class RollCheckListener implements CompoundButton.OnCheckedChangeListener {
    final Activity activity;
    final TextView signedView;
    final Map item;

    RollCheckListener(Map map, Activity activity, TextView textView) {
        this.item = map;
        this.activity = activity;
        this.signedView = textView;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (Boolean.parseBoolean(this.item.get("isSign").toString())) {
            if (!isChecked) {
                DialogUtil.showConfirmDialog(this.activity, "确认取到签到吗？", new CancelRollClickListener(this, compoundButton), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        compoundButton.setChecked(true);
                    }
                }).show();
            }
        } else {
            this.item.put("select", Boolean.valueOf(isChecked));
        }
    }
}
