/*
 * Shows two fragments, VipManageList and VipManageData, as swipeable pages under a two-segment tab
 * bar, and keeps the tab and the page in step in both directions. onCreate sets the layout before
 * initView looks up views, and initView wires the pager and tabs first, then the back and settings
 * buttons, which share this activity's onClick.
 */
package com.example.aipay.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.page.vip.VipSetActivity;
import com.example.aipay.utlis.StatusBarUtils;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class VipManageActivity extends AppCompatActivity implements View.OnClickListener {

    private SegmentTabLayout slidingTab;
    private String[] titles = {"管理", "数据"};
    private ArrayList<Fragment> mFragments;
    private ViewPager pager;
    private ImageView leftBack;
    private TextView rightSetText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, and this call would
        // then throw; the layout's own back and settings views are the only controls shown.
        getSupportActionBar().hide();
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_vip_manage);

        initView();
    }

    private void initView() {
        slidingTab = findViewById(R.id.slid_tab_layout);
        pager = findViewById(R.id.pager);
        // Must run after pager and slidingTab are found, since it sets the adapter and both
        // listeners on them.
        initTabState();
        leftBack = findViewById(R.id.back);
        leftBack.setOnClickListener(this);
        rightSetText = findViewById(R.id.set_vip);
        rightSetText.setOnClickListener(this);
    }

    private void initTabState() {
        mFragments = new ArrayList<>();
        // Position i of mFragments pairs with titles[i], so page 0 is "管理" and page 1 is "数据";
        // getPageTitle indexes titles by the same position, so a fragment added here without a
        // matching title would throw ArrayIndexOutOfBoundsException.
        mFragments.add(new VipManageList());
        mFragments.add(new VipManageData());

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        slidingTab.setTabData(titles);
        // Tapping a segment moves the pager; the page listener below does the reverse, so a swipe
        // also moves the highlighted segment.
        slidingTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                slidingTab.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // Back closes this activity; set_vip opens VipSetActivity on top of it, so returning from
        // there comes back here.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.set_vip:
                startActivity(new Intent(this, VipSetActivity.class));
                break;
        }
    }
}
