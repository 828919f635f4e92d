package com.caldetec.android.sportshappy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in backend on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, so separate runs don't collide.
        server = StubServer.start(0);
        // Set before any activity is built, so the app's requests go to this server.
        System.setProperty("sportshappy.baseUrl", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Cleared so a later test can't point at a server that has stopped.
        System.clearProperty("sportshappy.baseUrl");
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s; on timeout it returns without failing, so
        // callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle runs callbacks posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast's text (BaseActivity shows its own toast view), or null. */
    protected static String latestToast() {
        Toast t = ShadowToast.getLatestToast();
        // A toast with its own view carries its text in the tips view, not as plain toast text.
        View tips = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_tipsView);
        return tips != null ? ((TextView) tips).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Clears the toasts, clicks the view and returns the toast it shows. */
    protected String toastAfterClick(Activity activity, int id) throws Exception {
        // Reset first so an earlier toast is not taken for this click's.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        waitUntil(() -> latestToast() != null);
        return latestToast();
    }

    /** Clicks the view and returns the screen it opens. */
    protected String click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return nextScreen(activity);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until no request of the app's HttpTask is in flight. */
    protected void waitForRequests() throws Exception {
        // RUNNING is private and static and read by reflection, so renaming it breaks this helper.
        java.lang.reflect.Field running = app.util2.HttpTask.class.getDeclaredField("RUNNING");
        running.setAccessible(true);
        java.util.List<?> tasks = (java.util.List<?>) running.get(null);
        waitUntil(tasks::isEmpty);
    }

    /** The class name of the next activity the given one started, waiting for it. */
    protected String nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // null on timeout; otherwise ".LoginActivity" becomes "LoginActivity".
        return next[0] == null ? null : next[0].getComponent().getShortClassName().replaceFirst("^\\.", "");
    }
}
