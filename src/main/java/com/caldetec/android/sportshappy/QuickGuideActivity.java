/*
 * Shows a static quick-guide screen whose only action is a back button that finishes the activity.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class QuickGuideActivity extends BaseActivity {

	private View rootView;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before bindListeners, which uses the button it finds.
		initView();
		bindListeners();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		rootView = getLayoutInflater().inflate(R.layout.quick_guide, null);
		backButton = (ImageButton) rootView
				.findViewById(R.id.quick_guide_backBtn);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			// 点击后回到之前的界面
			@Override
			public void onClick(View v) {
				QuickGuideActivity.this.finish();
			}
		});
	}

	@Override
	public View getContentView() {
		// Returns the root inflated in initView; it stays null until onCreate reaches initView.
		return rootView;
	}
}
