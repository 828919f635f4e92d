/*
 * Flips the soft keyboard between shown and hidden; with HIDE_NOT_ALWAYS it stays up if it was
 * shown with SHOW_FORCED.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
  public static void toggleKeyboard(Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
  }
}
