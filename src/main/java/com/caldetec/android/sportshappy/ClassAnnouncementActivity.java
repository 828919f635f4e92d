/*
 * Shows the academic-notice screen: sets its layout, binds ButterKnife to this activity, places a
 * new TechDynamicsFragment in the container with replace, then sets up and titles the title bar.
 * The content comes from setContentView in onCreate, and getContentView returns null.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.fragments.TechDynamicsFragment;

/**
 * 教务通知
 */
public class ClassAnnouncementActivity
			extends BaseActivity {
	
	private static final String pageTag = "ClassAnnouncementActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_announcement);
		ButterKnife.bind(this);
		TechDynamicsFragment fragment = new TechDynamicsFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.class_announcement_container, fragment);
		transaction.commit();
		initTitleBar();
		setTitleText("教务通知");
	}

	public View getContentView() {
		return null;
	}
}
