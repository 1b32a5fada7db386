/*
 * Shows one store's QR code image and store number, and saves both as a single picture to the
 * gallery. The image is downloaded on a background thread and set on the views through
 * runOnUiThread. Saving takes the drawing cache of the box that holds both views and hands it to
 * SaveQRCodeUtlis once the storage permission check passes.
 */
package com.example.aipay.page;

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

/**
 * 门店二维码详情的页面
 */

public class StoreCodeDetailActivity extends BaseActivity {
    /**
     * 门店二维码图片
     */
    private ImageView mCode;
    /**
     * 装二维码和商家号的盒子
     */
    private LinearLayout codeImg;
    /**
     * 二维码的bitmap
     */
    private Bitmap mBitmap;
    /**
     * 商户号
     */
    private TextView mStoreNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏的颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_store_code_detail);
        initView();
        setCodeImg();
    }

    /**
     * 加载二维码图片
     */
    private void setCodeImg() {
        Intent intent = getIntent();
        // These extras are put by StoreCodeActivity's item click. They are final so the thread
        // below can use them.
        final String qr_code = intent.getStringExtra("qr_code");
        final String store_number = intent.getStringExtra("store_number");
        new Thread(){
            @Override
            public void run() {
                // The download runs off the main thread, and only the view updates are posted back
                // to it.
                mBitmap = OkHttpUtils.setImageUrl(qr_code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCode.setImageBitmap(mBitmap);
                        // A store number of "1001" shows as "商户号:1001".
                        mStoreNumber.setText("商户号:"+store_number);
                    }
                });
            }
        }.start();
    }

    /**
     * 初始化页面view
     */
    private void initView() {
        CustomActionBar bar = findViewById(R.id.custom_action_bar);
        bar.setStyle("二维码详情");
        codeImg = findViewById(R.id.code_save_box);
        mCode = findViewById(R.id.qr_code);
        mStoreNumber = findViewById(R.id.store_number);
    }

    public void save(View view) {
        // The cache is built before the permission request, so it is ready when hasPermission
        // runs.
        codeImg.setDrawingCacheEnabled(true);
        //调用这个方法，系统就会来创建Cache了
        codeImg.buildDrawingCache();
        performCodeWithPermission("保存二维码",new PermissionCallback() {
            @Override
            public void hasPermission() {
                //这时就获取到该View的缓存图像了，通过getDrawingCache()来拿到这个图像：
                Bitmap bitmap = codeImg.getDrawingCache();
                String saveState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(saveState)) {
                    // Saving and freeing the cache happen only when external storage is mounted.
                    // Otherwise the cache is kept and a failure toast is shown.
                    SaveQRCodeUtlis.saveImageToGallery(StoreCodeDetailActivity.this, bitmap);
                    //下面这个方法是释放掉这块图片缓存的内存的。
                    codeImg.destroyDrawingCache();
                    Toast.makeText(StoreCodeDetailActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(StoreCodeDetailActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void noPermission() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
