/*
 * Drives the launcher activity under Robolectric against the stub server's store. It checks what
 * each bottom tab shows and opens for a manager (role 3) and a student (role 1), the update dialog
 * and its download request, and the push badge and banner. login seeds the store and the stored
 * uid and role, so it has to run before launch builds the activity. tab switches by clicking a
 * container found by name and then lets the looper catch up. Results that appear only after the
 * stub server answers are polled with waitUntil before they are asserted.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import stubserver.Notices;
import stubserver.Store;

/** The tabbed home (opened after registration): its tabs, update check, push banner and badge, location. */
public class HomesTabsTest extends AppTestBase {

    /**
     * Adds a user with a fixed phone and password to the stub store, then writes its uid and role
     * to the app's preferences; call it before launch so the activity is built with this user
     * already stored. The returned user stays live in the store, so changing a field such as name
     * changes what later server answers carry (see the profile reload below).
     */
    private Store.User login(int role, String name) {
        Store.User u = server.store().addUser("13800000001", "pw", role);
        u.name = name;
        UserUtils.setUid(context, u.uid);
        PrefUtils.setRole(context, role);
        return u;
    }

    /**
     * setup runs create, start and resume, and the single idle runs whatever those steps posted to
     * the main looper. Each call builds a new activity, which is how the later checks see freshly
     * loaded server flags.
     */
    private LauncherActivity launch() throws Exception {
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void tab(Activity a, int index) {
        // The container id is looked up by name, so index 2 resolves to launcher_tab_container_2;
        // the tests use indexes 1 to 3.
        a.findViewById(a.getResources().getIdentifier("launcher_tab_container_" + index, "id", a.getPackageName())).performClick();
        // idleFor advances the paused looper clock by 600 ms, so work posted with a delay up to
        // that long also runs, not only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }





    @Test
    public void managerTabsOpenTheirScreensAndTheCrmCheckHolds() throws Exception {
        Store.User u = login(3, "王教练");
        LauncherActivity a = launch();
        assertEquals("SearchActivity", click(a, R.id.launcher_search));
        // Clears earlier toasts so the check below can only match a toast raised by switching to
        // the class tab.
        ShadowToast.reset();
        tab(a, 1);
        waitUntil(() -> "您还没加入任何班级".equals(latestToast()));
        assertEquals("您还没加入任何班级", latestToast());
        tab(a, 2);
        // A manager does not get the comment-and-summary entry; the student test expects to open
        // it from the same tab.
        assertEquals(View.GONE, a.findViewById(R.id.news_commentAndSummaryLayout).getVisibility());
        assertEquals("PostActivity", click(a, R.id.news_group));
        assertEquals("NotifyActivity", click(a, R.id.news_notify));
        assertEquals("SendSMSActivity", click(a, R.id.news_sms));
        assertEquals("正在开通中…", toastAfterClick(a, R.id.news_coachRankLayout));
        assertEquals("免费版暂未开通该模块", toastAfterClick(a, R.id.news_crm));
        tab(a, 3);
        waitUntil(() -> text(a, R.id.manager_me_name).equals("王教练"));
        assertEquals("王教练", text(a, R.id.manager_me_name));
        assertEquals("StaticsActivity", click(a, R.id.manager_me_tab1));
        assertEquals("SmallVideoActivity", click(a, R.id.manager_me_tab2));
        assertEquals("SignManageActivity", click(a, R.id.manager_me_list0));
        assertEquals("ExamInfoActivity", click(a, R.id.manager_me_list1));
        assertEquals("SettingActivity", click(a, R.id.manager_me_list2));
        assertEquals("ManagerScoreManageActivity", click(a, R.id.manager_me_list3));
        // back from the profile editor with OK: the me tab reloads
        a.findViewById(R.id.manager_me_avatar).performClick();
        // The started intent is popped from the shadow's queue and must be handed back unchanged
        // to receiveResult so the result reaches this activity as the answer to that request.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(UInfoEditActivity.class.getName(), edit.getComponent().getClassName());
        // Renamed in the store before returning RESULT_OK, so the new name can only show up if the
        // me tab reloads from the server.
        u.name = "王总";
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> text(a, R.id.manager_me_name).equals("王总"));
        assertEquals("王总", text(a, R.id.manager_me_name));
        // a paid club opens the CRM from the news tab
        server.store().homes.crmPaid = true;
        LauncherActivity again = launch();
        tab(again, 2);
        assertEquals("CRMManageActivity", click(again, R.id.news_crm));
    }

    @Test
    public void studentTabsHideTheManagersEntries() throws Exception {
        Store.User u = login(1, "小明");
        // Enrolling the student in one class is what gives the grade list exactly one group
        // holding one child row.
        server.store().addClazz("足球初级班", "").students.add(u.uid);
        LauncherActivity a = launch();
        tab(a, 1);
        ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.grade_expandListView)).getRefreshableView();
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // A null convertView makes the adapter inflate a new row, whose class layout click must
        // start the student detail screen with the class name as the gradeName extra.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("足球初级班", ((TextView) row.findViewById(R.id.item_club_grade_child_nameView)).getText().toString());
        row.findViewById(R.id.item_club_grade_child_classLayout).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GradeDetailForStudentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("足球初级班", detail.getStringExtra("gradeName"));
        tab(a, 2);
        assertEquals(View.GONE, a.findViewById(R.id.news_crm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.news_sms).getVisibility());
        assertEquals("CommentAndSummaryActivity", click(a, R.id.news_commentAndSummaryLayout));
        tab(a, 3);
        waitUntil(() -> text(a, R.id.student_me_name).equals("小明"));
        assertEquals("StudentScoreManageActivity", click(a, R.id.student_me_tab1));
        assertEquals("VIPCardActivity", click(a, R.id.student_me_list0));
        assertEquals("MyExamActivity", click(a, R.id.student_me_list1));
        assertEquals("SettingActivity", click(a, R.id.student_me_list2));
    }

    @Test
    public void offersANewerVersionAndDownloadsIt() throws Exception {
        login(3, "王教练");
        // The stub server will serve these exact bytes at the apk path, so the URL handed to
        // DownloadManager can be fetched and compared byte for byte.
        byte[] apk = "new version package".getBytes(StandardCharsets.UTF_8);
        server.store().files.put("/upload/sportshappy-20.apk", apk);
        server.store().homes.newestVersion = 20;
        server.store().homes.news = "修复若干问题";
        server.store().homes.apk = "/upload/sportshappy-20.apk";
        launch();
        waitUntil(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        String url = server.baseUrl() + "/upload/sportshappy-20.apk";
        // The dialog text is the release notes, a newline, then the manual-download hint ending in
        // the full URL built from the server's base URL.
        assertEquals("修复若干问题\n如果下载失败，您可以尝试手动，下载地址：" + url,
                ((TextView) dialog.findViewById(R.id.upload_infoView)).getText().toString());
        dialog.findViewById(R.id.upload_okBtn).performClick();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Pressing OK must enqueue exactly one DownloadManager request, and its URI must be the
        // same URL shown in the dialog.
        assertEquals(1, shadowOf(dm).getRequestCount());
        String offered = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
        assertEquals(url, offered);
        try (InputStream in = new URL(offered).openStream()) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        // the same version as installed: nothing offered
        ShadowDialog.reset();
        server.store().homes.newestVersion = 19;
        launch();
        waitUntil(() -> false);
        assertEquals(null, updateDialog());
    }

    /**
     * The latest dialog only counts as the update dialog if it contains the upload OK button; any
     * other dialog, or none, gives null.
     */
    private static Dialog updateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.findViewById(R.id.upload_okBtn) != null ? d : null;
    }

    @Test
    public void pushRaisesTheBadgeAndTheBannerAndReadingClearsThem() throws Exception {
        Store.User coach = server.store().addUser("13800000009", "pw", 3);
        Store.User u = login(1, "小明");
        // A notice from a coach to this student gives one unread item before the activity opens.
        Notices.add(server.store(), coach.uid, 6, "明天停课", false, List.of(u.uid));
        // 离开再回来两次：推送仍只算一次
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().pause().resume().pause().resume().get();
        waitUntil(() -> text(a, R.id.launcher_red_dot).equals("1"));
        Thread.sleep(300); // 每次回来的未读查询都已答复
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.launcher_red_dot).getVisibility());
        // The alias saved in the push preferences must be the logged-in user's uid.
        assertEquals(u.uid, context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getString("alias", null));
        Bundle push = new Bundle();
        push.putString(JPushInterface.EXTRA_MESSAGE, "周六加课");
        // Delivering a custom message raises the unread count from 1 to 2 and shows the message
        // text in the class banner.
        JPushInterface.deliver(context, JPushInterface.ACTION_MESSAGE_RECEIVED, push);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(a, R.id.launcher_red_dot));
        assertEquals("周六加课", text(a, R.id.view_class_notifyAlertView));
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_class_notifyAlertView).getVisibility());
        // Opening the banner goes to NotifyActivity and hides the banner, but the badge stays
        // until the read broadcast below.
        assertEquals("NotifyActivity", click(a, R.id.view_class_notifyAlertView));
        assertEquals(View.GONE, a.findViewById(R.id.view_class_notifyAlertView).getVisibility());
        // The read broadcast is what clears the badge.
        context.sendBroadcast(new Intent(LauncherActivity.ACTION_NOTIFY_READ));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.launcher_red_dot).getVisibility());
        // no stored city and no fix here: the city is not set
        assertEquals("定位失败", text(a, R.id.launcher_cityView));
        assertTrue(PrefUtils.getSelectCity(context).isEmpty());
    }
}
