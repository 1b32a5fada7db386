/*
 * Shows a confirmation page that can't be left backwards: the title bar has no back button and the
 * back key is swallowed, leaving the sure button as the page's own way out. That button opens
 * SigningMangeActivity with FLAG_ACTIVITY_CLEAR_TOP, which, when that activity is already in the
 * task, brings it forward and finishes the activities above it, this one included.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.page.signing.SigningMangeActivity;
import com.example.aipay.utlis.StatusBarUtils;

/**
 * 提交成功页面
 */

public class SubmitSuccessActivity extends Activity implements View.OnClickListener {

  private Button mSure;                 //确认

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
    setContentView(R.layout.activity_submit_success);
    initView();
  }

  private void initView() {
    CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
    actionBar.setStyleNoBack("提交成功");
    mSure = (Button) findViewById(R.id.sure);
    mSure.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.sure:
        Intent sign = new Intent(SubmitSuccessActivity.this,SigningMangeActivity.class);
        sign.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(sign);
        break;
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 屏蔽返回键
    if (keyCode == KeyEvent.KEYCODE_BACK){
      // Returning true marks the back key as handled, so it never finishes the page; other keys
      // take the default path.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
