/*
 * Shows the course timetable by placing a `ClassViewFragment` in this screen's container under a
 * fixed title.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.ClassViewFragment;

public class ScheduleActivity extends BaseActivity {
	private static final String logTag = ScheduleActivity.class.getSimpleName();// log标签
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		initTitleBar();
		setTitleText("课程表");

		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.schrdule_fragmentContainer, new ClassViewFragment());
		trans.commit();
	}
	@Override
	public View getContentView() {
		// Returns null because the layout is set directly by resource id.
		return null;
	}
	
}
