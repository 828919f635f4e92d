/*
 * Activity that only shows the manager_me layout; getContentView returns null, and it binds and
 * loads nothing else.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

public class ManagerMeActivity extends BaseActivity {
    private static final String TAG = "ManagerMeActivity";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.manager_me);
    }

    @Override
    public View getContentView() {
        return null;
    }
}
