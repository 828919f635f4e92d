/*
 * Shows a dialog holding a DatePicker and an OK button. Pressing OK closes the dialog and then
 * passes the picked year, month and day to the optional listener.
 */
package com.caldetec.android.sportshappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.caldetec.android.sportshappy.R;

/**
 * 功能描述：日期选择对话框<br>
 */
public class DatePickerDialogHelper {
    public static void showDatePickerDialog(final Activity from,
                                            final OnDateSelectedListener selectedListener) {
        // Uses the default dialog theme, unlike the custom style of the city picker.
        final Dialog dialog = new Dialog(from);
        @SuppressLint("InflateParams")
        final View dialogView = from.getLayoutInflater().inflate(
                R.layout.date_select_dialog, null);
        final DatePicker datePicker = (DatePicker) dialogView
                .findViewById(R.id.date_select_dialog_datePicker);

        Button okBtn = (Button) dialogView.findViewById(R.id.date_select_dialog_okBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs; the picker still holds its values, so
                // reading them afterwards works.
                dialog.dismiss();
                // With a null listener the click only closes the dialog.
                if (selectedListener != null) {
                    selectedListener.onDateSelected(datePicker.getYear(),
                            datePicker.getMonth(), datePicker.getDayOfMonth());
                }
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    public interface OnDateSelectedListener {
        /**
         * 监听日期被选中，可通过参数获得当前日期
         *
         * @param year  当前年份
         * @param month 当前月份，从0开始计数，要加1显示
         * @param day   当前日，从1开始计数
         */
        void onDateSelected(int year, int month, int day);
    }
}
