/*
 * Robolectric tests of the account flows outside the profile: registration, password recovery,
 * phone change and the guide screens, run against the stub server. Each flow starts from a built
 * activity, follows navigation by polling the intents it starts and builds the next screen from
 * them. Verification codes are requested through the UI and then read back from the server's store
 * by phone and usage, passed as "1" for registration, "2" for recovery and "3" for a phone change.
 * Toasts are read and cleared one at a time, so each assertion sees only the message from its own
 * step.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Start and account jobs that rest on auth codes: register, recover password, change phone; guides. */
public class AccountTest extends AppTestBase {

    /** A view of the screen (its content sits in BaseActivity's pager or is set directly). */
    static View view(BaseActivity a, int id) {
        // Falls back to the activity's window when the screen sets no content view.
        View content = a.getContentView();
        return content != null ? content.findViewById(id) : a.findViewById(id);
    }

    static void type(BaseActivity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** The next screen the activity starts, waiting for it. */
    Intent next(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array slot carries the intent out of the lambda; it stays null if waitUntil's
        // retries run out.
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks the view and opens the screen it starts, with the intent it was started with. */
    <T extends Activity> T open(BaseActivity from, int id, Class<T> screen) throws InterruptedException {
        view(from, id).performClick();
        Intent next = next(from);
        // Fails fast when the click opened a different screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private String toast() throws InterruptedException {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting makes the next call wait for a newer toast; otherwise the old message would
        // satisfy its wait at once.
        ShadowToast.reset();
        return text;
    }

    /** Asks for the code and reads it from the server, as the user reads the SMS. */
    private String code(BaseActivity a, int button, String phone, String usage) throws InterruptedException {
        view(a, button).performClick();
        // The button turning disabled shows that the request succeeded and the countdown began.
        waitUntil(() -> !view(a, button).isEnabled()); // 发出后 180 s 倒计时
        assertFalse(view(a, button).isEnabled());
        // Reads the code the server stored for this phone and usage.
        return server.store().authCode(phone, usage);
    }

    /** Login -> register; fills the form (student or the default coach) and submits it. */
    private RegActivity register(String phone, boolean student) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegActivity reg = open(login, R.id.login_regView, RegActivity.class);
        // Opening registration finishes the login screen.
        assertTrue(login.isFinishing());
        type(reg, R.id.reg_phoneview, phone);
        String code = code(reg, R.id.reg_verifyGetBtn, phone, "1");
        type(reg, R.id.reg_pwdView, "secret");
        type(reg, R.id.reg_pwdView2, "secret");
        type(reg, R.id.reg_verifyView, code);
        // Coach is the default role; the student button switches it before submitting.
        if (student) view(reg, R.id.reg_studentBtn).performClick();
        view(reg, R.id.reg_okBtn).performClick();
        return reg;
    }

    @Test
    public void registersACoachByDefault() throws Exception {
        RegActivity reg = register("13700000011", false);
        // A new coach goes on to the coach details form.
        assertEquals("MoreInfoAddCoachActivity", nextScreen(reg));
        Store.User u = server.store().userByPhone("13700000011");
        // The server keeps role 3 and the password, while the client stores the new uid and role,
        // so the user is now logged in.
        assertEquals(3, u.role);
        assertEquals("secret", u.pwd);
        assertEquals(u.uid, UserUtils.getUid(context));
        assertEquals(3, PrefUtils.getRole(context));
    }

    @Test
    public void registeredStudentGoesThroughProfileToTheStudentHome() throws Exception {
        RegActivity reg = register("13700000012", true);
        // next() keeps the intent so the student form can be built from it.
        Intent profile = next(reg);
        assertEquals(MoreInfoAddStudentActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, server.store().userByPhone("13700000012").role);
        assertEquals(1, PrefUtils.getRole(context));
        // 不补充资料直接确定 -> 带标签页的主页; 第四页按注册时选的角色
        MoreInfoAddStudentActivity more = Robolectric.buildActivity(MoreInfoAddStudentActivity.class, profile)
                .setup().get();
        LauncherActivity home = open(more, R.id.more_info_add_student_okBtn, LauncherActivity.class);
        ViewPager pager = home.findViewById(R.id.launcher_contentContainer);
        assertEquals("StudentMeFragment", ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getClass().getSimpleName());
    }

    @Test
    public void registrationChecks() throws Exception {
        // Seeds an already registered phone for the duplicate check.
        server.store().addUser("13700000013", "old", 3);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegActivity reg = open(login, R.id.login_regView, RegActivity.class);
        // 空的输入框抖动, 不发请求
        view(reg, R.id.reg_verifyGetBtn).performClick();
        view(reg, R.id.reg_okBtn).performClick();
        // Each of the four fields must have received an animation.
        for (int id : new int[]{R.id.reg_phoneview, R.id.reg_pwdView, R.id.reg_pwdView2, R.id.reg_verifyView}) {
            assertNotNull(view(reg, id).getAnimation());
        }
        // 已注册的手机号拿不到验证码
        type(reg, R.id.reg_phoneview, "13700000013");
        view(reg, R.id.reg_verifyGetBtn).performClick();
        assertEquals("该手机号已注册", toast());
        // 两次密码不一致
        type(reg, R.id.reg_phoneview, "13700000014");
        type(reg, R.id.reg_pwdView, "secret");
        type(reg, R.id.reg_pwdView2, "secreT");
        // Any code will do: the password mismatch must be caught before the code matters.
        type(reg, R.id.reg_verifyView, "000000");
        view(reg, R.id.reg_okBtn).performClick();
        assertEquals("两次密码输入不一致", toast());
        // 验证码不是发给这个号码的
        type(reg, R.id.reg_pwdView2, "secret");
        view(reg, R.id.reg_okBtn).performClick();
        assertEquals("验证码错误", toast());
        // None of the failed attempts created an account or opened a screen.
        assertNull(server.store().userByPhone("13700000014"));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void recoversThePassword() throws Exception {
        // A role 1 account whose password gets replaced.
        server.store().addUser("13700000021", "forgotten", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FindPwdActivity find = open(login, R.id.login_forgetView, FindPwdActivity.class);
        // 未注册的号码
        type(find, R.id.find_pwd_phoneview, "13700000029");
        view(find, R.id.find_pwd_verifyGetBtn).performClick();
        assertEquals("该手机号未注册", toast());
        type(find, R.id.find_pwd_phoneview, "13700000021");
        String code = code(find, R.id.find_pwd_verifyGetBtn, "13700000021", "2");
        // Submitting without a new password shakes that field.
        view(find, R.id.find_pwd_okBtn).performClick();
        assertNotNull(view(find, R.id.find_pwd_pwdView).getAnimation());
        type(find, R.id.find_pwd_pwdView, "newpass");
        type(find, R.id.find_pwd_verifyView, code);
        view(find, R.id.find_pwd_okBtn).performClick();
        assertEquals("操作成功", toast());
        // Success finishes the screen, and the server now holds the new password.
        assertTrue(find.isFinishing());
        assertEquals("newpass", server.store().userByPhone("13700000021").pwd);
    }

    @Test
    public void changesThePhoneFromTheSettings() throws Exception {
        Store.User u = server.store().addUser("13700000031", "secret", 3);
        // Logs the user in by storing uid and role locally.
        UserUtils.setUid(context, u.uid);
        PrefUtils.setRole(context, 3);
        // The test starts from MoreActivity built alone, since the settings screen is opened from
        // it.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        SettingActivity setting = open(more, R.id.more_setting, SettingActivity.class);
        ChangePhoneActivity change = open(setting, R.id.setting_changePhone, ChangePhoneActivity.class);
        type(change, R.id.change_phone_newPhoneView, "13700000032");
        String code = code(change, R.id.change_phone_verifyBtn, "13700000032", "3");
        type(change, R.id.change_phone_verifyView, code);
        // With the password still empty, that field shakes.
        view(change, R.id.change_phone_okBtn).performClick();
        assertNotNull(view(change, R.id.change_phone_pwdView).getAnimation());
        type(change, R.id.change_phone_pwdView, "wrong");
        view(change, R.id.change_phone_okBtn).performClick();
        assertEquals("密码错误", toast());
        type(change, R.id.change_phone_pwdView, "secret");
        view(change, R.id.change_phone_okBtn).performClick();
        assertEquals("更换手机号成功", toast());
        assertTrue(change.isFinishing());
        // The server's user object now has the new phone.
        assertEquals("13700000032", u.phone);
    }

    @Test
    public void guidePagesLeadToLoginAndQuickGuideCloses() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewPager);
        assertEquals(3, pager.getAdapter().getCount()); // Config.xml guideImgs
        // Jumps straight to the last page without animation, then waits for the pager to lay out
        // its children.
        pager.setCurrentItem(2, false);
        waitUntil(() -> pager.getChildCount() > 0);
        // Gets the page view for position 2 from the adapter; clicking it leaves the guide for
        // login.
        View last = (View) pager.getAdapter().instantiateItem(pager, 2);
        last.performClick();
        assertEquals("LoginActivity", nextScreen(guide));
        // The guide finishes after starting login.
        assertTrue(guide.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        QuickGuideActivity quick = open(login, R.id.login_quickGuideView, QuickGuideActivity.class);
        view(quick, R.id.quick_guide_backBtn).performClick();
        assertTrue(quick.isFinishing());
    }
}
