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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        call("POST", "pay/barCode", "{\"merId\":72,\"code\":\"134567890123456789\",\"number\":\"" + money + "\"}");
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

    @Test
    public void voiceSwitchNotifiesAndSpeaksEachPayment() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SetUpActivity setUp = setUp();
        Switch voice = setUp.findViewById(R.id.voice_s_v);
        tap(voice);
        assertEquals(0, players.size() + notifications().size());
        pay("12.50");
        assertEquals(1, notifications().size());
        assertEquals("到账金额：12.50元", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The socket's thread speaks after it notifies.
        for (int i = 0; i < 100 && (players.isEmpty() || players.get(0).getState() != ShadowMediaPlayer.State.STARTED); i++) settle();
        assertEquals(R.raw.voice_wechat, players.get(0).getSourceResId());

        tap(voice);
        pay("3.00");
        assertEquals(1, notifications().size());

        // Saved on from an earlier run: the next visit opens one socket.
        setUp.getSharedPreferences("set_up", Context.MODE_PRIVATE).edit().putBoolean("voice_set_state", true).commit();
        assertTrue(((Switch) open(SetUpActivity.class).findViewById(R.id.voice_s_v)).isChecked());
        pay("5.00");
        assertEquals(2, notifications().size());
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToLogin() {
        SetUpActivity setUp = setUp();
        tap(setUp, R.id.cancellation);
        tapText(dialog(), "确定");
        Intent intent = shadowOf(setUp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).contains("token"));
        next(open(WelcomeActivity.class), LoginActivity.class);
    }

    @Test
    public void agreementPageOpensFromSettings() {
        SetUpActivity setUp = setUp();
        tap(setUp, R.id.agree);
        AgreeActivity agree = next(setUp, AgreeActivity.class);
        assertNotNull(find(agree.findViewById(R.id.custom_action_bar), "用户协议"));
    }
}
