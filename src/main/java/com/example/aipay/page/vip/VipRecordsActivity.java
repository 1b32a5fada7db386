/*
 * Hosts two tabs, consumption records and recharge records, for one member. The member's id
 * arrives in the intent extra "vipId" and is 0 when absent. onCreate styles the window, reads the
 * id, and then builds both fragments through setId so each one gets the id as an argument. The
 * fragments go into a FragmentPagerAdapter, and the TabLayout is linked to that adapter.
 */
package com.example.aipay.page.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class VipRecordsActivity extends FragmentActivity {

    private CustomActionBar mActionBar;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    //标题
    private String[] titles = {"消费记录", "充值记录"};
    //碎片集合
    private List<Fragment> list = new ArrayList<>();
    //碎片容器
    private Fragment[] lists = new Fragment[]{new VipConsumeFragment(), new VipRechargeFragment()};
    private int mVipId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(VipRecordsActivity.this,R.color.three_tab_background);
        setContentView(R.layout.activity_vip_records);
        // Must run before initView, because initView passes mVipId to setId.
        getIntentData();
        initView();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mVipId = intent.getIntExtra("vipId", 0);
    }


    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("消费记录");
        mTabLayout = (TabLayout) findViewById(R.id.tl);
        mPager = (ViewPager) findViewById(R.id.pager);
        list.add(new VipConsumeFragment().setId(mVipId));
        list.add(new VipRechargeFragment().setId(mVipId));
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // position indexes list and titles in the same order: 0 is consumption, 1 is
                // recharge.
                return list.get(position);
            }

            @Override
            public int getCount() {
                // lists.length is 2, which matches both list and titles, so every position from 0
                // to 1 is valid in both.
                return lists.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Tab labels come from getPageTitle, so titles decides the text on each tab.
        mTabLayout.setupWithViewPager(mPager);
    }
}
