/*
 * Lets the user pick one industry-license photo, shows it and returns its local path to the
 * calling screen. When the screen is started with a "network_path" extra, a background thread
 * fetches the existing image through OkHttpUtils and hands it to the image view on the UI thread.
 * Picking goes through PictureSelector with request 1001, handled in onActivityResult, which
 * stores the path that the back action returns under "trade" with result code 101.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

public class IndustryLicenseActivity extends Activity implements View.OnClickListener {
    private ImageView mIndustryLicense;
    private TextView mNum;
    /**
     * Null until a photo is picked, so backing out without picking returns a null "trade" extra.
     */
    private String mIndustryPath; // 要传给上一级的路径
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_industry_license);

        initView();
        final String network_path = getIntent().getStringExtra("network_path");
        if(!TextUtils.isEmpty(network_path)){
            // The fetch runs off the UI thread, so the bitmap is set through runOnUiThread.
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    final Bitmap bitmap = OkHttpUtils.setImageUrl("https://pay.example/client_app/" + network_path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIndustryLicense.setImageBitmap(bitmap);
                        }
                    });
                }
            };
            mThread.start();
        }
    }

    private void initView() {
        CustomActionBar customActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        customActionBar.setStyle("照片资料");
        customActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                // The result is set before finish so the caller receives code 101 and the path.
                Intent intent = new Intent();
                intent.putExtra("trade", mIndustryPath);
                setResult(101, intent);
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
            }
        });
        mNum = (TextView) findViewById(R.id.license_num);
        mIndustryLicense = (ImageView) findViewById(R.id.industry_license);
        mIndustryLicense.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 行业执照
            case R.id.industry_license:
                // Request 1001 ties the picker's result to onActivityResult.
                PictureSelector.create(this, 1001).selectPicture(false, 200, 200, 1, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When data is null nothing was returned and the current image stays; otherwise the picked
        // file is decoded and shown, and the count reads "1".
        if (requestCode == 1001 && data != null) {
            mIndustryPath = data.getStringExtra("image_Path");
            mBitmap = BitmapFactory.decodeFile(mIndustryPath);
            mNum.setText("1");
            mIndustryLicense.setImageBitmap(mBitmap);
        }
    }
}
