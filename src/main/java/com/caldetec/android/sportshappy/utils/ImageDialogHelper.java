/*
 * Shows a bitmap in a dialog with a black-background style and returns the dialog so the caller
 * can close it.
 */
package com.caldetec.android.sportshappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.caldetec.android.sportshappy.R;

public class ImageDialogHelper {

  @SuppressLint("InflateParams")
  public static Dialog showImageDialog(Activity activity, Bitmap bitmap) {
      final Dialog dialog = new Dialog(activity, R.style.custom_window_dialog_withBlackBg);
      LayoutInflater layoutInflater = activity.getLayoutInflater();
      View layout = layoutInflater.inflate(R.layout.img_dialog, null);
      ImageView imageView = layout.findViewById(R.id.img_dialog_img);

      imageView.setImageBitmap(bitmap);

      dialog.setContentView(layout);
      // The dialog is already showing when returned, and no dismiss handler is set here, so
      // closing it is up to the caller.
      dialog.show();

      return dialog;
  }
}
