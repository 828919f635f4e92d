/*
 * Shows the splash layout for 1.5 seconds, then routes once and closes. A first launch goes to the
 * guide and records that it ran. A logged-in user goes to the student or manager home according to
 * the stored role. Anyone else goes to login. Resume and pause are also forwarded to
 * JPushInterface.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

public class SplashActivity extends BaseActivity {
    @Override
    public View getContentView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The Handler is created on the main thread, so the 1500 ms delayed routing runs there.
        // finish in each branch closes the splash after the next screen starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PrefUtils.isFirstOpen(getApplicationContext())) {
                    PrefUtils.setFirstOpenDone(SplashActivity.this);
                    Intent intent = new Intent(getApplicationContext(), GuideActivity.class);
                    ActivityUtils.startActivity(SplashActivity.this, intent);
                    finish();
                } else if (UserUtils.isLogin(getApplicationContext())) {
                    // Role 1 selects the student home; every other value goes to the manager home.
                    if (PrefUtils.getRole(SplashActivity.this) == 1) {
                        Intent intent = new Intent(getApplicationContext(), StudentLauncherActivity.class);
                        ActivityUtils.startActivity(SplashActivity.this, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ManagerLauncherActivity.class);
                        ActivityUtils.startActivity(SplashActivity.this, intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    ActivityUtils.startActivity(SplashActivity.this, intent);
                    finish();
                }
            }
        }, 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
