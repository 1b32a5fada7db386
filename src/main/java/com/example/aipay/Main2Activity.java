/*
 * Hosts the four main screens in one container, R.id.content, switched from a bottom navigation
 * bar. onCreate sets the layout, shows HomeFragment through setDefaultFragment, then attaches the
 * navigation listener. Each selection builds a new fragment instance and replaces the current one,
 * so a screen's view state is not kept after switching away. setDefaultFragment must run before
 * any selection, because it assigns the fragmentManager the listener uses.
 */
package com.example.aipay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class Main2Activity extends AppCompatActivity {

    private TextView mTextMessage;
    private FragmentManager fragmentManager;
    /**
     * Reassigned for every switch. It only holds the latest transaction.
     */
    private FragmentTransaction transaction;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            //每次切换都开启新的事务，已提交的事务不能再次提交
            transaction = fragmentManager.beginTransaction();
            // Each known id replaces the content and returns true so the bar marks that item.
            // Unknown ids return false and leave the bar unchanged.
            switch (item.getItemId()) {
                //首页
                case R.id.navigation_home:
                    //替换fragment
                    transaction.replace(R.id.content, new HomeFragment());
                    transaction.commit();
                    return true;
                //账单
                case R.id.navigation_bill:
                    //替换fragment
                    transaction.replace(R.id.content, new BillFragment());
                    transaction.commit();
                    return true;
                //消息
                case R.id.navigation_msg:
                    //替换fragment
                    transaction.replace(R.id.content, new MessageFragment());
                    transaction.commit();
                    return true;
                //个人
                case R.id.navigation_mine:
                    //替换fragment
                    transaction.replace(R.id.content, new MineFragment());
                    transaction.commit();
                    return true;
            }
            return false;
        }
    };

    private void setDefaultFragment() {
        // Also sets the fragmentManager that the navigation listener later uses.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, new HomeFragment());
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        //设置默认加载的页面
        setDefaultFragment();
        mTextMessage = (TextView) findViewById(R.id.message);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Attached after the default fragment, so the first home screen does not go through the
        // listener.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


    }

}
