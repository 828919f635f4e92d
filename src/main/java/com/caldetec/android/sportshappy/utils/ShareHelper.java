/*
 * Shares a title and link as plain text through the system chooser, so the user picks the
 * receiving app.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public class ShareHelper {

    /** 用系统分享选择框分享标题和链接 */
    public static void showShareDialog(Activity activity, String title, String url, View rootView) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title and the URL go on separate lines: title "Run" gives "Run", a newline, then the
        // URL.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
