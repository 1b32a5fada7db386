/*
 * Lets the user pick one photo for the account-opening permit and returns its local path to the
 * calling screen. A tap on the image starts PictureSelector with request code 1001.
 * onActivityResult stores the returned "image_Path" in mOpeningPath and shows the picture. The
 * back action sends mOpeningPath under "opening_path" with result code 101, so the path is null if
 * the user leaves without picking.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

/**
 * 开户许可证：选一张照片，本地路径以 "opening_path" 交回上一级
 */
public class OpeningPermitActivity extends Activity implements View.OnClickListener {
    private ImageView mOpeningPermit;
    private String mOpeningPath; // 要传给上一级的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android refuses window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_opening_permit);
        CustomActionBar customActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        customActionBar.setStyle("开户许可证");
        customActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                Intent intent = new Intent();
                intent.putExtra("opening_path", mOpeningPath);
                // The result code is 101, not RESULT_OK, so the caller must test for 101.
                setResult(101, intent);
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
            }
        });
        mOpeningPermit = (ImageView) findViewById(R.id.opening_permit_image);
        mOpeningPermit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Request code 1001 must match the check in onActivityResult, or the picked path is never
        // read.
        PictureSelector.create(this, 1001).selectPicture(false, 200, 200, 1, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1001 that carries an Intent replaces the stored path.
        if (requestCode == 1001 && data != null) {
            mOpeningPath = data.getStringExtra("image_Path");
            // decodeFile returns null for a file it cannot decode, and the image view is then
            // cleared.
            mOpeningPermit.setImageBitmap(BitmapFactory.decodeFile(mOpeningPath));
        }
    }
}
