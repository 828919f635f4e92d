/*
 * A settings menu with three entries, each opening another screen. One shared listener switches on
 * the clicked view's id, so a new entry needs both a case in the switch and its own
 * setOnClickListener call.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 设置：更换手机号、意见反馈、关于我们
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        initTitleBar();
        setTitleText("设置");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id not listed here matches no case and the tap does nothing.
                switch (v.getId()) {
                    case R.id.setting_changePhone:
                        startActivity(new Intent(SettingActivity.this, ChangePhoneActivity.class));
                        break;
                    case R.id.setting_feedback:
                        startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
                        break;
                    case R.id.setting_aboutUs:
                        startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                        break;
                }
            }
        };
        // Each view registered here must have a matching case above, or its taps are ignored.
        findViewById(R.id.setting_changePhone).setOnClickListener(listener);
        findViewById(R.id.setting_feedback).setOnClickListener(listener);
        findViewById(R.id.setting_aboutUs).setOnClickListener(listener);
    }

    /**
     * No view is supplied here; the layout comes from setContentView in onCreate.
     */
    @Override
    public View getContentView() {
        return null;
    }
}
