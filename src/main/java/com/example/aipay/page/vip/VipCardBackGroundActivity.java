/*
 * Lets the user choose a member-card background image and return it to the caller. Any bitmap
 * passed in as a binder under "backGroundBitmap" is shown first. Tapping the card opens a picture
 * selector with request code 101. The chosen path becomes an RGB565 bitmap plus a file type, both
 * made by OkHttpUtils. The confirm button and the back arrow both go to backData, which returns
 * the image with result code 2 only when it is exactly 1000 by 600 pixels.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.ImageBinder;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

public class VipCardBackGroundActivity extends Activity implements View.OnClickListener {

    private CustomActionBar mActionBar;
    private ImageView mVipCardExample;
    private ImageView mCardBack;
    private Bitmap mRgb565Bitmap;
    private String mFileType;
    private String mVipCardBackPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_vip_card_back_ground);
        initView();
        Bundle bundle = getIntent().getExtras();
        // The bitmap travels inside an ImageBinder object in the bundle, so both sides must use
        // the same key and binder type.
        ImageBinder backGroundBitmap = (ImageBinder)bundle.getBinder("backGroundBitmap");
        if(backGroundBitmap!=null){
            mCardBack.setImageBitmap(backGroundBitmap.getBitmap());
        }

    }
    private void initView(){
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("卡券背景", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backData();
            }
        });
        // Back is routed through the same check as confirm, so a valid picked image is also
        // returned when the user leaves with back.
        mActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                backData();
            }
        });
        mVipCardExample = (ImageView) findViewById(R.id.vip_card_example);
        mVipCardExample.setBackgroundResource(R.mipmap.vip_card_example);
        mCardBack = (ImageView) findViewById(R.id.vip_card_back);
        mCardBack.setOnClickListener(this);
    }
    private void backData(){
        // mRgb565Bitmap is set only by a pick made on this screen. With no pick, the activity
        // finishes without setting a result, and the caller gets RESULT_CANCELED even if an
        // initial bitmap was shown.
        if(mRgb565Bitmap!=null){
            int width = mRgb565Bitmap.getWidth();
            int height = mRgb565Bitmap.getHeight();
            // Only an exact 1000x600 size passes. For example, a 1000x601 image shows the toast
            // and keeps the screen open for another pick.
            if(width == 1000 && height == 600){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBinder("backGroundBitmap",new ImageBinder(mRgb565Bitmap));
                bundle.putString("backGroundType", mFileType);
                bundle.putString("backGroundPath", mVipCardBackPath);
                intent.putExtras(bundle);
                // Result code 2 tells the caller that the bundle holds the bitmap, its file type
                // and its path.
                setResult(2,intent);
                finish();
            }else {
                Toast.makeText(this, "请按要求上传图片", Toast.LENGTH_SHORT).show();
            }
        }else {
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vip_card_back:
                // Request code 101 is the one handled in onActivityResult.
                PictureSelector.create(this,101).selectPicture(false,200,200,1,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return with a data intent replaces the path,
        // bitmap and type together.
        switch (requestCode){
            case 101:
                if(data!=null){
                    // The chosen image's file path is read from the "image_Path" extra and used
                    // for both the bitmap and the type.
                    mVipCardBackPath = data.getStringExtra("image_Path");
                    mRgb565Bitmap = OkHttpUtils.rgb565Bitmap(mVipCardBackPath);
                    mFileType = OkHttpUtils.getFileType(mVipCardBackPath);
                    mCardBack.setImageBitmap(mRgb565Bitmap);
                }
                break;
        }
    }

}
