/*
 * Robolectric tests that drive the profile, sports and settings screens against the stub server
 * that AppTestBase starts. Before each test a role 3 user is seeded and logged in by writing its
 * uid and role to prefs, so screens load that user from the server. Helpers click a view, wait for
 * the activity it starts, check the target class and build that screen from the captured intent,
 * chaining screens as a user would. Assertions then read the server's store to confirm what each
 * request changed or left alone.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Account;
import stubserver.Store;

/** Own profile, sports, the manager's "more" menu, settings, about us and feedback. */
public class AccountProfileTest extends AppTestBase {

    private Store.User me;

    @Before
    public void logIn() {
        // Role 3 matches the manager home these tests open; sport "10" is preset, the same id that
        // grid position 0 yields below.
        me = server.store().addUser("13700000041", "secret", 3);
        me.name = "王教练";
        me.gender = "male";
        me.career = "教练";
        me.sports.add("10");
        // Storing uid and role locally makes the app treat this user as logged in without running
        // the login screen.
        UserUtils.setUid(context, me.uid);
        PrefUtils.setRole(context, 3);
    }

    /**
     * Screens hosted by BaseActivity expose their inflated layout through getContentView; when
     * that is null, the lookup falls back to the window.
     */
    private static View view(BaseActivity a, int id) {
        View content = a.getContentView();
        return content != null ? content.findViewById(id) : a.findViewById(id);
    }

    private Intent next(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array carries the polled intent out of the lambda; it stays null if
        // waitUntil runs out of retries.
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private <T extends Activity> T open(BaseActivity from, int id, Class<T> screen) throws InterruptedException {
        view(from, id).performClick();
        Intent next = next(from);
        // Checking the target class first makes a wrong navigation fail here rather than in a
        // later lookup.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume with the captured intent, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Opens the row's edit dialog, types the text and confirms. */
    private void edit(BaseActivity a, int row, String text) {
        view(a, row).performClick();
        // Relies on the click having shown the dialog synchronously; getLatestDialog returns the
        // most recent one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_info_dialog_editText)).setText(text);
        dialog.findViewById(R.id.edit_info_dialog_okBtn).performClick();
    }

    /** The manager's home once it has shown the user's name (loaded 300 ms after it opens). */
    private ManagerLauncherActivity home(String name) throws InterruptedException {
        ManagerLauncherActivity home = Robolectric.buildActivity(ManagerLauncherActivity.class).setup().get();
        // Advancing the paused main looper 300 ms lets the delayed profile load be posted; the
        // wait then polls until the name appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView nameView = home.findViewById(R.id.manager_me_name);
        waitUntil(() -> name.equals(nameView.getText().toString()));
        assertEquals(name, nameView.getText().toString());
        return home;
    }

    @Test
    public void editsOwnProfileFromTheHome() throws Exception {
        ManagerLauncherActivity home = home("王教练");
        UInfoEditActivity edit = open(home, R.id.manager_me_avatar, UInfoEditActivity.class);
        assertEquals("王教练", ((TextView) view(edit, R.id.uinfo_edit_nameView)).getText().toString());
        edit(edit, R.id.uinfo_edit_nameLayout, "李教练");
        edit(edit, R.id.uinfo_edit_addrLayout, "中山路 1 号");
        // The signature is asserted below to stay "".
        edit(edit, R.id.uinfo_edit_descLayout, "  "); // 空输入不算修改
        view(edit, R.id.uinfo_edit_genderLayout).performClick();
        ListView genders = ShadowDialog.getLatestDialog().findViewById(R.id.list_select_dialog_listView);
        // Position 1 of the gender list; the server then stores "female".
        genders.performItemClick(null, 1, 1); // 女
        view(edit, R.id.uinfo_edit_okBtn).performClick();
        // The OK button sends the changes, and the screen finishes only after the server answers,
        // so this waits.
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("李教练", me.name);
        assertEquals("中山路 1 号", me.addr);
        assertEquals("female", me.gender);
        assertEquals("", me.signature);
        // Career was not edited and keeps its seeded value.
        assertEquals("教练", me.career);
        // 主页重新读取资料
        ManagerLauncherActivity again = home("李教练");

        // 什么都没改: 直接关闭, 不发请求
        UInfoEditActivity unchanged = open(again, R.id.manager_me_avatar, UInfoEditActivity.class);
        // Changing the server copy after the screen loaded reveals any request: a sent update
        // would overwrite this name.
        me.name = "服务器上的名字";
        view(unchanged, R.id.uinfo_edit_okBtn).performClick();
        // Finishes at once, with no wait, because nothing changed.
        assertTrue(unchanged.isFinishing());
        assertEquals("服务器上的名字", me.name);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectsSportsForTheCoachProfile() throws Exception {
        // The coach form is built alone, without the registration flow before it.
        MoreInfoAddCoachActivity coach = Robolectric.buildActivity(MoreInfoAddCoachActivity.class).setup().get();
        view(coach, R.id.more_info_add_coach_sportsLayout).performClick();
        Intent started = next(coach);
        SportsSelectActivity select = Robolectric.buildActivity(SportsSelectActivity.class, started).setup().get();
        GridView grid = (GridView) view(select, R.id.sport_select_listView);
        assertEquals(25, grid.getAdapter().getCount());
        // Each tap toggles a sport, so tapping position 1 twice leaves positions 0 and 3 selected,
        // whose ids are "10" and "12".
        for (int position : new int[]{0, 1, 3, 1}) { // 足球, 篮球, 羽毛球, 篮球再点一次取消
            grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_sport_select_rootView).performClick();
        }
        view(select, R.id.sport_select_okBtn).performClick();
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        List<Map<String, Object>> sports = (List<Map<String, Object>>) result.getSerializableExtra("sports");
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> sport : sports) ids.add(sport.get("id").toString());
        assertEquals(List.of("10", "12"), ids);
        // Hands the picker's result back to the coach form as if the picker had returned; the form
        // joins the sport names with 、.
        shadowOf(coach).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals("足球、羽毛球", ((TextView) view(coach, R.id.more_info_add_coach_sportsView)).getText().toString());
    }

    @Test
    public void moreMenuAndSettingsOpenTheirScreens() throws Exception {
        // home(me.name) waits until the manager home has loaded before its more menu is clicked.
        MoreActivity more = open(home(me.name), R.id.manager_me_more, MoreActivity.class);
        // Parallel arrays: rows[i] must open screens[i]; the statistics row is found on this
        // screen despite its manager_me id.
        int[] rows = {R.id.more_sign, R.id.more_upgrade, R.id.manager_me_statistic};
        String[] screens = {"SignManageActivity", "ExamInfoActivity", "StaticsActivity"};
        for (int i = 0; i < rows.length; i++) {
            view(more, rows[i]).performClick();
            // nextScreen strips the leading dot from the short class name, so plain class names
            // compare.
            assertEquals(screens[i], nextScreen(more));
        }
        SettingActivity setting = open(more, R.id.more_setting, SettingActivity.class);
        // Only the started screen's name is checked here; the screen is not built.
        view(setting, R.id.setting_changePhone).performClick();
        assertEquals("ChangePhoneActivity", nextScreen(setting));
        AboutUsActivity about = open(setting, R.id.setting_aboutUs, AboutUsActivity.class);
        assertTrue(((TextView) view(about, R.id.about_us_aboutView)).getText().toString().startsWith("A sports club app"));
        assertEquals(View.GONE, view(about, R.id.about_us_bottomLayout).getVisibility()); // Config.xml isDB false
        view(about, R.id.about_us_backBtn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void sendsFeedbackFromTheSettings() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        FeedBackActivity feedback = open(setting, R.id.setting_feedback, FeedBackActivity.class);
        // 没写内容: 抖动, 不发请求
        ((EditText) view(feedback, R.id.feedback_contactView)).setText("13700000041");
        view(feedback, R.id.feedback_okBtn).performClick();
        assertNotNull(view(feedback, R.id.feedback_editText).getAnimation());
        assertTrue(server.store().account.feedback.isEmpty());
        ((EditText) view(feedback, R.id.feedback_editText)).setText(" 希望增加夜间课程 ");
        view(feedback, R.id.feedback_okBtn).performClick();
        waitUntil(feedback::isFinishing);
        assertEquals("提交成功，谢谢反馈.", ShadowToast.getTextOfLatestToast());
        List<Account.Feedback> sent = server.store().account.feedback;
        assertEquals(1, sent.size());
        // Surrounding spaces are trimmed before sending, while the contact number arrives exactly
        // as typed.
        assertEquals("希望增加夜间课程", sent.get(0).content);
        assertEquals("13700000041", sent.get(0).contact);
        // The request carries the uid that logIn stored.
        assertEquals(me.uid, sent.get(0).uid);
    }
}
