/*
 * Shows a static image-text guide: a "图文消息" title and four step pictures for putting the coupon
 * in, loaded from mipmap resources in onCreate. The coupon detail menu opens this screen without
 * any extras, and the screen reads no data and has no actions.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

/**
 *
 * APP-优惠劵管理-点击优惠劵进入-图文消息
 */
public class CouponImageTextActivity extends Activity {

    /**
     * 自定义标题栏
     */
    private CustomActionBar mActionBar;
    /**
     * 存入朋友圈步骤图1
     */
    private ImageView mPutIn01;
    /**
     * 存入朋友圈步骤图2
     */
    private ImageView mPutIn02;
    /**
     * 存入朋友圈步骤图3
     */
    private ImageView mPutIn03;
    /**
     * 存入朋友圈步骤图4
     */
    private ImageView mPutIn04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_image_text);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //自定义标题栏
        mActionBar = findViewById(R.id.custom_action_bar);
        // Single-argument setStyle: a title only, with no button or listener.
        mActionBar.setStyle("图文消息");
        mPutIn01 = findViewById(R.id.put_in_01);
        mPutIn02 = findViewById(R.id.put_in_02);
        mPutIn03 = findViewById(R.id.put_in_03);
        mPutIn04 = findViewById(R.id.put_in_04);
        // Each ImageView gets its step picture in order, from 01 to 04.
        mPutIn01.setImageResource(R.mipmap.put_txt_01);
        mPutIn02.setImageResource(R.mipmap.put_txt_02);
        mPutIn03.setImageResource(R.mipmap.put_txt_03);
        mPutIn04.setImageResource(R.mipmap.put_txt_04);



    }
}
