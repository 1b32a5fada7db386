/*
 * Drives the settings page reached from the Mine tab and checks what its switches change elsewhere
 * in the app. The bookkeeping switch affects the booking button on the gathering page. The voice
 * switch affects the notifications and clips when a payment is pushed. The main field is shared:
 * setUp() sets it and gathering() reuses it, so gathering() only works after setUp(). Payments are
 * posted through call() and then awaited as pushes. Logout is checked by showing that no push
 * arrives after it.
 */
package com.example.aipay;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.example.aipay.page.AgreeActivity;
import com.example.aipay.page.GatheringActivity;
import com.example.aipay.page.LoginActivity;
import com.example.aipay.page.WelcomeActivity;
import com.example.aipay.page.common.SetUpActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 75–78: the settings page reached from the Mine tab. */
public class SettingsJobsTest extends AppTest {
    private Main2Activity main;

    /** Logs in, goes to the Mine tab and opens the settings. */
    private SetUpActivity setUp() {
        main = home();
        tab(main, R.id.navigation_mine);
        tap(main, R.id.mine_set_up);
        return next(main, SetUpActivity.class);
    }

    private GatheringActivity gathering() {
        // Each call opens a fresh gathering page, so the page reads the bookkeeping setting as it
        // stands at that moment.
        tab(main, R.id.navigation_home);
        tap(main, R.id.gathering);
        return next(main, GatheringActivity.class);
    }

    private List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A payer pays; the push reaches the app's socket on a thread of its own, which settle() does not watch. */
    private void pay(String money) throws InterruptedException {
        // The amount string goes into the request as written, and the tests expect it back
        // unchanged in the notification text, e.g. 12800.00.
        call("POST", "pay/barCode", "{\"merId\":72,\"code\":\"134567890123456789\",\"number\":\"" + money + "\"}");
        // Gives the socket thread time to receive the push before the looper is settled; a push
        // arriving later would be missed by the assertions that follow.
        Thread.sleep(500);
        settle();
    }

    @Test
    public void bookkeepingSwitchAllowsOrForbidsBookkeeping() {
        SetUpActivity setUp = setUp();
        Switch book = setUp.findViewById(R.id.book_s_v);
        assertTrue(book.isChecked());
        assertTrue(gathering().findViewById(R.id.but_booking).isEnabled());
        tap(book);
        assertFalse(gathering().findViewById(R.id.but_booking).isEnabled());
    }

    /** Waits until the clips of an announcement have played one after another; gives them all so far. */
    private List<Integer> spoken(List<ShadowMediaPlayer> players) {
        // Runs at most 500 rounds of settling plus 10 ms of main-looper time, about 5 s in all. It
        // waits until a player exists and the newest one has reached END; an announcement still
        // running after that returns only the clips so far.
        for (int i = 0; i < 500 && (players.isEmpty() || players.get(players.size() - 1).getState() != ShadowMediaPlayer.State.END); i++) {
            settle();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        List<Integer> clips = new ArrayList<>();
        for (ShadowMediaPlayer player : players) clips.add(player.getSourceResId());
        return clips;
    }

    @Test
    public void voiceSwitchNotifiesAndSpeaksEachPayment() throws Exception {
        // Copy-on-write, so the create listener can add players while spoken() is reading the
        // list.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Each clip lasts 10 ms and prepares with no delay, so the looper steps in spoken() can
        // play it through.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SetUpActivity setUp = setUp();
        tap(setUp, R.id.voice_s_v);
        assertEquals(0, players.size() + notifications().size());
        pay("12800.00");
        assertEquals(1, notifications().size());
        assertEquals("到账金额：12800.00元", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The whole amount is spoken: 一万二千八百元.
        assertEquals(Arrays.asList(R.raw.voice_wechat, R.raw.voice_1, R.raw.voice_wan, R.raw.voice_2, R.raw.voice_qian,
                R.raw.voice_8, R.raw.voice_bai, R.raw.voice_yuan), spoken(players));

        // 〈 leaves this page in the back stack; settings opened again, with voice saved on, still gives one push.
        tap(bar(setUp, 0));
        // The back item starts Main2Activity instead of finishing, so the old settings page stays
        // alive beside the new one. A count of two after the second payment means one notification
        // per payment, not one per page.
        main = next(setUp, Main2Activity.class);
        tab(main, R.id.navigation_mine);
        tap(main, R.id.mine_set_up);
        SetUpActivity again = next(main, SetUpActivity.class);
        // The switch shows the saved state on a page that never toggled it.
        assertTrue(((Switch) again.findViewById(R.id.voice_s_v)).isChecked());
        pay("7.20");
        assertEquals(2, notifications().size());

        // Off on the new page stops the push.
        tap(again, R.id.voice_s_v);
        pay("5.00");
        assertEquals(2, notifications().size());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToLogin() throws Exception {
        SetUpActivity setUp = setUp();
        // Voice is turned on first, so the later lack of a notification shows that logout ended
        // the push, not the switch.
        tap(setUp, R.id.voice_s_v);
        tap(setUp, R.id.cancellation);
        tapText(dialog(), "确定");
        Intent intent = shadowOf(setUp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).contains("token"));
        // With the token gone, the welcome page leads to login.
        next(open(WelcomeActivity.class), LoginActivity.class);
        // The push of the merchant logged out has ended with the login.
        pay("3.00");
        assertEquals(0, notifications().size());
    }

    @Test
    public void agreementPageOpensFromSettings() {
        SetUpActivity setUp = setUp();
        tap(setUp, R.id.agree);
        AgreeActivity agree = next(setUp, AgreeActivity.class);
        assertNotNull(find(agree.findViewById(R.id.custom_action_bar), "用户协议"));
    }
}
