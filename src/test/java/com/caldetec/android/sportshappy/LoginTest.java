/*
 * Robolectric tests of the login screen against the stub server: login builds the screen, fills
 * phone and password and taps the login button. The role stored on the server decides which home
 * opens and is saved with the uid; a wrong password shows the server's message, and blank fields
 * send nothing.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private LoginActivity login(String phone, String pwd) {
        // The activity is returned right after the click, so each test waits for the outcome
        // itself.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phoneview)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_pwdView)).setText(pwd);
        activity.findViewById(R.id.login_loginBtn).performClick();
        return activity;
    }

    @Test
    public void logsInAndOpensTheHomeOfTheRole() throws Exception {
        // Role 3 leads to the manager home and role 1 to the student home.
        String coachUid = server.store().addUser("13700000001", "secret", 3).uid;
        server.store().addUser("13700000002", "pass2", 1);
        assertEquals("ManagerLauncherActivity", nextScreen(login("13700000001", "secret")));
        assertEquals(coachUid, UserUtils.getUid(context));
        assertEquals(3, PrefUtils.getRole(context));
        // The phone is given with spaces around it and still logs in, so the screen trims the
        // input before sending.
        assertEquals("StudentLauncherActivity", nextScreen(login(" 13700000002 ", "pass2")));
        assertEquals(1, PrefUtils.getRole(context));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.store().addUser("13700000001", "secret", 3);
        LoginActivity activity = login("13700000001", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login starts no screen.
        assertNull(nextScreen(activity));
    }

    @Test
    public void emptyFieldsShakeAndSendNothing() throws Exception {
        LoginActivity activity = login("  ", "");
        // Both fields carry an animation: the shake that marks them as empty.
        assertNotNull(activity.findViewById(R.id.login_phoneview).getAnimation());
        assertNotNull(activity.findViewById(R.id.login_pwdView).getAnimation());
        assertNull(nextScreen(activity));
        // No toast at all, so no request was answered.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
