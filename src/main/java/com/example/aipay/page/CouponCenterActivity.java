package com.example.aipay.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.page.coupon.CouponInfoceFragment;
import com.example.aipay.page.coupon.CouponNotEffective;
import com.example.aipay.page.coupon.CreateCouponActivity;
import com.example.aipay.utlis.StatusBarUtils;

/**
 * Hosts the coupon tabs: a ViewPager with two fragments, linked to a TabLayout that takes its
 * labels from titles. The action bar's "创建" button opens CreateCouponActivity with request code
 * 101. When that activity returns, onActivityResult forwards the request and result codes to the
 * registered Notice so a listener can refresh. setNotice must be called before such a result
 * arrives, because mNotice is used there directly.
 */
public class CouponCenterActivity extends FragmentActivity {
    private CustomActionBar mActionBar;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    /**
     * titles and list are matched by index. getCount uses list.length and getPageTitle indexes
     * titles, so both arrays must have the same length.
     */
    private String[] titles = new String[]{"已生效","未生效"};
    /**
     * Both fragments are created once, together with the activity, and getItem returns these same
     * instances.
     */
    private Fragment[]list = new Fragment[]{new CouponInfoceFragment(),new CouponNotEffective()};

    public void setNotice(Notice mNotice) {
        this.mNotice = mNotice;
    }

    private Notice mNotice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(CouponCenterActivity.this,R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_center);
        initView();
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("券中心", "创建", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponCenterActivity.this,CreateCouponActivity.class);
                // Request code 101 is the value onActivityResult checks to pick out returns from
                // coupon creation.
                startActivityForResult(intent,101);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.tl);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return list[position];
            }

            @Override
            public int getCount() {
                return list.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        mTabLayout.setupWithViewPager(mPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here, so the listener also receives cancelled returns and must
        // look at the code itself.
        if(requestCode==101){

            mNotice.refreshing(requestCode,resultCode);
        }
    }

    //自定义接口 创建券返回后通知刷新
    public interface Notice{
        void refreshing(int requestCode, int resultCode);
    }
}
