/*
 * Shows a cashier photo and returns it to the caller with result code 106. The photo is either
 * downloaded from a server path given in the "network_path" extra or picked locally through
 * PictureSelector. The action-bar back wraps the shown bitmap in an ImageBinder and returns it
 * with the picked path, while the hardware back key returns only the path. A photo loaded from the
 * server leaves mCashier_path null.
 */
package com.example.aipay.page.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class CashierPhotoActivity extends Activity implements View.OnClickListener {

    private ImageView mCashierPhoto;
    private TextView mCashierNum;
    private String mCashier_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_cashier_photo);
        initView();
        final String network_path = this.getIntent().getStringExtra("network_path");
        // With a path given, the download runs on a new thread and the bitmap is applied through
        // runOnUiThread, since views may only be changed on the UI thread.
        if (network_path != null) {
            // 设置图片
            new Thread() {
                @Override
                public void run() {
                    String api = "https://server.example/aiba_client_app/" + network_path;
                    final Bitmap bitmap = OkHttpUtils.setImageUrl(api);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCashierPhoto.setImageBitmap(bitmap);
                        }
                    });
                }
            }.start();
        }
    }

    private void initView() {
        CustomActionBar custom_action_bar = findViewById(R.id.custom_action_bar);
        custom_action_bar.setStyle("照片资料");
        custom_action_bar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                Intent in = new Intent();
                Bundle bundle = new Bundle();
                // The bitmap is read back from the view, so whatever is shown is returned, whether
                // it was downloaded or picked.
                BitmapDrawable drawable = (BitmapDrawable) mCashierPhoto.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null) {
                    // Sent as a Binder inside a Bundle; the receiver can cast it back to
                    // ImageBinder only within the same process, where the object itself is
                    // delivered.
                    ImageBinder cashier_binder = new ImageBinder(bitmap);
                    bundle.putBinder("cashier_bitmap", cashier_binder);
                }
                bundle.putString("cashier_path", mCashier_path);
                in.putExtras(bundle);
                setResult(106, in);
                CashierPhotoActivity.this.finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
            }
        });
        mCashierNum = findViewById(R.id.cashier_num);
        mCashierPhoto = findViewById(R.id.cashier_photo);
        mCashierPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.cashier_photo:
                PictureSelector.create(this, 1001).selectPicture(false, 200, 200, 1, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; a picked image replaces any downloaded one and sets the count
        // label to "1".
        if (requestCode == 1001 && data != null) {
            mCashier_path = data.getStringExtra("image_Path");
            Bitmap bitmap = BitmapFactory.decodeFile(mCashier_path);
            mCashierNum.setText("1");
            mCashierPhoto.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This exit returns only the path, not the bitmap, and then still passes the key to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            in.putExtra("cashier_path", mCashier_path);
            setResult(106, in);
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
        }
        return super.onKeyDown(keyCode, event);
    }
}
