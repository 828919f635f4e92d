/*
 * Builds two-button AlertDialogs from a message, two labels and two optional View listeners. The
 * confirm variants fix the labels, and the show variants also display the dialog and return it so
 * callers can dismiss it later. Every path goes through createChoiceDialog, which adapts the
 * dialog's button callbacks to View.OnClickListener.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认对话框：点击按钮后关闭对话框，再回调对应的监听（可为 null）
 */
public class DialogUtil {

    public static Dialog createConfirmDialog(Context context, String msg, View.OnClickListener okListener,
            View.OnClickListener cancelListener) {
        // Uses fixed Chinese confirm and cancel labels; showChoiceDialog accepts custom ones.
        return createChoiceDialog(context, msg, "确定", "取消", okListener, cancelListener);
    }

    /** 创建并显示 */
    public static Dialog showConfirmDialog(Context context, String msg, View.OnClickListener okListener,
            View.OnClickListener cancelListener) {
        Dialog dialog = createConfirmDialog(context, msg, okListener, cancelListener);
        // show() needs a Context that can host a window, such as an Activity, and must run on the
        // UI thread.
        dialog.show();
        return dialog;
    }

    public static Dialog showChoiceDialog(Context context, String msg, String positiveText, String negativeText,
            View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        Dialog dialog = createChoiceDialog(context, msg, positiveText, negativeText, positiveListener, negativeListener);
        dialog.show();
        return dialog;
    }

    private static Dialog createChoiceDialog(Context context, String msg, String positiveText, String negativeText,
            final View.OnClickListener positiveListener, final View.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            // getButton(which) passes the listener the actual Button that was
                            // tapped, so a View-based click listener can be reused here. The
                            // dialog closes after the tap whether or not a listener is given.
                            positiveListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            // Same adaptation for the negative button; with a null listener, the
                            // button only closes the dialog.
                            negativeListener.onClick(((AlertDialog) dialog).getButton(which));
                        }
                    }
                })
                .create();
    }
}
