/*
 * Shows the instalment merchant agreement as a static page: it hides the title bar, tints the
 * status bar, inflates its layout and names the shared CustomActionBar.
 */
package com.example.aipay.page.huabei;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

/**
 * 花呗分期商户协议
 */
public class HuaBeiAgreementActivity extends Activity {

    
    private CustomActionBar mActionBar;//基础ActionBar

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //改变状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_hua_bei_agreement);
        initView();
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        // Only the page name is set; no back handler is given to the bar here.
        mActionBar.setStyle("花呗分期商户协议");
    }
}
