/*
 * Shows a course's teaching plan in a WebView, or an empty placeholder when there is no plan URL.
 * The URL and course id come from the fragment arguments under "url" and "courseID". initData
 * reads them, finds the views, shows or hides the edit entry by role, and loads the plan. The
 * fragment stays registered on the default EventBus from onCreate to onDestroy, so an edit event
 * carrying a new plan URL replaces the stored one and reloads the page.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.caldetec.android.sportshappy.EditTeachPlanActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClassTechPlanFragment extends LazyLoadFragment {
    private View rootView;
    private static final String TAG = "ClassTechPlanFragment";

    private WebView webView;

    private View emptyView;
    private View editPlanView;
    private String teachPlanUrl;
    private String courseId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is paired with unregistering in onDestroy, so the bus never holds on to
        // a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.class_techplan, container, false);
        emptyView = rootView.findViewById(R.id.class_techplan_emptyView);
        // The placeholder's icon and text are set once here; loadPlan only toggles its visibility
        // afterwards.
        EmptyViewHelper.fillEmptyView(emptyView, R.drawable.icon_techplan_empty, "没有课程教案哟");
        return rootView;
    }


    @SuppressLint("InflateParams")
    private void initViews() {

        webView = (WebView) rootView.findViewById(R.id.class_techplan_webView);
        editPlanView = rootView.findViewById(R.id.class_techplan_editPlan);
    }

    private void updateEditVisibility() {
        // Users with the special role never see the edit entry; all other users do.
        if (PrefUtils.isSpecialRole(getContext())) {
            editPlanView.setVisibility(View.GONE);
        } else {
            editPlanView.setVisibility(View.VISIBLE);
        }
    }

    private void setupEditClick() {
        editPlanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the courseId read in initData, so this click only works after initData
                // has run.
                EditTeachPlanActivity.start(getActivity(), courseId);
            }
        });
    }

    @Subscribe
    public void onTeachPlanEditEvent(EditTeachPlanActivity.TechPlanEvent event) {
        teachPlanUrl = event.getTechPlan();
        loadPlan();
    }

    private void loadPlan() {
        // An empty URL shows the placeholder and hides the WebView; otherwise the two swap
        // visibility.
        if (StringUtils.isEmpty(teachPlanUrl)) {
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            // JavaScript is enabled before loadUrl so that scripts in the plan page run on its
            // first load.
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(teachPlanUrl);

        }
    }

    @Override
    public void initData() {
        // Requires the fragment to have been created with an arguments Bundle; both keys are read
        // as strings.
        teachPlanUrl = getArguments().getString("url");
        courseId = getArguments().getString("courseID");

        initViews();
        updateEditVisibility();
        setupEditClick();
        loadPlan();
    }


}
