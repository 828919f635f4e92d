/*
 * Builds a styled dialog that lists the given strings, one row each, and passes row clicks to the
 * caller's listener.
 */
package com.caldetec.android.sportshappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldetec.android.sportshappy.R;

public class ListSelectDialog {

  @SuppressLint("InflateParams")
  public static Dialog showListSelectDialog(Activity activity, String[] items, AdapterView.OnItemClickListener listener) {
    final Dialog dialog = new Dialog(activity, R.style.custom_window_dialog);
    LayoutInflater layoutInflater = activity.getLayoutInflater();
    View layout = layoutInflater.inflate(R.layout.list_select_dialog, null);

    dialog.setContentView(layout);

    ListView listView = layout.findViewById(R.id.list_select_dialog_listView);

    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.item_dialog_select, R.id.item_dialog_select_textView, items);
    listView.setAdapter(adapter);

    // With a null listener the rows still appear but clicks do nothing.
    if (listener != null) {
      listView.setOnItemClickListener(listener);
    }

    // The dialog is returned unshown, so the caller must call show(); the listener is not wired to
    // dismiss it, so closing it after a pick is also the caller's job.
    return dialog;
  }
}
