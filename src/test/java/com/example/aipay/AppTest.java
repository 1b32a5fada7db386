package com.example.aipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
        // A slow reply (cold start, busy machine) may start the page after the first settle().
        for (int i = 0; intent == null && i < 10; i++) {
            settle();
            intent = shadowOf(from).getNextStartedActivity();
        }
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

    /** Posts JSON to the stand-in server as another client would (another phone, a payer), and returns the reply. */
    protected String post(String path, String json) {
        Request request = new Request.Builder().url(server.url() + "/aiba_client_app/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            settle();
        }
    }

    /** Calls the stand-in server directly (to set up what a test starts from): its reply's "data", as JSON text. */
    protected String api(String method, String path, String json) {
        Request.Builder request = new Request.Builder().url(server.url() + "/client_app/" + path);
        if (json != null) request.method(method, RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new org.json.JSONObject(response.body().string()).get("data").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The shown view under root whose text is exactly text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The content of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the view that shows text in the dialog shown last. */
    protected static void tapInDialog(String text) {
        TextView view = find(dialog(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        tap(view);
    }

    /** Types a PIN on the password pad of the dialog shown last. */
    protected static void pin(String digits) {
        for (char c : digits.toCharArray()) find(dialog(), String.valueOf(c)).performClick();
        settle();
    }

    /** Hands {@code code} back from the scanner that {@code caller} started, as the stand-in scanner does. */
    protected static void scan(Activity caller, String code) {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        if (!started.getComponent().getClassName().endsWith(".CaptureActivity")) throw new AssertionError("no scanner: " + started);
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        settle();
    }

    /** Taps what shows text on a page or in a dialog: a bar button, a sheet item, a dialog button. */
    protected static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("\"" + text + "\" is not shown");
        tap(view);
    }

    protected static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Sets the year, month and day columns of the date dialog shown last and confirms it. */
    protected static void pickDate(LocalDate day) {
        List<View> pickers = new ArrayList<>();
        collect(dialog(), NumberPicker.class, pickers);
        ((NumberPicker) pickers.get(0)).setValue(day.getYear());
        ((NumberPicker) pickers.get(1)).setValue(day.getMonthValue());
        ((NumberPicker) pickers.get(2)).setValue(day.getDayOfMonth());
        tapText(dialog(), "确定");
    }

    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /**
     * Like back, but matches the started request by the page's own intent, for callers that also started
     * pages without a result (those sit in the same queue back reads first).
     */
    protected static void backFrom(Activity caller, Activity page) {
        shadowOf(caller).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }
}
