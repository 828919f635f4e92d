/*
 * A dialog in the custom_window_dialog style whose content is the loading layout, with a message
 * text view that callers can change after construction.
 */
package com.caldetec.android.sportshappy.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;

public class LoadingDialog extends Dialog {
    private View loadingView;
    private TextView messageView;

    /**
     * The context must be an Activity, because its layout inflater is reached through a cast.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.custom_window_dialog);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        loadingView = ((Activity) context).getLayoutInflater().inflate(R.layout.loading, null);
        messageView = (TextView) loadingView.findViewById(R.id.loading_msgView);
        setContentView(loadingView);
    }

    /**
     * Sets the text of the view found in the loading layout at construction.
     */
    public void setMessage(String message) {
        this.messageView.setText(message);
    }
}
