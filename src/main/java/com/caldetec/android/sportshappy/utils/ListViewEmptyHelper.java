package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldetec.android.sportshappy.R;

public class ListViewEmptyHelper {
  public static void setEmptyLayout(ListView listView, Context context) {
    // Inflates with no parent, so layout params from the empty layout's root are not applied.
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View emptyLayout = inflater.inflate(R.layout.empty_layout, null, false);
    // setEmptyView only toggles visibility of the given view, so it is added beside the list
    // here.
    if (listView.getParent() instanceof ViewGroup) {
      ((ViewGroup) listView.getParent()).addView(emptyLayout);
    }
    listView.setEmptyView(emptyLayout);
  }
}
