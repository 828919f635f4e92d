/*
 * Builds the notification category picker. It inflates a layout with seven buttons found by the id
 * names notify_type_select_btn0 to btn6. Each button's click reports its index to the
 * OnTypeSelectedListener. The button for the type given to the constructor is marked selected. As
 * a TabPage, its view is built once in the constructor, it always reports ready, and it has
 * nothing to refresh.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.caldetec.android.sportshappy.R;

import app.events.TabPage;

import app.util2.ResourceUtils;

public class NotifyTypePopup implements TabPage {
    private Activity activity;
    private View rootView;
    private OnTypeSelectedListener listener;
    private int type;

    public NotifyTypePopup(Activity activity, int currType, OnTypeSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.type = currType;
        buildView();

    }


    @SuppressLint("InflateParams")
    private void buildView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.notify_type_select, null);

        // Seven buttons, the same count as NotifyFragment.TYPE_NAMES.
        Button[]btns= new Button[7];

        for (int c = 0; c < btns.length; c++) {
            // Ids are looked up by name at runtime, so the layout must define all seven numbered
            // button ids.
            btns[c] = (Button) rootView.findViewById(ResourceUtils.getId(activity, String.format("notify_type_select_btn%d", c)));
            // A final copy of c is needed for the click handler, which reports this index.
            final int index=c;
            btns[c].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTypeSelected(index);
                    }
                }
            });
        }

        // currType must be 0..6 or this throws. Later clicks don't move the selection here; only
        // the listener is told.
        btns[type].setSelected(true);
    }


    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void refresh() {

    }

    public static interface OnTypeSelectedListener {
        public void onTypeSelected(int index);
    }
}
