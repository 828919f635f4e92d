/*
 * Robolectric test of feedback with photos: the settings screen opens the feedback screen, whose
 * image button starts the media chooser's activity. The test then sends the broadcast of chosen
 * file paths itself, using two PNG files written by picture. After the text and contact are filled
 * in and sent, the store must hold the feedback with two distinct image keys, each naming a
 * non-empty uploaded file.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Account;
import stubserver.Store;

/** Feedback with photos: chosen through the media chooser, uploaded, then sent with their keys. */
public class FeedbackImagesTest extends AppTestBase {

    /** A PNG file of the given size, as a photo on the device. */
    private String picture(String name, int w, int h) throws Exception {
        // The file is written into the app's files directory and its absolute path is what the
        // chooser broadcast carries.
        File f = new File(context.getFilesDir(), name);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void feedbackCarriesTheUploadedImages() throws Exception {
        Store.User me = server.store().addUser("13700000041", "secret", 3);
        UserUtils.setUid(context, me.uid);
        PrefUtils.setRole(context, 3);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_feedback).performClick();
        // A one-element array lets the lambda hand back the started intent; the feedback screen is
        // then built from that same intent.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next[0]).setup().get();

        // the image button opens the media chooser; the chooser broadcasts the checked files
        feedback.getContentView().findViewById(R.id.feedback_imgUpload).performClick();
        assertEquals("com.learnncode.mediachooser.activity.HomeFragmentActivity",
                shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        // The action must equal the one the feedback screen listens for, and setPackage keeps the
        // broadcast inside the app.
        Intent chosen = new Intent("lNc_imageSelectedAction").setPackage(context.getPackageName());
        // Two pictures of different sizes, so two separate uploads are expected.
        chosen.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(picture("a.png", 40, 30), picture("b.png", 60, 20))));
        context.sendBroadcast(chosen);
        // Runs the receiver on the main looper so the images are attached before the form is
        // filled.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) feedback.getContentView().findViewById(R.id.feedback_editText)).setText("场馆灯光太暗");
        ((EditText) feedback.getContentView().findViewById(R.id.feedback_contactView)).setText("13700000041");
        feedback.getContentView().findViewById(R.id.feedback_okBtn).performClick();
        // Uploading and sending happen after the click returns, so the test waits for the screen
        // to finish before checking the toast and store.
        waitUntil(feedback::isFinishing);
        assertEquals("提交成功，谢谢反馈.", ShadowToast.getTextOfLatestToast());
        Account.Feedback sent = server.store().account.feedback.get(0);
        assertEquals("场馆灯光太暗", sent.content);
        assertEquals(2, sent.imgs.size());
        assertNotEquals(sent.imgs.get(0), sent.imgs.get(1));
        // Every key must resolve to a stored file under "/upload/" with at least one byte.
        for (String key : sent.imgs) assertTrue(server.store().files.get("/upload/" + key).length > 0);
    }
}
