/*
 * A screen that shows the activity_main layout and offers a test method. That method shows a toast
 * and posts a follow-record request for the stored uid and a fixed student id. The callback does
 * not use the response body.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;

import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public View getContentView() {
        // Returns null; the layout comes from setContentView in onCreate.
        return null;
    }

    /**
     * Takes the clicked View, the form Android needs for a click handler. Request parameters are
     * matched by position: "uid" gets the current user's id, "studentid" gets "19883".
     */
    public void test(View view) {
        showToast("doStuff");
        HttpUtils.request(this,
                1,
                "http://api.sportsclub.example/clientapi/getfollowrecord.php",
                TAG,
                new String[]{"uid", "studentid"},
                new String[]{UserUtils.getUid(this), "19883"},
                new HttpUtils.ResponseCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String body) {
                    }

                    @Override
                    public void onFailure(String errorMsg) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

}
