/*
 * Shows one platform photo and lets the user replace it. When the starting intent carries
 * "network_path", the image is fetched from the server on a separate thread and posted to the
 * view. A tap opens PictureSelector; the picked path is shown, saved to the "files_path"
 * preferences and returned as "platform_path" under result code 107 when the action bar's back is
 * pressed.
 */
package com.example.aipay.page.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

public class PlatformActivity extends Activity implements View.OnClickListener {
    private TextView mNum;
    private ImageView mPlatform;
    private String mPlatform_path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(PlatformActivity.this, R.color.three_tab_background);
        setContentView(R.layout.activity_platform);
        // initView runs before the fetch thread starts, so mPlatform is already set when the
        // posted runnable uses it.
        initView();

        Intent intent=getIntent();
        final String network_path=intent.getStringExtra("network_path");
        if (network_path!=null){
            new Thread(){
                @Override
                public void run() {
                    // network_path is appended to the base address as is, so "img/a.jpg" becomes
                    // ".../client_app/img/a.jpg". The fetch returns the bitmap on this thread, and
                    // only setImageBitmap is handed to the UI thread.
                    final Bitmap bitmap=OkHttpUtils.setImageUrl("https://server.example/client_app/"+network_path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlatform.setImageBitmap(bitmap);
                        }
                    });
                }
            }.start();
        }

    }

    private void initView(){
        CustomActionBar mCustomActionBar=findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("照片资料");
        mCustomActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                // mPlatform_path is null unless a pick was made on this visit, so an image loaded
                // from the server is not reported back.
                Intent intent=new Intent();
                intent.putExtra("platform_path",mPlatform_path);
                setResult(107,intent);
                finish();
                overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
            }
        });
        mNum=findViewById(R.id.platform_num);
        mPlatform=findViewById(R.id.platform_photo);
        mPlatform.setOnClickListener(this);
    }

    @Override
    public void onClick(View source) {
        switch (source.getId()){
            case R.id.platform_photo:
                PictureSelector.create(PlatformActivity.this, 1001)
                        .selectPicture(false,200,200,1,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode){
            case 1001:
                if (intent!=null){
                    // The path is kept in "files_path" under "platform_path", the same store
                    // IDCardActivity reads its card paths from; apply writes it in the background.
                    SharedPreferences mPlatformShread=getSharedPreferences("files_path",0);
                    SharedPreferences.Editor mEdit=mPlatformShread.edit();
                    mPlatform_path=intent.getStringExtra("image_Path");
                    mEdit.putString("platform_path",mPlatform_path);
                    mEdit.apply();
                    Bitmap bitmap=BitmapFactory.decodeFile(mPlatform_path);
                    mNum.setText("1");
                    mPlatform.setImageBitmap(bitmap);
                }
                break;
        }
    }
}
