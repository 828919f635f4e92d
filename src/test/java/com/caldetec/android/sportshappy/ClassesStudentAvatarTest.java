/*
 * Tests replacing a student's avatar from the student details screen, with the test playing the
 * gallery: it writes a small JPEG and returns its file URI as the pick result. Success is seen in
 * two places, an AvatarEvent posted on the default EventBus and the uploaded bytes in the server's
 * file store. After the student is removed from the store, a second upload must show the server's
 * reason and post no event.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.events.StudentInfoView;
import stubserver.Store;

/** Staff replace a student's avatar from the student's details: photo taken, sent, stored. */
public class ClassesStudentAvatarTest extends AppTestBase {


    /** Taps the avatar, picks 从相册选择, and has the gallery hand back a photo. */
    private void choosePhoto(StudentInfoActivity a, String name) throws Exception {
        a.getContentView().findViewById(R.id.student_center_avatarView).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView);
        // Index 1 must be the gallery option before it is clicked.
        assertEquals("从相册选择", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // The pick must have been started for a result with ACTION_PICK; its intent is reused to
        // route the reply.
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = new File(context.getFilesDir(), name);
        // An 80×60 bitmap saved as a quality-90 JPEG gives a real file the app can decode and
        // upload.
        Bitmap bm = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream o = new FileOutputStream(photo)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Returning RESULT_OK with the file URI calls the screen's onActivityResult, which begins
        // the upload.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Catches the AvatarEvent the details post for other screens. */
    public static class AvatarCatcher {
        /**
         * One-element array, so the test can read the event the subscriber received.
         */
        final StudentInfoView.AvatarEvent[] posted = new StudentInfoView.AvatarEvent[1];

        @org.greenrobot.eventbus.Subscribe
        public void onAvatar(StudentInfoView.AvatarEvent e) {
            posted[0] = e;
        }
    }

    @Test
    public void staffReplaceAStudentsAvatar() throws Exception {
        Store store = server.store();
        Store.User coach = store.addUser("13700000051", "secret", 3);
        Store.User stu = store.addUser("13700000052", "secret", 1);
        stu.name = "小明";
        UserUtils.setUid(context, coach.uid);
        PrefUtils.setRole(context, 3);
        AvatarCatcher subscriber = new AvatarCatcher();
        StudentInfoView.AvatarEvent[] posted = subscriber.posted;
        // Registering before the screen is built and unregistering in finally keeps a failing test
        // from leaving the subscriber on the shared default bus.
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);
        try {
            StudentInfoActivity a = Robolectric.buildActivity(StudentInfoActivity.class,
                    new Intent(context, StudentInfoActivity.class).putExtra("classID", "1").putExtra("studentID", stu.uid)).setup().get();
            choosePhoto(a, "p.jpg");
            waitUntil(() -> posted[0] != null);
            assertEquals(stu.uid, posted[0].getUid());
            // The event's URL must equal the avatar URL the server stored.
            assertEquals(stu.avatar, posted[0].getUrl());
            // The part of the avatar URL from "/upload/" on is the key in the server's file map.
            String path = stu.avatar.substring(stu.avatar.indexOf("/upload/"));
            assertTrue(store.files.get(path).length > 0);

            // refused (the student is gone): the reason, then the offer to retry
            store.users.remove(stu.uid);
            // Cleared so that any new event would show.
            posted[0] = null;
            choosePhoto(a, "q.jpg");
            waitUntil(() -> "学员不存在".equals(latestToast()));
            assertEquals("学员不存在", latestToast());
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            // No event is posted when the upload is refused.
            assertEquals(null, posted[0]);
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
        }
    }
}
