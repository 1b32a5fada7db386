/*
 * Shows the QR code image for a coupon and lets the user save that card to the gallery. onCreate
 * binds the views and then calls setCode, which reads the codeUrl and title extras, loads the
 * bitmap on a worker thread and posts both to the UI thread. The save button snapshots the
 * wx_coupon_ly panel through its drawing cache. It writes that snapshot via SaveQRCodeUtlis once
 * BaseActivity's permission check reports the storage permission as granted.
 */
package com.example.aipay.page.coupon;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.BaseActivity;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SaveQRCodeUtlis;
import com.example.aipay.utlis.StatusBarUtils;

public class CouponQRCodeActivity extends BaseActivity {

    private ImageView mQRCode;
    private LinearLayout wxCouponLy, savePhone;
    private CustomActionBar mActionBar;
    private TextView mCouponTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_qrcode);

        initView();
        setCode();
    }

    private void setCode(){
        Intent intent = getIntent();
        final String codeUrl = intent.getStringExtra("codeUrl");
        final String title = intent.getStringExtra("title");

        // The image load runs off the main thread, and views are touched only inside
        // runOnUiThread, since Android views may be changed only from the UI thread.
        new Thread(){
            @Override
            public void run() {
                final Bitmap bitmap = OkHttpUtils.setImageUrl(codeUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mQRCode.setImageBitmap(bitmap);
                        // The title is set together with the bitmap, so it appears only after the
                        // image load finishes.
                        mCouponTitle.setText(title);
                    }
                });
            }
        }.start();
    }

    private void initView(){

        mActionBar = (CustomActionBar)findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("代金券二维码");

        mCouponTitle = (TextView) findViewById(R.id.coupon_title);
        wxCouponLy = (LinearLayout) findViewById(R.id.wx_coupon_ly);
        mQRCode = (ImageView) findViewById(R.id.qr_code);
        savePhone = (LinearLayout) findViewById(R.id.save_phone);
        savePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is built on click, before the permission request, and read later in
                // hasPermission, so it holds the panel as drawn at the moment of the click.
                wxCouponLy.setDrawingCacheEnabled(true);
                wxCouponLy.buildDrawingCache();

                performCodeWithPermission("保存卡券二维码", new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        Bitmap drawingCache = wxCouponLy.getDrawingCache();
                        // A storage state other than mounted reports failure without saving.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            SaveQRCodeUtlis.saveImageToGallery(CouponQRCodeActivity.this, drawingCache);
                            // The cache is released only after a save; on the failure branch it
                            // stays until the next click builds it again.
                            wxCouponLy.destroyDrawingCache();
                            Toast.makeText(CouponQRCodeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(CouponQRCodeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void noPermission() {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
    }
}
