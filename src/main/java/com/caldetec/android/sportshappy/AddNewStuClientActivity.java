/*
 * Creation screen for a new client: it sets its own add_stu layout, places a fresh
 * ClientInfoFragment in the frame, and turns the header's right button into a save button that
 * calls the fragment's saveClientInfo. Because setContentView replaces BaseActivity's layout, the
 * title helpers inherited from BaseActivity find their header ids in add_stu.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.fragments.ClientInfoFragment;

public class AddNewStuClientActivity extends BaseActivity {
    private static final String TAG = AddNewStuClientActivity.class.getSimpleName();

    @BindView(R.id.add_stu_fragment)
    FrameLayout fragmentContainer;

    private ClientInfoFragment clientInfoFragment;

    public static void start(Activity activity, int requestCode) {
        // Launched for a result, so the caller receives it in onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, AddNewStuClientActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_stu);
        ButterKnife.bind(this);
        initFragment();
    }

    private void initFragment() {
        clientInfoFragment = (ClientInfoFragment) ClientInfoFragment.newInstance(null, null);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.add_stu_fragment, clientInfoFragment);
        // commit is asynchronous, so the fragment is attached after this method returns; the save
        // listener only runs on a later click.
        beginTransaction.commit();

        setTitleText("新建客户");
        initTitleBar();
        showRightTextButton();
        setRightTextButton("存储", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clientInfoFragment.saveClientInfo();
            }
        });
    }

    @Override
    public View getContentView() {
        return null;
    }
}
