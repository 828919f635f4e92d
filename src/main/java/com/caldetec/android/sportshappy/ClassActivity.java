/*
 * Hosts the class screen: sets its layout and a titled title bar, then puts a new GradeFragment
 * into the container; using replace means a fragment restored after recreation is swapped for a
 * fresh one.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.GradeFragment;

/**
 * 班级
 */
public class ClassActivity
			extends BaseActivity {	
	
	private static final String pageTag = "ClassActivity";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clazz);
		initTitleBar();
		setTitleText("班级");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(R.id.clazz_fragmentContainer, new GradeFragment());
	    ft.commit();
	}
	
	public View getContentView() {
		return null;
	}
	
}
