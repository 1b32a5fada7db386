/*
 * Routes at startup: it opens the "user" preferences, then starts the login screen when no "token"
 * string is saved, or the main screen otherwise, and finishes itself.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.aipay.Main2Activity;
import com.example.aipay.utlis.SpUtil;

/**
 * 欢迎页：有保存的登录就进主页，否则去登录
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before SpUtil.getString, because SpUtil reads whichever file was chosen
        // last.
        SpUtil.setActivity(this, "user");
        Class<?> next = TextUtils.isEmpty(SpUtil.getString("token", "")) ? LoginActivity.class : Main2Activity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
