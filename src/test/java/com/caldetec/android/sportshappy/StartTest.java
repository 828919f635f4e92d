/*
 * Tests the launch route: startApp opens the app through its launcher intent, checks that this
 * intent targets SplashActivity, and runs the splash's delayed step until the splash finishes. It
 * then returns the class name of the screen the splash started. The tests change the first-open,
 * uid and role preferences between launches to choose which screen comes next.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestBase {

    /** Launches the app the way the launcher does and returns the screen it goes to after the splash. */
    private String startApp() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The splash moves on only after its delayed post has run, so 1500 ms of main-looper time
        // is let pass before checking that it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.get().isFinishing());
        return nextScreen(splash.get());
    }

    @Test
    public void firstOpenShowsTheGuideOnce() throws Exception {
        assertEquals("GuideActivity", startApp());
        // Preferences in context are kept between launches, so this second launch goes to login.
        // That shows the first launch recorded that the guide was shown.
        assertEquals("LoginActivity", startApp());
    }

    @Test
    public void routesByLoginAndRole() throws Exception {
        PrefUtils.setFirstOpenDone(context);
        assertEquals("LoginActivity", startApp());
        UserUtils.setUid(context, "7");
        PrefUtils.setRole(context, 1);
        // With a uid set, the role decides the route: role 1 goes to the student launcher and role
        // 3 to the manager launcher.
        assertEquals("StudentLauncherActivity", startApp());
        PrefUtils.setRole(context, 3);
        assertEquals("ManagerLauncherActivity", startApp());
    }
}
