/*
 * Runs a subclass's initData once the fragment is both shown to the user and has a view, whichever
 * of setUserVisibleHint or onResume sees that first. The other lifecycle overrides only log.
 */
package com.caldetec.android.sportshappy.fragments;

import android.support.v4.app.Fragment;

import app.util2.Logger;

public abstract class LazyLoadFragment extends Fragment {

    /**
     * Keeps initData to one run until resetInitialized clears it.
     */
    private boolean initialized = false;
    private static final String TAG = "XFragment";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getView check skips hints that arrive before onCreateView; onResume then picks up
        // that case.
        if (isVisibleToUser && !initialized && getView() != null) {
            initialized = true;

            Logger.debug(TAG,"doInitStuff:" + getClass().getSimpleName());
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onCreateView, so no view check is needed here.
        if (getUserVisibleHint() && !initialized) {
            initialized = true;
            Logger.debug(TAG,"doInitStuff:" + getClass().getSimpleName());
            initData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(TAG,"onDetach:\t" + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG,"onDstroyView:\t" + getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG,"onPause:\t" + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG,"onStop:\t" + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG,"onDestroy:\t" + getClass().getSimpleName());
    }

    public abstract void initData();

    /**
     * Clearing the flag lets the next visibility hint or resume run initData again.
     */
    public void resetInitialized() {
        this.initialized = false;
    }

}
