package com.example.aipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stand-in server for each test, the app pointed at it, and the few moves a
 * user makes (type, tap, follow the page that opens, come back with a result).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
        System.setProperty("aipay.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("aipay.server");
        server.stop();
    }

    /** Lets the network calls finish and runs what they posted to the main thread. */
    protected static void settle() {
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T open(Class<T> page, Intent intent) {
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> page) {
        return open(page, new Intent());
    }

    /** Opens the page that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + intent);
        }
        return open(expected, intent);
    }

    /** Finishes {@code page} and hands its result to {@code caller}, as the system would. */
    protected static void back(Activity caller, Activity page) {
        Intent started = shadowOf(caller).peekNextStartedActivityForResult() != null
                ? shadowOf(caller).getNextStartedActivityForResult().intent : page.getIntent();
        shadowOf(caller).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in as the seeded owner through the login page, as a user does after the guide. */
    protected static void login() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_number, BackendServer.OWNER_PHONE);
        type(login, R.id.login_pwd, BackendServer.OWNER_PASSWORD);
        tap(login, R.id.login);
    }

    /** Taps the back control (〈) of the page's action bar. */
    protected static void barBack(Activity page) {
        tap(((ViewGroup) page.findViewById(R.id.custom_action_bar)).getChildAt(0));
    }

    /** Taps what shows {@code text} (a button, a row) in the dialog shown last. */
    protected static void tapInDialog(String text) {
        View view = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        tap(view);
    }

    /** The first view under {@code root} showing exactly {@code text}, or null. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
