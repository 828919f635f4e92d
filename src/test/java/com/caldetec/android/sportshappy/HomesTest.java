/*
 * Robolectric tests of the manager and student home screens against the stub server. login creates
 * a user with a name, signature and two sports and stores its uid and role; open builds the home,
 * runs its delayed first refresh and waits for the name. The tests then tap tiles and compare the
 * started screen, check that the CRM tile keeps its first licence answer, decode the QR card with
 * ZXing, follow the unread badge as notices are read, and switch between linked accounts only
 * while the server still links them.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Notices;
import stubserver.Store;

/** Home screens: the manager and student homes, their tiles, the CRM licence check, the QR card, linked accounts. */
public class HomesTest extends AppTestBase {

    /** A user of the role, logged in the way the app keeps it. */
    private Store.User login(String phone, int role, String name) {
        Store.User u = server.store().addUser(phone, "pw", role);
        u.name = name;
        u.signature = name + "的签名";
        // Sport ids 10 and 12 are shown by the homes as two names joined by "、", as the tile tests
        // assert.
        u.sports.add("10");
        u.sports.add("12");
        UserUtils.setUid(context, u.uid);
        PrefUtils.setRole(context, role);
        return u;
    }

    /** Opens the screen, lets its delayed first refresh run and waits until the profile shows. */
    private <T extends Activity> T open(Class<T> screen, int nameViewId, String name) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Advances the main looper clock by 600 ms so tasks posted with a delay up to that long
        // run; the wait then covers the server's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView nameView = activity.findViewById(nameViewId);
        waitUntil(() -> name.equals(nameView.getText().toString()));
        return activity;
    }




    @Test
    public void managerHomeShowsTheProfileAndOpensTheTiles() throws Exception {
        // Role 3 leads to the manager home.
        login("13800000001", 3, "王教练");
        ManagerLauncherActivity home = open(ManagerLauncherActivity.class, R.id.manager_me_name, "王教练");
        assertEquals("王教练的签名", ((TextView) home.findViewById(R.id.manager_me_desc)).getText().toString());
        assertEquals("足球、羽毛球", ((TextView) home.findViewById(R.id.manager_me_sports)).getText().toString());
        assertEquals("ScheduleActivity", click(home, R.id.manager_me_shecule));
        assertEquals("ClassActivity", click(home, R.id.manager_me_class));
        assertEquals("PostActivity", click(home, R.id.manager_me_dynamic));
        assertEquals("ManagerScoreManageActivity", click(home, R.id.manager_me_score));
        assertEquals("MoreActivity", click(home, R.id.manager_me_more));
        assertEquals("AddNewStuActivity", click(home, R.id.manager_me_addstu));
        assertEquals("ShopActivity", click(home, R.id.manager_me_shop));
        assertEquals("NotifyActivity", click(home, R.id.manager_me_news));
        assertEquals("UInfoEditActivity", click(home, R.id.manager_me_avatar));
        // The website tile starts no screen and only shows a toast.
        assertEquals("制作中，敬请期待", toastAfterClick(home, R.id.manager_me_website));
    }

    @Test
    public void crmStaysClosedUntilTheClubHasPaid() throws Exception {
        login("13800000001", 3, "王教练");
        ManagerLauncherActivity home = open(ManagerLauncherActivity.class, R.id.manager_me_name, "王教练");
        assertEquals("免费版暂未开通该模块", toastAfterClick(home, R.id.manager_me_crm));
        // Refused tiles start no screen.
        assertNull(nextScreen(home));
        // the first answer is kept: paying now does not open it on this screen
        server.store().homes.crmPaid = true;
        assertEquals("免费版暂未开通该模块", toastAfterClick(home, R.id.manager_me_crm));
        // A new home asks again and now sees the paid flag, so the tile opens the CRM screen.
        ManagerLauncherActivity again = open(ManagerLauncherActivity.class, R.id.manager_me_name, "王教练");
        assertEquals("CRMManageActivity", click(again, R.id.manager_me_crm));
    }

    @Test
    public void qrCardEncodesTheUsersId() throws Exception {
        Store.User u = login("13800000001", 3, "王教练");
        ManagerLauncherActivity home = open(ManagerLauncherActivity.class, R.id.manager_me_name, "王教练");
        home.findViewById(R.id.manager_me_qr).performClick();
        // Idles the looper so the QR dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("王教练", ((TextView) dialog.findViewById(R.id.qr_code_dialog_nameView)).getText().toString());
        ImageView qr = dialog.findViewById(R.id.qr_code_dialog_arView);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One int per pixel, read row by row with the bitmap width as stride; a 300 by 300 code
        // would take 90000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing binarises the pixels and decodes the QR code; its text must be exactly the user's
        // uid.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(u.uid, text);
        // Reset so latestToast returns the save message and not an earlier toast.
        ShadowToast.reset();
        qr.performLongClick();
        String saved = latestToast();
        assertTrue(saved.startsWith("已存储到手机："));
        // The path after the prefix must name a file holding at least one byte.
        assertTrue(new File(saved.substring("已存储到手机：".length())).length() > 0);
    }

    @Test
    public void studentHomeShowsTheProfileAndOpensTheTiles() throws Exception {
        Store.User u = login("13800000002", 1, "小明");
        // A male user gets the icon_mail drawable on the gender view.
        u.gender = "male";
        StudentLauncherActivity home = open(StudentLauncherActivity.class, R.id.student_me_name, "小明");
        assertEquals("足球、羽毛球", ((TextView) home.findViewById(R.id.student_me_sports)).getText().toString());
        assertEquals(R.drawable.icon_mail, shadowOf(((ImageView) home.findViewById(R.id.student_me_genderView)).getDrawable()).getCreatedFromResId());
        // one account only: no switch
        View switchView = home.findViewById(R.id.student_me_mapUser);
        waitUntil(() -> switchView.getVisibility() == View.GONE);
        assertEquals(View.GONE, switchView.getVisibility());
        assertEquals("ScheduleActivity", click(home, R.id.student_me_shecule));
        assertEquals("ClassActivity", click(home, R.id.student_me_class));
        assertEquals("PostActivity", click(home, R.id.student_me_dynamic));
        assertEquals("StudentScoreManageActivity", click(home, R.id.student_me_score));
        assertEquals("NotifyActivity", click(home, R.id.student_me_announcement));
        assertEquals("ShopActivity", click(home, R.id.student_me_shop));
        assertEquals("CommentAndSummaryActivity", click(home, R.id.more_comment));
        assertEquals("VIPCardActivity", click(home, R.id.more_vip));
        assertEquals("UInfoEditActivity", click(home, R.id.student_me_avatar));
        assertEquals("StudentMoreActivity", click(home, R.id.more_more));
        // The more screen is built directly so its own tiles can be tapped.
        StudentMoreActivity more = Robolectric.buildActivity(StudentMoreActivity.class).setup().get();
        assertEquals("MyExamActivity", click(more, R.id.more_upgrade));
        assertEquals("SettingActivity", click(more, R.id.more_setting));
    }

    @Test
    public void unreadBadgeCountsTheNoticesNotYetRead() throws Exception {
        Store.User coach = server.store().addUser("13800000001", "pw", 3);
        Store.User u = login("13800000002", 1, "小明");
        // Two notices from the coach to the student, neither read yet, so the badge starts at 2.
        Notices.Notice first = Notices.add(server.store(), coach.uid, 6, "明天停课", false, List.of(u.uid));
        Notices.add(server.store(), coach.uid, 2, "周六上课", false, List.of(u.uid));
        ActivityController<StudentLauncherActivity> controller = Robolectric.buildActivity(StudentLauncherActivity.class).setup();
        TextView dot = controller.get().findViewById(R.id.launcher_red_dot);
        waitForRequests();
        // The badge is checked after the base class waits for outstanding requests.
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("2", dot.getText().toString());
        // Marking the first notice read on the server lowers the unread count to 1.
        first.read.add(u.uid);
        // Passing through pause and resume makes the screen ask for the count again, which the
        // wait then sees as 1.
        controller.pause().resume();
        waitUntil(() -> "1".equals(dot.getText().toString()));
        assertEquals("1", dot.getText().toString());
        // the tiles answer once the profile has loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView name = controller.get().findViewById(R.id.student_me_name);
        waitUntil(() -> "小明".equals(name.getText().toString()));
        assertEquals("NotifyActivity", click(controller.get(), R.id.launcher_alert));
    }

    @Test
    public void switchesToALinkedAccountOnly() throws Exception {
        Store.User other = server.store().addUser("13800000003", "pw", 1);
        other.name = "小红";
        Store.User u = login("13800000002", 1, "小明");
        // A linked group holding both uids, which lets the student switch to the other account.
        server.store().homes.linked.add(new ArrayList<>(List.of(u.uid, other.uid)));
        StudentLauncherActivity home = open(StudentLauncherActivity.class, R.id.student_me_name, "小明");
        View switchView = home.findViewById(R.id.student_me_mapUser);
        waitUntil(() -> switchView.getVisibility() == View.VISIBLE);
        GridView grid = linkedAccounts(switchView);
        // The grid lists both accounts of the group, the current one included.
        assertEquals(2, grid.getAdapter().getCount());
        // unlinked meanwhile: the server refuses and the user stays
        server.store().homes.linked.clear();
        ShadowToast.reset();
        // Position 1 is the other account.
        grid.performItemClick(null, 1, 1);
        waitUntil(() -> latestToast() != null);
        assertEquals("该账号未与您绑定", latestToast());
        assertEquals(u.uid, UserUtils.getUid(context));
        // Linked again: the same tap now restarts the student home as the other user and finishes
        // the old home.
        server.store().homes.linked.add(new ArrayList<>(List.of(u.uid, other.uid)));
        grid.performItemClick(null, 1, 1);
        assertEquals("StudentLauncherActivity", nextScreen(home));
        assertEquals(other.uid, UserUtils.getUid(context));
        assertTrue(home.isFinishing());
    }

    /** Taps the switch view and returns the grid of linked accounts it shows. */
    private GridView linkedAccounts(View switchView) throws Exception {
        // Clears earlier dialogs so the wait below only accepts the dialog opened by this click.
        ShadowDialog.reset();
        switchView.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.map_user_info_show_grdiView) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.map_user_info_show_grdiView);
    }
}
