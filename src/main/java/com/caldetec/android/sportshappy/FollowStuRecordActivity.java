/*
 * Shows one student's follow-up records: start passes the student id as an extra, and onCreate
 * hands it to a FollowListFragment placed in the layout's container.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.FollowListFragment;

/**
 * 某个学员的跟进记录（FollowListFragment 按学员 id 加载，可添加跟进）
 */
public class FollowStuRecordActivity extends BaseActivity {

    public static void start(Activity activity, String studentId) {
        Intent intent = new Intent(activity, FollowStuRecordActivity.class);
        // onCreate reads the id back under the same EXTRA_ID key, so both sides must use it.
        intent.putExtra(FollowListFragment.EXTRA_ID, studentId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_stu_record);
        setTitleText("跟进记录");
        initTitleBar();

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.follow_stu_record_container,
                    FollowListFragment.newInstance(null, getIntent().getStringExtra(FollowListFragment.EXTRA_ID))).commit();
        }
    }

    @Override
    public View getContentView() {
        return null;
    }
}
