/*
 * Collects a device's serial number for DevicesListActivity. The user either types it or scans a
 * code, and both fill the same text field. The confirm button or the back key returns the field's
 * text as extra sn with result code 1. The device name passed in the name extra is only displayed.
 */
package com.example.aipay.page.devices;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.utlis.BaseActivity;
import com.example.aipay.utlis.StatusBarUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class ScanningDevicesActivity extends BaseActivity {

    private ImageView mScanning;
    private EditText mSnNum;
    private Button mButton;
    /**
     * Last scanned value, used only to fill the text field.
     */
    private String mResultSn;
    private TextView mName;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_scanning_devices);
        name = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {

        mName = findViewById(R.id.name);

        mName.setText(name);

        mSnNum = findViewById(R.id.sn_num);

        mScanning = findViewById(R.id.scanning);

        mScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner opens only when the callback reports that camera and storage read
                // permissions are granted. A refusal does nothing.
                performCodeWithPermission("扫描设备", new PermissionCallback() {

                    @Override
                    public void hasPermission() {

                        Intent intent = new Intent(ScanningDevicesActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 101);
                    }

                    @Override
                    public void noPermission() {

                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });

        mButton = findViewById(R.id.sure);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backIntent();
            }
        });

    }

    private void backIntent() {
        Intent intent = new Intent();
        // Whatever the field holds at that moment is returned, including an empty string if
        // nothing was typed or scanned.
        intent.putExtra("sn", mSnNum.getText().toString());
        setResult(1, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled scan returns no data
        if (requestCode == 101 && data != null) {
            // The scanned text replaces the field's content but stays editable before it is
            // returned.
            mResultSn = data.getStringExtra("codedContent");
            mSnNum.setText(mResultSn);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving with back also hands the current text to the caller. The event then still
            // goes to the default handling.
            backIntent();
            //这里重写返回键
        }
        return super.onKeyDown(keyCode, event);
    }

}
