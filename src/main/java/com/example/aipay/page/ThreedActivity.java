/*
 * Full-screen host that adds one ThreddFragment to the f_layout container on first creation. The
 * fragment is kept in a map under PAGE_COMMON. finish is overridden so that each call to it,
 * including the one in back(View), plays the same exit animation.
 */
package com.example.aipay.page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.HashMap;

public class ThreedActivity extends FragmentActivity {

    public static final int PAGE_COMMON = 0x0000;
    private HashMap<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_threed);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) defaultFragment();
    }

    private void defaultFragment() {
        fragments.put(PAGE_COMMON, new ThreddFragment());
        /***获取管理器*/
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        /**添加 第一个页面Fragment*/
        transaction.add(R.id.f_layout, fragments.get(PAGE_COMMON));
        /**提交事务*/
        transaction.commit();
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void finish() {
        /*自定义动画*/
        super.finish();
        // The transition is overridden right after finish so that it applies to this exit.
        overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
    }
}
