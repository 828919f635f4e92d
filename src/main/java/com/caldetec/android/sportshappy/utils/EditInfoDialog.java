/*
 * Shows a styled dialog with a text field prefilled from editText and an OK button, and hands the
 * trimmed text to the callback when OK is pressed.
 */
package com.caldetec.android.sportshappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldetec.android.sportshappy.R;

public class EditInfoDialog {

  @SuppressLint("InflateParams")
  public static void showEditInfoDialog(Activity activity, String editText, final EditInfoCallback callback) {
    final Dialog dialog = new Dialog(activity, R.style.custom_window_dialog);
    LayoutInflater layoutInflater = activity.getLayoutInflater();
    View layout = layoutInflater.inflate(R.layout.edit_info_dalog, null);
    final EditText editTextView = layout.findViewById(R.id.edit_info_dialog_editText);
    Button okBtn = layout.findViewById(R.id.edit_info_dialog_okBtn);

    dialog.setContentView(layout);
    editTextView.setText(editText);

    okBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        // The dialog is closed before the text is read; the EditText reference is still held, so
        // its contents are intact.
        dialog.dismiss();
        // Leading and trailing whitespace is removed, so input of only spaces reaches the callback
        // as an empty string.
        String enteredText = editTextView.getText().toString().trim();
        // A null callback is allowed; OK then only closes the dialog.
        if (callback != null) {
          callback.onInfoEntered(enteredText);
        }
      }
    });

    dialog.show();
  }

  /**
   * Receives the trimmed text after the dialog has already been dismissed.
   */
  public interface EditInfoCallback {
    void onInfoEntered(String string);
  }
}
