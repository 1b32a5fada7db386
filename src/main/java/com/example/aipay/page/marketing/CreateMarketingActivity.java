/*
 * Offers three kinds of marketing activity to create, and each entry opens its own page with a
 * left-push animation. Leaving this page through either the action-bar back button or the hardware
 * back key goes through backIntentData. That method returns result code 1 with the tag "refresh",
 * which MarketingActivity's onActivityResult reads to decide whether its lists should reload.
 */
package com.example.aipay.page.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

public class CreateMarketingActivity extends Activity implements View.OnClickListener {

    private CustomActionBar mActionBar;
    private LinearLayout mRechargeLy;
    private LinearLayout mConsumeReturn;
    private LinearLayout mActiveSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);	// 设置状态栏颜色
        setContentView(R.layout.activity_create_marketing);
        initView();
    }

    /*
    * 初始化控件
    * */
    private void initView(){
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("活动创建");
        // The action-bar back is routed through backIntentData so it also sets the refresh result.
        mActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                backIntentData();
            }
        });
        mRechargeLy = findViewById(R.id.recharge_delivery);
        mRechargeLy.setOnClickListener(this);
        mConsumeReturn = findViewById(R.id.consume_return);
        mConsumeReturn.setOnClickListener(this);
        mActiveSending = findViewById(R.id.active_sending);
        mActiveSending.setOnClickListener(this);
    }

    /*
    * 响应点击事件
    * */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 充值送优惠券
            case R.id.recharge_delivery:
                startActivity(new Intent(CreateMarketingActivity.this, RechargeDeliveryActivity.class));
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	//动画效果左推进入
                break;
            // 消费返
            case R.id.consume_return:
                startActivity(new Intent(CreateMarketingActivity.this, ConsumeReturnActivity.class));
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	//动画效果左推进入
                break;
            // 主动发送
            case R.id.active_sending:
                startActivity(new Intent(CreateMarketingActivity.this, ActiveSendingActivity.class));
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	//动画效果左推进入
                break;

        }
    }
    /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and finish requested before super handles the key, so the caller
        // receives the tag whichever way the user leaves.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backIntentData();
        }
        return super.onKeyDown(keyCode, event);
    }
    /*
    * 返回数据给MarketingActivity并关闭本页面
    * */
    private void backIntentData(){
        // 返回一个带有数据的Intent给上一个页面
        Intent intent = new Intent();
        intent.putExtra("tag", "refresh");
        // MarketingActivity checks only the request code and the tag, not this result code of 1.
        setResult(1, intent);
        finish();
    }
}
