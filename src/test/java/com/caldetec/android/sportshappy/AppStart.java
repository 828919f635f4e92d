package com.caldetec.android.sportshappy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Starts the app for a person (README): the stand-in backend, then the launcher activity under Robolectric;
 * prints the screen it reaches. Run with: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Moves the main looper 1500 ms ahead so delayed work on the splash can run before the
        // next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("Backend " + server.baseUrl() + "; launched " + launch.getComponent().getShortClassName()
                + "; reached " + nextScreen(splash));
    }
}
