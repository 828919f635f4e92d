/*
 * Hosts MeFragment for the uid passed in the intent, with editing turned off.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.MeFragment;

/**
 * 他人的个人主页：MeFragment 显示 extra "uid" 的资料，不可编辑
 */
public class UserProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        setTitleText("个人主页");
        initTitleBar();

        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new MeFragment();
            Bundle arguments = new Bundle();
            arguments.putString("uid", getIntent().getStringExtra("uid"));
            arguments.putBoolean("isEditable", false);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.user_profile_container, fragment).commit();
        }
    }

    @Override
    public View getContentView() {
        return null;
    }
}
