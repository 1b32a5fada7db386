package com.example.aipay;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.example.aipay.page.BootPageActivity;
import com.example.aipay.page.LoginActivity;
import com.example.aipay.page.WelcomeActivity;
import com.ms.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1–4: the guide, the welcome page, logging in and the home summary. */
public class StartJobsTest extends AppTest {

    @Test
    public void guideThenLoginThenHome() {
        BootPageActivity boot = open(BootPageActivity.class);
        Banner banner = boot.findViewById(R.id.boot_banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        pager.setCurrentItem(2);
        settle();
        tap(pager.findViewWithTag(2) != null ? pager.findViewWithTag(2) : pager.getChildAt(2));
        WelcomeActivity welcome = next(boot, WelcomeActivity.class);
        LoginActivity login = next(welcome, LoginActivity.class);
        type(login, R.id.login_number, com.example.aipay.backend.BackendServer.OWNER_PHONE);
        type(login, R.id.login_pwd, com.example.aipay.backend.BackendServer.OWNER_PASSWORD);
        tap(login, R.id.login);
        Main2Activity main = next(login, Main2Activity.class);
        settle();
        assertEquals("示例商户", text(main, R.id.company_title));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("state", false));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_number, com.example.aipay.backend.BackendServer.OWNER_PHONE);
        type(login, R.id.login_pwd, "wrong");
        tap(login, R.id.login);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
