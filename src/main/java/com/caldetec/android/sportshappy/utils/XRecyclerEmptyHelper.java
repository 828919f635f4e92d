/*
 * Inflates the empty layout with the recycler view's layout params, without attaching it, then
 * passes it to addHeaderView.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.View;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.XRecyclerView;

public class XRecyclerEmptyHelper {
  public static void setRecyclerEmptyView(XRecyclerView recyclerView, Activity activity) {
    View emptyLayout = activity.getLayoutInflater().inflate(R.layout.empty_layout, recyclerView, false);
    recyclerView.addHeaderView(emptyLayout);
  }
}
