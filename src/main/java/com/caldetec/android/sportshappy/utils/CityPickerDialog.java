/*
 * Shows a dialog with two linked wheels, provinces and their cities, both filled from
 * AppConstants. The province wheel's change listener refills the city wheel. The OK handler maps
 * the two wheels' current indexes back to names and reports only the city name to the listener.
 */
package com.caldetec.android.sportshappy.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import app.storage.AppConstants;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.WheelView.ArrayWheelAdapter;
import com.caldetec.android.sportshappy.ui.WheelView.OnWheelChangedListener;
import com.caldetec.android.sportshappy.ui.WheelView.WheelView;

/**
 * 功能描述：城市选择器<br>
 */
@SuppressLint("InflateParams")
public class CityPickerDialog {
    public static void showCityPickerDialog(final Activity from, final OnCitySelectedListener listener){
        final Dialog dialog = new Dialog(from, R.style.custom_window_dialog);
        View cityDialogView = from.getLayoutInflater().inflate(R.layout.city_total_select, null);
        dialog.setContentView(cityDialogView);

        final WheelView cityView = (WheelView) cityDialogView.findViewById(R.id.city_total_select_cityView);
        final WheelView provinceView = (WheelView) cityDialogView.findViewById(R.id.city_total_select_provinceView);
        final Button okBtn = (Button) cityDialogView.findViewById(R.id.city_total_select_okBtn);

        provinceView.setViewAdapter(new ArrayWheelAdapter<String>(from, AppConstants.provinceNames));
        // The city wheel starts with the first province's cities, matching the province wheel's
        // first entry.
        String[] cities = AppConstants.citiesByProvince.get(AppConstants.provinceNames[0]).toArray(new String[] {});
        cityView.setViewAdapter(new ArrayWheelAdapter<String>(from, cities));

        provinceView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String province = AppConstants.provinceNames[newValue];
                // The new adapter puts the city wheel back on its first city.
                String[] cities = AppConstants.citiesByProvince.get(province).toArray(new String[] {});
                cityView.setViewAdapter(new ArrayWheelAdapter<String>(from, cities));
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String province = AppConstants.provinceNames[provinceView.getCurrentItem()];
                // The city collection is turned into an array again exactly as for the adapter, so
                // the wheel index picks the same city as long as the collection is not changed
                // while the dialog is open. The province is not reported, and a null listener just
                // closes the dialog.
                String city = AppConstants.citiesByProvince.get(province).toArray(new String[] {})[cityView.getCurrentItem()];
                if (listener != null)
                    listener.onCitySelected(city);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
