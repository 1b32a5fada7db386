/*
 * Drives the app's first-run and sign-in screens under Robolectric against the server held by the
 * base class, and checks toasts, shared preferences and which activity each tap starts. The tests
 * go from the boot guide through the welcome and login pages to the home page. They also reset a
 * password by SMS code, check the home page's daily totals after payments sent straight to the
 * server, and walk the bottom tabs and entry tiles. Some steps set the "aipay.server" system
 * property to a port where nothing listens, to force the network-failure path, so those steps come
 * last in their test.
 */
package com.example.aipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ViewFlipper;

import com.example.aipay.backend.BackendServer;
import com.example.aipay.page.BootPageActivity;
import com.example.aipay.page.CouponCenterActivity;
import com.example.aipay.page.ForgetPasswordActivity;
import com.example.aipay.page.GatheringActivity;
import com.example.aipay.page.LoginActivity;
import com.example.aipay.page.StaffManageActivity;
import com.example.aipay.page.StoreCodeActivity;
import com.example.aipay.page.StoreManageActivity;
import com.example.aipay.page.VipManageActivity;
import com.example.aipay.page.WelcomeActivity;
import com.example.aipay.page.common.SetUpActivity;
import com.example.aipay.page.devices.DevicesManageActivity;
import com.example.aipay.page.huabei.HuaBeiActivity;
import com.example.aipay.page.marketing.MarketingActivity;
import com.example.aipay.page.signing.SigningMangeActivity;
import com.ms.banner.Banner;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1–7: the guide, the welcome page, logging in, the forgotten password, the home page and the tabs. */
public class StartJobsTest extends AppTest {

    /**
     * Reads the "user" preferences the app writes on login. Tests check its "state" flag and saved
     * "merName" here, so the name must match the one the app uses.
     */
    private static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Returns the fragment now placed in the content container, which is how the tab test tells
     * which page a tab switched to.
     */
    private static Fragment shown(Main2Activity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Records one bar-code payment for merchant 72 through the server API, not the UI. The amount
     * goes as a string, so "12.50" and "7.50" later sum to the "20.00" the home page shows.
     */
    private void pay(String money) {
        call("POST", "pay/barCode", "{\"merId\":72,\"code\":\"134567890123456789\",\"number\":\"" + money + "\"}");
    }

    @Test
    public void guideThenLoginThenHomeAndNextStartSkipsBoth() {
        BootPageActivity boot = open(BootPageActivity.class);
        // The Banner's first child is its ViewPager, which holds the guide pages.
        ViewPager pager = (ViewPager) ((Banner) boot.findViewById(R.id.boot_banner)).getChildAt(0);
        // Tapping the first guide page must start nothing, since only the last page leads on.
        tap(pager.getChildAt(0));
        assertEquals(null, shadowOf(boot).getNextStartedActivity());
        // Moves to the third guide page and settles pending UI work before tapping it. If no view
        // carries tag 2, the pager's third child is tapped instead.
        pager.setCurrentItem(2);
        settle();
        tap(pager.findViewWithTag(2) != null ? pager.findViewWithTag(2) : pager.getChildAt(2));
        // With no one logged in yet, the last guide page leads to the welcome page and that one to
        // login.
        WelcomeActivity welcome = next(boot, WelcomeActivity.class);
        LoginActivity login = next(welcome, LoginActivity.class);
        // empty fields and a wrong password are refused
        tap(login, R.id.login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_number, BackendServer.OWNER_PHONE);
        tap(login, R.id.login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd, "wrong");
        tap(login, R.id.login);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login must start no activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        type(login, R.id.login_pwd, BackendServer.OWNER_PASSWORD);
        tap(login, R.id.login);
        Main2Activity main = next(login, Main2Activity.class);
        assertEquals("示例商户", text(main, R.id.company_title));
        // A successful login stores state=true in the user preferences, and that flag is what lets
        // the second start below skip login.
        assertTrue(user().getBoolean("state", false));

        // Opening the boot page again now goes through the welcome page straight to the home page,
        // skipping both the guide and login.
        boot = open(BootPageActivity.class);
        next(next(boot, WelcomeActivity.class), Main2Activity.class);
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.forget_password);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.login_number, BackendServer.OWNER_PHONE);
        // A code is requested first so the server holds one for the owner's phone, yet submitting
        // with the code field empty must still be refused.
        tap(forget, R.id.code_button);
        type(forget, R.id.login_pwd, "654321");
        tap(forget, R.id.sure);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Reads the code the server issued. The wrong code is 111111, or 222222 when the real code
        // happens to be 111111, so it never equals the real one.
        String code = server.smsCode(BackendServer.OWNER_PHONE);
        type(forget, R.id.code, code.equals("111111") ? "222222" : "111111");
        tap(forget, R.id.sure);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the page open; only the successful reset below finishes it.
        assertFalse(forget.isFinishing());
        type(forget, R.id.code, code);
        tap(forget, R.id.sure);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());

        // The new password 654321 must now log in.
        login = open(LoginActivity.class);
        type(login, R.id.login_number, BackendServer.OWNER_PHONE);
        type(login, R.id.login_pwd, "654321");
        tap(login, R.id.login);
        next(login, Main2Activity.class);

        // No network: the reset is reported as failed.
        forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.login_number, BackendServer.OWNER_PHONE);
        type(forget, R.id.login_pwd, "123456");
        type(forget, R.id.code, code);
        System.setProperty("aipay.server", "http://127.0.0.1:1");
        tap(forget, R.id.sure);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeShowsTodaysSumsAfterTokenLoginAndAgainFromSavedData() {
        // Two payments before the home page opens give 12.50 + 7.50 = 20.00 over 2 orders.
        pay("12.50");
        pay("7.50");
        Main2Activity main = home();
        assertEquals("示例商户", text(main, R.id.company_title));
        assertEquals("20.00", text(main, R.id.custom_total_money));
        assertEquals("2", text(main, R.id.custom_total_number));
        // The first load also saves the merchant name into the user preferences.
        assertEquals("示例商户", user().getString("merName", null));

        // A third payment of 1.00, then a fresh open of Main2Activity, raises the totals to 21.00
        // over 3 orders.
        pay("1.00");
        main = open(Main2Activity.class);
        assertEquals("示例商户", text(main, R.id.company_title));
        assertEquals("21.00", text(main, R.id.custom_total_money));
        assertEquals("3", text(main, R.id.custom_total_number));

        // Home info unreachable: the page stays as it is.
        System.setProperty("aipay.server", "http://127.0.0.1:1");
        // With the server unreachable the page still opens, and the latest toast must not be the
        // given success text.
        open(Main2Activity.class);
        assertNotEquals("核销成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFromAnotherPhoneSendsThisOneBackToLogin() {
        LoginActivity login = login();
        // The same owner logs in over the API from device id "other-phone", which replaces the
        // token this app holds.
        call("POST", "merchants/login", "{\"phone\":\"" + BackendServer.OWNER_PHONE + "\",\"password\":\""
                + BackendServer.OWNER_PASSWORD + "\",\"phonID\":\"other-phone\"}");
        Main2Activity main = next(login, Main2Activity.class);
        // The home page then shows the other-device dialog, and confirming it sends the app back
        // to login.
        assertTrue(find(dialog(), "其它设备已登录,非本人操作请您尽快修改密码!") != null);
        tapText(dialog(), "确定");
        next(main, LoginActivity.class);
    }

    @Test
    public void tabsSwitchPagesAndMineOpensItsPages() {
        Main2Activity main = home();
        // Tabs and expected fragments are paired by index, so both arrays must keep the same
        // length and order. Ending on home leaves the home page showing.
        int[] tabs = {R.id.navigation_bill, R.id.navigation_msg, R.id.navigation_mine, R.id.navigation_home};
        Class<?>[] pages = {BillFragment.class, MessageFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]);
            assertEquals(pages[i], shown(main).getClass());
        }
        tab(main, R.id.navigation_mine);
        // The mine page shows the merchant name and the owner's role name.
        assertEquals("示例商户", text(main, R.id.mine_mer_name));
        assertEquals("老板", text(main, R.id.mine_role_name));
        // Each mine entry is paired by index with the activity it must start.
        // getNextStartedActivity takes one started intent per call, so each tap is checked against
        // its own entry.
        int[] entries = {R.id.mine_set_up, R.id.mine_signing, R.id.mine_devices, R.id.mine_store_code};
        Class<?>[] opened = {SetUpActivity.class, SigningMangeActivity.class, DevicesManageActivity.class, StoreCodeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(main, entries[i]);
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeShowsNoticeAndBannerAndOpensEachEntry() {
        Main2Activity main = home();
        ViewFlipper notice = main.findViewById(R.id.vf);
        // The notice flipper's first child carries the launch notice, and the home banner's
        // ViewPager must hold three pages.
        assertTrue(text(notice.getChildAt(0), R.id.home_pay_toast).endsWith("已正式上线"));
        Banner banner = main.findViewById(R.id.home_banner);
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // Eight home tiles are paired by index with the activities they open, the last being the
        // zxing scanner. asSubclass turns each Class<?> into an Activity class for next.
        int[] entries = {R.id.store_manage, R.id.gathering, R.id.vip_manage, R.id.marketing_activities, R.id.staff_manage,
                R.id.flower_stage, R.id.coupon_center, R.id.card_off_ly};
        Class<?>[] opened = {StoreManageActivity.class, GatheringActivity.class, VipManageActivity.class,
                MarketingActivity.class, StaffManageActivity.class, HuaBeiActivity.class, CouponCenterActivity.class,
                CaptureActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tap(main, entries[i]);
            next(main, opened[i].asSubclass(Activity.class));
        }
    }
}
