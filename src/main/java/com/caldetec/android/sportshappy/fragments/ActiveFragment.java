/*
 * Shows a pull-to-refresh scroll screen whose child views are looked up only after the lazy-load
 * hook runs. onCreateView only inflates the layout and keeps its root. initData then binds the
 * child views and attaches the refresh listener, so both steps depend on rootView having been set
 * first. A pull down from the top sends a request through HttpUtils, tagged with this fragment's
 * TAG and carrying empty name and value arrays.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.HttpUtils;

/**
 * Silences lint warnings about repeated view ids and about inflating without a parent view.
 */
@SuppressLint({"CutPasteId", "InflateParams"})
public class ActiveFragment extends LazyLoadFragment {
    // Set in onCreateView and read by every findViewById call in initViews, so initViews must not
    // run before the view is created.
    private View rootView;

    private TextView postNewsView;
    private TextView notifyNewsView;

    private View postLayout;
    private View smsLayout;
    private View crmLayout;
    private View notifyLayout;
    private View postNewsLayout;
    private View notifyNewsLayout;

    // Passed as the request tag to HttpUtils so requests from this screen can be told apart.
    private static final String TAG = "ActiveFragment";

    private PullToRefreshScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.post, container, false);
        return rootView;
    }

    private void initViews() {
        postNewsLayout = rootView.findViewById(R.id.active_postNewsLayout);
        postNewsView = (TextView) rootView.findViewById(R.id.active_postNews);
        smsLayout = rootView.findViewById(R.id.active_smsLayout);
        crmLayout = rootView.findViewById(R.id.active_crmLayout);
        notifyLayout = rootView.findViewById(R.id.active_notifyLayout);
        notifyNewsView = (TextView) rootView.findViewById(R.id.active_notifyNews);
        notifyNewsLayout = rootView.findViewById(R.id.active_notifyNewsLayout);
        postLayout = rootView.findViewById(R.id.active_postLayout);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.active_scroll);
        // PULL_FROM_START allows only the pull-down gesture, so onPullDownToRefresh is the only
        // refresh callback that can fire in this mode.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void setupRefresh() {
        // OnRefreshListener2 reports pull-down and pull-up as separate callbacks, unlike the
        // single-callback listener.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // getActivity() is used as the request context, so the fragment must still be
                // attached when the user pulls.
                HttpUtils.request(
                        getActivity(),
                        "http://www.clubapp.example/clientapi/getNewPostNum.php",
                        TAG,
                        new String[]{
                        },
                        new String[]{
                        },
                        new HttpUtils.ResponseCallback<String>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(String response) {

                            }

                            @Override
                            public void onFailure(String message) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        }
                );
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }



    // The order matters: the views, including scrollView, must be bound before setupRefresh
    // attaches its listener.
    @Override
    public void initData() {
        initViews();
        setupRefresh();
    }
}
