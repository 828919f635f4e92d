/*
 * Hosts a two-page pager, my classes and finished classes, switched either by two toggle buttons
 * or by swiping. Button selection is kept in step with the current page in both directions. The
 * pages come from a FragmentPagerAdapter on the child fragment manager, and each page it creates
 * is recorded in pageFragments so that resetInitialized can pass the reset down to it. A
 * notification banner can be filled from outside through showNotify; tapping it opens
 * NotifyActivity and hides the banner. notifyAlertView is only assigned in initViews, so
 * showNotify and hideNotifyAlert need initData to have run first.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caldetec.android.sportshappy.NotifyActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.ActivityUtils;

@SuppressLint("InflateParams")
public class ClassViewFragment extends LazyLoadFragment {

    private static final String TAG = "ClassView";

    private View rootView;
    private XViewPager viewPager;
    private Button myClassButton;
    private Button finishedClassButton;

    /**
     * Indexed by pager position; a slot stays null until the adapter has created that page, and
     * null slots are skipped in resetInitialized.
     */
    private LazyLoadFragment[] pageFragments = new LazyLoadFragment[3];
    private TextView notifyAlertView;

    private TechDynamicsFragment helper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        rootView = inflater.inflate(R.layout.view_class, container, false);
        return rootView;
    }

    /**
     * Sets the banner text before making it visible, so the old text never flashes.
     */
    public void showNotify(String notify) {
        notifyAlertView.setText(notify);
        showNotifyAlert();
    }

    private void showNotifyAlert() {
        notifyAlertView.setVisibility(View.VISIBLE);
    }

    public void hideNotifyAlert() {
        notifyAlertView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        initViews();
        // Page 0 matches the button preselected in initViews, so the buttons and the page agree
        // from the start.
        viewPager.setCurrentItem(0);
    }

    private void initViews() {
        myClassButton = (Button) rootView.findViewById(R.id.view_class_myClassBtn);
        finishedClassButton = (Button) rootView.findViewById(R.id.view_class_finishedClassBtn);

        viewPager = (XViewPager) rootView.findViewById(R.id.view_class_viewPager);
        // With only two pages, a limit of 2 keeps both page fragments alive when the user
        // switches, instead of destroying and recreating them.
        viewPager.setOffscreenPageLimit(2);

        notifyAlertView = (TextView) rootView.findViewById(R.id.view_class_notifyAlertView);

        // Sets the initial selection directly, because no page-change callback fires for the first
        // page.
        myClassButton.setSelected(true);

        myClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected button is ignored; otherwise selection flips and
                // the pager jumps to page 0 without a scroll animation.
                if (!myClassButton.isSelected()) {
                    myClassButton.setSelected(true);
                    finishedClassButton.setSelected(false);

                    viewPager.setCurrentItem(0, false);
                }
            }
        });

        finishedClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the first button: a repeat tap does nothing, and a new tap selects
                // page 1 without animation.
                if (!finishedClassButton.isSelected()) {
                    finishedClassButton.setSelected(true);
                    myClassButton.setSelected(false);

                    viewPager.setCurrentItem(1, false);
                }
            }
        });

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for positions below getCount, here 0 and
                // 1, and only when it has no fragment for that position yet.
                LazyLoadFragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new MyClassFragment();
                        break;
                    case 1:
                        fragment = new MyClassFinishedFragment();
                        break;
                }

                // The newest instance for each position replaces the old reference, so
                // resetInitialized reaches the live page.
                pageFragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs after swipes and after button jumps alike, so the button state always ends
                // up matching the shown page.
                switch (position) {
                    case 0:
                        myClassButton.setSelected(true);
                        finishedClassButton.setSelected(false);
                        break;
                    case 1:
                        finishedClassButton.setSelected(true);
                        myClassButton.setSelected(false);
                        break;
                    case 2:
                        finishedClassButton.setSelected(false);
                        myClassButton.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        notifyAlertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notification screen through ActivityUtils, then hides the banner so it
                // does not stay up once the user has acted on it.
                Intent intent = new Intent(getActivity(), NotifyActivity.class);
                ActivityUtils.startActivity(getActivity(), intent);
                hideNotifyAlert();
            }
        });

    }

    public void onVisible() {

    }

    @Override
    public void resetInitialized() {
        // Resets this fragment first, then each child page created so far, so the pages are reset
        // along with their host.
        super.resetInitialized();
        for (LazyLoadFragment fragment : pageFragments) {
            if (fragment != null) {
                fragment.resetInitialized();
            }
        }
    }
}
