/*
 * Shows the user agreement screen: it hides the title bar, sets the status bar colour, inflates
 * the layout and titles the custom action bar. It loads no other data.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

public class AgreeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(AgreeActivity.this,R.color.three_tab_background);
        setContentView(R.layout.activity_agree);
        initView();
    }

    private void initView() {
        CustomActionBar mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("用户协议");
    }
}
