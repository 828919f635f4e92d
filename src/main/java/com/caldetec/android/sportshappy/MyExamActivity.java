/*
 * Fetches the signed-in user's exam record from the server and shows it in two tabbed fragments.
 * onCreate binds views and listeners, then calls loadExamInfo. loadExamInfo hides the content and
 * failure layouts and posts the user id through HttpUtils.request. Its callback builds the pager
 * adapter on a parsed success, shows a server-side error as a toast, and on a request failure
 * reveals the failure layout, whose retry button calls loadExamInfo again; the loading dialog
 * opened in onStart is closed in onFinish.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.caldetec.android.sportshappy.entry.LevelGradeData;
import com.caldetec.android.sportshappy.entry.ResponseExamInfo;
import com.caldetec.android.sportshappy.fragments.ExamGradeFragment;
import com.caldetec.android.sportshappy.fragments.ExamLevelFragment;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

public class MyExamActivity extends BaseActivity {
	private static final String TAG = "MyExamActivity";
	private View backView;
	private View contentLayout;
	private XViewPager viewPager;
	private TabLayout tabLayout;
	private View failLayout;
	private Button retryButton;
	/**
	 * Rebuilt on every successful load, so a retry replaces whatever adapter the pager held
	 * before.
	 */
	private FragmentPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_exam);
		initViews();
		bindListeners();

		loadExamInfo();
	}

	private void initViews() {
		backView = findViewById(R.id.my_exam_back);
		contentLayout = findViewById(R.id.my_exam_contentLayout);
		viewPager = (XViewPager) findViewById(R.id.my_exam_viewPager);
		tabLayout = (TabLayout) findViewById(R.id.my_exam_tabLayout);
		failLayout = findViewById(R.id.my_exam_failLayout);
		retryButton = (Button) findViewById(R.id.my_exam_retryBtn);
	}

	private void bindListeners() {
		// Both layouts start hidden, so only the loading dialog is visible until the first
		// response arrives.
		failLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadExamInfo();
			}
		});
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadExamInfo() {
		// Reset before each request, including retries, so a stale failure panel does not stay on
		// screen while loading.
		failLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		HttpUtils.ResponseCallback<String> callback = new HttpUtils.ResponseCallback<String>() {
			Dialog loadingDialog;

			@Override
			public void onStart() {
				loadingDialog = showLoadingDialog(TAG, true, true);
			}

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				ResponseExamInfo response = gson.fromJson(result,
						ResponseExamInfo.class);
				// A well-formed reply whose msg reports failure leaves both layouts hidden; only
				// the toast explains the empty screen.
				if (response.getMsg().isSuccess()) {
					showGrades(response.getData());
				} else {
					ToastUtils.show(MyExamActivity.this, response.getMsg()
							.getText());
				}
			}

			private void showGrades(final LevelGradeData data) {
				contentLayout.setVisibility(View.VISIBLE);
				pagerAdapter = new FragmentPagerAdapter(
						getSupportFragmentManager()) {

					@Override
					public int getCount() {
						// Fixed at two pages: position 0 builds ExamLevelFragment and position 1
						// builds ExamGradeFragment, matching the titles in getPageTitle.
						return 2;
					}

					@Override
					public Fragment getItem(int position) {
						Fragment fragment = null;
						switch (position) {
						case 0:
							fragment = new ExamLevelFragment();
							break;
						case 1:
							fragment = new ExamGradeFragment();
							break;
						default:
							break;
						}
						// Both fragments receive the same LevelGradeData object under the key
						// "data".
						Bundle args = new Bundle();
						args.putSerializable("data", data);
						fragment.setArguments(args);
						return fragment;
					}

					@Override
					public CharSequence getPageTitle(int position) {
						String title = "";
						switch (position) {
						case 0:
							title = "级位";
							break;
						case 1:
							title = "段位";
							break;
						default:
							break;
						}
						return title;
					}
				};
				viewPager.setAdapter(pagerAdapter);
				// Must follow setAdapter, because the tabs take their count and titles from the
				// adapter's getCount and getPageTitle.
				tabLayout.setupWithViewPager(viewPager);
			}

			@Override
			public void onFailure(String result) {
				showFailure();
			}

			@Override
			public void onFinish() {
				// Closes the dialog created in onStart, after success and failure alike.
				loadingDialog.dismiss();
			}

			private void showFailure() {
				failLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
		};
		String url = "http://api.sportsclub.example/clientapi/studentExamInfo.php";
		String[] paramNames = { "uid" };
		// The user id is the only parameter sent with the request.
		String[] paramValues = { UserUtils.getUid(MyExamActivity.this) };
		HttpUtils.request(MyExamActivity.this, url, TAG, paramNames, paramValues,
				callback);
	}

	@Override
	public View getContentView() {
		return null;
	}
}
