/*
 * Sets up the store interior screen: it hides the window title, colors the status bar, inflates
 * its layout and sets the action bar title. It also keeps a list of strings and a selection limit
 * of 9 as fields.
 */
package com.example.aipay.page.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreInteriorActivity extends Activity {
    private List<String> testArry = new ArrayList<>();
    private int maxSelectNum = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_store_interior);
        CustomActionBar mCustomActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("门店内景");
    }
}
