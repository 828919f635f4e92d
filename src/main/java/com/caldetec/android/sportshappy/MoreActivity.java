/*
 * A menu screen with four entries: sign, upgrade, statistics and settings. Each opens its own
 * screen with a plain intent and asks for no result. The layout is set first, then ButterKnife
 * fills the four view fields, and then one shared listener is attached to all of them.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MoreActivity extends BaseActivity {
	
	private static final String TAG = "MoreActivity";

	@BindView(R.id.more_upgrade)
	LinearLayout upgrade;
	@BindView(R.id.more_sign)
	LinearLayout sign;
	@BindView(R.id.more_setting)
	View setting;
	@BindView(R.id.manager_me_statistic)
	View statisticView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// Must follow setContentView: the generated binding searches the window's decor view, so
		// binding earlier would find none of the required ids and fail.
		ButterKnife.bind(this);
		setTitleText("更多");
		
		initTitleBar();
		bindClickListeners();
	}
	
	/**
	 * A single listener serves every entry and dispatches on the clicked view's id. A new entry
	 * therefore needs a bound field, a setOnClickListener call below and a matching case.
	 */
	private void bindClickListeners(){
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.more_sign: {
						openSignManage();
						break;
					}
					case R.id.more_upgrade: {
						openExamInfo();
						break;
					}
					case R.id.manager_me_statistic: {
						openStatistics();
						break;
					}
					case R.id.more_setting: {
						openSettings();
						break;
					}
					default: break;
				}
			}
		};
		upgrade.setOnClickListener(listener);
		sign.setOnClickListener(listener);
		setting.setOnClickListener(listener);
		statisticView.setOnClickListener(listener);
	}

	private void openStatistics() {
		Intent intent = new Intent(this, StaticsActivity.class);
		startActivity(intent);
	}

	private void openSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}
	
	private void openSignManage(){
		Intent intent = new Intent(this, SignManageActivity.class);
		startActivity(intent);
	}
	
	private void openExamInfo(){
		Intent intent = new Intent(this, ExamInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Content comes from a layout resource in onCreate, so no inflated view is kept here to hand
	 * back.
	 */
	@Override
	public View getContentView() {
		return null;
	}
}
