package com.example.aipay.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.example.aipay.R;
import com.example.aipay.utlis.CustomViewHolder;
import com.ms.banner.Banner;
import com.ms.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides at launch whether to show a three-page guide or go straight to WelcomeActivity, based on
 * the boolean "state" in the "user" preferences. When the flag is false, initView fills a banner
 * with three images. Tapping the third page calls welcome, which stores the flag as true, starts
 * WelcomeActivity and finishes this activity so that Back does not return to the guide.
 */
public class BootPageActivity extends Activity {
    //图片集合
    private List<Integer> imgList = new ArrayList<>();

    private Banner boot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The guide runs full screen, with the status bar hidden as well as the title bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_boot_page);
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean welcome = preferences.getBoolean("state", false);
        if(welcome){
            welcome();
        }else {
            initView();
        }
    }

    private void welcome() {
        // The guide has been passed: the next start skips it.
        getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("state", true).apply();
        Intent intent = new Intent(this,WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void initView() {
        imgList.add(R.mipmap.boot_1);
        imgList.add(R.mipmap.boot_2);
        imgList.add(R.mipmap.boot_3);

        boot = (Banner) findViewById(R.id.boot_banner);
        // With autoplay and looping both off, the user swipes through the pages by hand and cannot
        // wrap from the last page back to the first.
        boot.setAutoPlay(false)
                .setLoop(false)
                .setPages(imgList,new CustomViewHolder())
                .setOnBannerClickListener(new OnBannerClickListener() {
                    @Override
                    public void onBannerClick(List list, int position) {

                        // Positions are zero-based, so 2 is the last of the three images and the
                        // only page that leaves the guide.
                        if(position==2){
                            welcome();
                        }
                    }
                })
                .start();
    }
}
