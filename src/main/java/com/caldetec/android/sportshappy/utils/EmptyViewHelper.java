/*
 * Builds or refills an empty-state view from the empty layout, giving it an icon from a drawable
 * resource and a caption.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;

public class EmptyViewHelper {
  public static View createEmptyView(Activity activity, ViewGroup container, int resId, String text) {
    // Passing false gives the view the container's layout params but leaves attaching it to the
    // caller.
    View emptyView = activity.getLayoutInflater().inflate(R.layout.empty, container, false);
    ImageView imageView = emptyView.findViewById(R.id.empty_icon);
    TextView textView =  emptyView.findViewById(R.id.empty_text);

    textView.setText(text);
    imageView.setImageResource(resId);

    return emptyView;
  }

  /**
   * Works on a view from createEmptyView, or any view holding the same two ids, and returns that
   * same view.
   */
  public static View fillEmptyView(View emptyView, int resId, String text) {
    ImageView imageView = emptyView.findViewById(R.id.empty_icon);
    TextView textView =  emptyView.findViewById(R.id.empty_text);

    textView.setText(text);
    imageView.setImageResource(resId);

    return emptyView;
  }

}
