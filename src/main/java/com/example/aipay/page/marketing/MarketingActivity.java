/*
 * Hosts the activity centre: three fixed fragments in a ViewPager, each titled by the entry at the
 * same index in titles, linked to a TabLayout. The "新增" action opens CreateMarketingActivity with
 * request code 101. When that page returns with the tag "refresh", the registered Notice listener
 * is called. Only one listener is held at a time, the one passed most recently to setNotice.
 */
package com.example.aipay.page.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

/*
* 营销活动管理
* */
public class MarketingActivity extends AppCompatActivity {

    private CustomActionBar mActionBar;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private String[] titles = new String[]{"活动进行中", "活动未开始",  "活动已结束"};
    /**
     * The three fragments are created once with the activity, and the pager adapter hands out
     * these same instances.
     */
    private Fragment[] list = new Fragment[]{new MarketingOngoing(), new MarketingNotStarted(), new MarketingHasEnded()};
    // 申明一个通知接口
    public interface Notice{
        void refreshing(String tag);
    }
    // 设置一个通知接口引用
    private Notice mNotice;
    // 设置接口方法
    public void setNotice(Notice mNotice) {
        // A later call replaces the earlier listener, so only one receiver is notified.
        this.mNotice = mNotice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the system bar because the layout supplies its own CustomActionBar.
        getSupportActionBar().hide();	// 隐藏系统ActionBar
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);	// 设置状态栏颜色
        setContentView(R.layout.activity_marketing);
        initView();	// 初始化界面
    }
    /*
    * 初始化视图
    * */
    private void initView(){
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("活动中心", "新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新增活动
                addMarketing();
            }
        });
        mTabLayout = findViewById(R.id.tl);
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 follow the same order as titles, so each tab's title matches
                // its fragment.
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
        // Keeps all three tabs attached: a tab attached again would load its page onto its list a
        // second time.
        mPager.setOffscreenPageLimit(list.length - 1);
    }

    /*
    * 新增活动
    * */
    private void addMarketing(){
        // 跳转到营销活动发布页面
        startActivityForResult(new Intent(MarketingActivity.this, CreateMarketingActivity.class), 101);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	//动画效果左推进入
    }

    /*
    * 接收数据
    * @param requestCode
    * @param resultCode
    * @param data
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode=" + requestCode);
        // The 101 here matches the request code used in addMarketing.
        if(requestCode == 101) {
            String tag = data.getStringExtra("tag");
            System.out.println("tag=" + tag);
            // "refresh" is the tag CreateMarketingActivity puts on every return through
            // backIntentData.
            if(tag.equals("refresh")){
                // 调用刷新方法
                mNotice.refreshing(tag);
            }
        }
    }
}
