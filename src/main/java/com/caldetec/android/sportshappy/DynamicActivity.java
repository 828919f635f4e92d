/*
 * Shows the page whose address is given in the URL_EXTRA extra inside a WebView, with a back
 * control that finishes the activity.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class DynamicActivity extends BaseActivity {

	/**
	 * Key under which callers put the address that onCreate loads.
	 */
	public static final String URL_EXTRA = "URL";

	private View rootView;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = getLayoutInflater().inflate(R.layout.tech_dynamics, null);
		setContentView(rootView);
		webView = (WebView) rootView.findViewById(R.id.tech_dynamics_webView);

		rootView.findViewById(R.id.tech_dynamics_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		webView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
	}

	@Override
	public View getContentView() {
		return rootView;
	}
}
