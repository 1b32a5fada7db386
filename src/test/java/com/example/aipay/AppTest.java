package com.example.aipay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.LoginActivity;
import com.example.aipay.utlis.OkHttpUtils;
import com.wildma.pictureselector.PictureSelectActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stand-in server for each test, the app pointed at it with its runtime permissions
 * granted, and the few moves a user makes (type, tap, follow the page that opens, come back with a result).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final OkHttpClient direct = new OkHttpClient();
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start();
        System.setProperty("aipay.server", server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        System.clearProperty("aipay.server");
        server.stop();
    }

    /**
     * Whether the app still works off the main thread: a call of OkHttpUtils' client (its callback included), or a
     * thread the app started (unnamed, so "Thread-N").
     */
    private static boolean working() {
        try {
            Field field = OkHttpUtils.class.getDeclaredField("client");
            field.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) field.get(null)).dispatcher();
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return true;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) return true;
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets the app's network calls and threads finish and runs what they posted to the main thread, never while they
     * work (they fill what the main thread lays out), until all has been quiet for a while (at most ~15 s).
     */
    protected static void settle() {
        for (int quiet = 0, i = 0; quiet < 3 && i < 750; i++) {
            sleep();
            if (working()) {
                quiet = 0;
                continue;
            }
            shadowOf(Looper.getMainLooper()).idle();
            quiet = working() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a page as the system does; what it and its fragments start off the main thread ends before the page is
     * first laid out (pages fill their lists' data on network threads, which a layout at the same time trips over).
     */
    protected static <T extends Activity> T open(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).create().start().postCreate(null).resume();
        for (int i = 0; i < 750 && working(); i++) sleep();
        controller.visible().topActivityResumed(true);
        settle();
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> page) {
        return open(page, new Intent());
    }

    /** Opens the page that {@code from} started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // What the app does untracked (a push on its socket) may start the page after the first settle().
        for (int i = 0; intent == null && i < 50; i++) {
            settle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + intent);
        }
        return open(expected, intent);
    }

    /** Hands the result {@code page} has set (closing it) to {@code caller}, which started it, as the system would. */
    protected static void back(Activity caller, Activity page) {
        shadowOf(caller).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        settle();
    }

    /** Types into a field; the field must take typing. */
    protected static void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        assertTrue(field.onCheckIsTextEditor());
        field.setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void tap(View view) {
        view.performClick();
        settle();
    }

    protected static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Logs in as the seeded owner through the login page, as a user does after the guide; gives the login page. */
    protected static LoginActivity login() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_number, BackendServer.OWNER_PHONE);
        type(login, R.id.login_pwd, BackendServer.OWNER_PASSWORD);
        tap(login, R.id.login);
        return login;
    }

    /** Logs in and follows the login to the main page. */
    protected static Main2Activity home() {
        return next(login(), Main2Activity.class);
    }

    /** Selects a tab of the main page's bottom navigation. */
    protected static void tab(Main2Activity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        settle();
    }

    /** A part of the page's title bar: 0 the back control (〈), 1 the title, 2 the right-hand action. */
    protected static View bar(Activity page, int child) {
        View bar = page.findViewById(R.id.custom_action_bar);
        return ((ViewGroup) (bar != null ? bar : page.findViewById(R.id.store_custom_action_bar))).getChildAt(child);
    }

    /**
     * Calls the stand-in server directly, as another client, a payer or an earlier session would (no body: GET);
     * gives its reply.
     */
    protected JSONObject call(String method, String path, String json) {
        Request.Builder request = new Request.Builder().url(server.url() + "/client_app/" + path);
        if (json != null) request.method(method, RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = direct.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds a store on the server, as an earlier session of the merchant did; gives its id. */
    protected int store(String name, String city) throws Exception {
        call("POST", "stores/saveOrUpdate/72", "{\"startName\":\"" + name + "\",\"marginAuto\":\"" + name.charAt(0)
                + "\",\"province\":\"广东省\",\"city\":\"" + city + "\",\"detailed\":\"区\",\"addressParts\":\"路1号\","
                + "\"storePhone\":\"075500000000\"}");
        JSONArray all = call("GET", "stores/storesList/72", null).getJSONArray("data");
        return all.getJSONObject(all.length() - 1).getInt("id");
    }

    /** The first view under root (itself included) whose text is exactly text and that is shown, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The views under root (itself included) of a type, in layout order. */
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The texts a user sees under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) texts.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /** The content of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps what shows text under root (a page, a dialog): a bar button, a sheet item, a dialog button. */
    protected static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("\"" + text + "\" is not shown");
        tap(view);
    }

    protected static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** Types a PIN on the password pad of the dialog shown last. */
    protected static void pin(String digits) {
        for (char c : digits.toCharArray()) find(dialog(), String.valueOf(c)).performClick();
        settle();
    }

    /** Scans {@code code} on the scanner that {@code caller} started: the stand-in scanner takes it typed. */
    protected static void scan(Activity caller, String code) {
        CaptureActivity scanner = next(caller, CaptureActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText(code);
        tap(form.getChildAt(1));
        back(caller, scanner);
    }

    /** Puts a PNG of that size in the public Pictures folder, where the picture picker looks. */
    protected static void picture(String name, int width, int height) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, name));
    }

    /** Picks the named picture on the picture picker that {@code caller} started. */
    protected static void choosePicture(Activity caller, String name) {
        PictureSelectActivity picker = next(caller, PictureSelectActivity.class);
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(name)) files.performItemClick(null, i, i);
        }
        back(caller, picker);
    }

    /** Sets the year, month and day columns of the date dialog shown last and confirms it. */
    protected static void pickDate(LocalDate day) {
        List<NumberPicker> pickers = all(dialog(), NumberPicker.class);
        pickers.get(0).setValue(day.getYear());
        pickers.get(1).setValue(day.getMonthValue());
        pickers.get(2).setValue(day.getDayOfMonth());
        tapText(dialog(), "确定");
    }

    /** The rows of a shown list, each as its adapter binds it (none while the list is hidden). */
    @SuppressWarnings("unchecked")
    protected static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.isShown() && adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The text of one view in each row of a shown list that has it. */
    protected static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) if (row.findViewById(textId) != null) texts.add(text(row, textId));
        return texts;
    }

    /** A row of a list as it is laid out on a tall screen, for the user to touch. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An item of a list or grid as its adapter makes it. */
    protected static View item(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps an item of a list or grid. */
    protected static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(item(list, position), position, position);
        settle();
    }

    /** Opens a dropdown and picks the entry with this name. */
    protected static void pick(Activity activity, int dropdownId, String name) {
        tap(activity, dropdownId);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            if (name.equals(popup.getListView().getAdapter().getItem(i))) {
                popup.performItemClick(i);
                settle();
                return;
            }
        }
        throw new AssertionError(name + " not in the dropdown");
    }
}
