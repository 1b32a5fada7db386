/*
 * Shows a coupon preview whose background and button strip take the colour passed in the
 * coupon_color extra. onCreate hides the title, tints the status bar, sets the layout, reads the
 * colour, binds the views and then paints them. That order matters because toUpdateUI needs both
 * the colour and the bound views.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.page.coupon.coupondao.CouponDao;
import com.example.aipay.page.coupon.database.CouponDBOpenHelper;
import com.example.aipay.utlis.StatusBarUtils;

public class CouponPreViewActivity extends Activity {

    private LinearLayout mCouponBgLy, mButtonLy;
    private String mCouponColor;
    private CustomActionBar mActionBar;
    private TextView mCouponName, mCouponTerm, mCouponTime;

    private CouponDao mCouponDao;
    private CouponDBOpenHelper mOpenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);

        setContentView(R.layout.activity_coupon_pre_view);
        // 获取颜色
        getIntentBg();

        // 设置View
        initView();
        // 设置Ui
        toUpdateUI();
    }

    private void initDataBase() {
        mOpenHelper = new CouponDBOpenHelper(this);
        mOpenHelper.getWritableDatabase();
    }


    private void getIntentBg() {
        Intent intent = getIntent();
        // 获取颜色
        mCouponColor = intent.getStringExtra("coupon_color");
    }

    private void initView() {

        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("优惠券预览", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCoupon();
            }
        });


        mCouponBgLy = (LinearLayout) findViewById(R.id.coupon_bg_ly);
        mButtonLy = (LinearLayout) findViewById(R.id.coupon_button_ly);

        mCouponName = findViewById(R.id.per_view_name);
        mCouponTerm = findViewById(R.id.per_view_term);
        mCouponTime = findViewById(R.id.per_view_time);
    }


    private void toUpdateUI() {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB (e.g. #FF8800) and throws
        // IllegalArgumentException on anything else; a missing extra leaves mCouponColor null,
        // which also makes it throw.
        mCouponBgLy.setBackgroundColor(Color.parseColor(mCouponColor));
        mButtonLy.setBackgroundColor(Color.parseColor(mCouponColor));
    }

    private void addCoupon() {
    }
}
