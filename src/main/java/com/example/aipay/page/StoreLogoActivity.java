/*
 * Lets the user pick a store logo image and hands it back to the caller. onCreate shows any bitmap
 * passed in the "binder_bitmap" binder extra. A tap on the logo opens PictureSelector under
 * request code 10001, and onActivityResult loads the chosen file into mBitmap, shows it and
 * records its file type. The action bar's back handler returns result code 101 with the shown
 * bitmap in a "bitmap" binder and the file type under "file_type". A picture must be chosen during
 * this visit for "file_type" to be non-null.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.ImageBinder;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

/**
 * 上传门店Logo
 */

public class StoreLogoActivity extends Activity implements View.OnClickListener {

  private static final String TAG = "StoreLogoActivity";

  private TextView mNum;

  private ImageView mPictureExamples;

  private ImageView mStoreLogo;

  /**
   * mBitmap holds the last picked image; it is the fallback returned on back when the logo view
   * has no drawable.
   */
  private Bitmap mBitmap,mBitmap_r;

  /**
   * Path of the picked file and the type derived from it; both stay null until a picture is chosen
   * on this page.
   */
  private String mLogo_path,mFileType;

  private Bitmap mStoreLogoImg;

  private String mStore_logo;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
    setContentView(R.layout.activity_store_logo);
    initView();

    Bundle extras = getIntent().getExtras();
    if (extras != null){
      ImageBinder binder = (ImageBinder) extras.getBinder("binder_bitmap");
      if (binder != null){
        Bitmap bitmap = binder.getBitmap();
        if (bitmap != null){
          mStoreLogo.setImageBitmap(bitmap);
        }
      }
    }
  }



  private void initView() {
    CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
    actionBar.setStyle("照片资料");
    actionBar.setBack(new CustomActionBar.Back() {
      @Override public void backIntent() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Prefers whatever the logo view currently shows, so an image passed in at start is
        // returned even if nothing new was picked; the cast relies on the view being filled only
        // through setImageBitmap.
        mStoreLogoImg = mStoreLogo.getDrawable() == null ? null : ((BitmapDrawable) mStoreLogo.getDrawable()).getBitmap();
        if (mStoreLogoImg != null){
          bundle.putBinder("bitmap",new ImageBinder(mStoreLogoImg));
        }else {
          bundle.putBinder("bitmap",new ImageBinder(mBitmap));
        }
        bundle.putString("file_type",mFileType);
        intent.putExtras(bundle);
        // 101 is the result code the caller must check for before reading the "bitmap" and
        // "file_type" extras.
        setResult(101,intent);
        finish();
        overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
      }
    });
    mNum = (TextView) findViewById(R.id.store_num);
    mPictureExamples = (ImageView) findViewById(R.id.picture_examples);
    mStoreLogo = (ImageView) findViewById(R.id.store_logo);
    mStoreLogo.setOnClickListener(this);
  }


  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.store_logo:
        //选取图片
        PictureSelector
            .create(this, 10001)
            .selectPicture(false, 200, 200, 1, 1);
        break;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 10001) {
      // A null intent means the selector returned nothing, so the current logo and count are left
      // as they are.
      if (data != null){
        mLogo_path = data.getStringExtra("image_Path");
        mFileType = OkHttpUtils.getFileType(mLogo_path);
        mBitmap = OkHttpUtils.rgb565Bitmap(mLogo_path);
        // onActivityResult already runs on the main thread, so this block runs at once; mNum is
        // set to "1" on every returned picture, however many times one is picked.
        runOnUiThread(new Runnable() {
          @Override public void run() {
            mStoreLogo.setImageBitmap(mBitmap);
            mNum.setText("1");
          }
        });
      }
    }
  }
}
