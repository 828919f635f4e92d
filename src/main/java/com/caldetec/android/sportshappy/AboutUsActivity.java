/*
 * Shows the about screen: initViews inflates the about_us layout, fills its text from
 * ConfigHelper.getAboutUs, and shows the bottom section only when ConfigHelper.isDbEnabled is
 * true. The inflated root is not set as the window content; it is handed to BaseActivity through
 * getContentView, so that view stays null until initViews has run inside onCreate.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.ConfigHelper;

import app.util2.Logger;

/**
 * 关于我们
 */
@SuppressLint({"InflateParams", "CutPasteId"})
public class AboutUsActivity extends BaseActivity {

    private View rootView;
    private ImageButton backButton;
    private TextView aboutView;
    private View bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
    }

    private void initViews() {
        // Inflated with no parent because BaseActivity's pager adds this view to its own
        // container.
        rootView = getLayoutInflater().inflate(R.layout.about_us, null);
        backButton = (ImageButton) rootView.findViewById(R.id.about_us_backBtn);
        aboutView = (TextView) rootView.findViewById(R.id.about_us_aboutView);
        bottomLayout = rootView.findViewById(R.id.about_us_bottomLayout);

        if (ConfigHelper.isDbEnabled(this)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        aboutView.setText(ConfigHelper.getAboutUs(this));
        // Appending an empty string makes a null text log as "null".
        Logger.log("aboutus", ConfigHelper.getAboutUs(this) + "");
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public View getContentView() {
        return rootView;
    }
}
