/*
 * Lets the user pick a business licence photo, shows it, and posts it as a base64 data URL to a
 * licence OCR endpoint. The recognised name, address, registration number and period go back to
 * the caller, along with the picked path and image type. A tap on the photo opens PictureSelector
 * under request code 1001, and onActivityResult stores path and type, encodes the bitmap and calls
 * netWorkReq. Its callback fills the four text fields. The back key reads these fields as they
 * stand, so pressing it before the response returns them as null.
 */
package com.example.aipay.page.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.wildma.pictureselector.PictureSelector;

import okhttp3.Response;

import org.json.JSONObject;

public class BusinessLicenseActivity extends Activity implements View.OnClickListener {

    private ImageView mBusiness;
    private Bitmap mBitmap;
    private TextView mLicenseNum;
    private String mPicturePath;
    private String mBase64;
    private String mBusinessBase64;
    private String mType;
    private String mName;
    private String mAddress;
    private String mRegNum;
    private String mPeriod ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_business_license);
        initView();
        SharedPreferences files_path = getSharedPreferences("files_path", Context.MODE_PRIVATE);
        String bus_path = files_path.getString("bus_path", null);
        // A saved "bus_path" restores only the preview and the count label; mPicturePath and mType
        // stay null until a picture is picked in this session.
        if (!TextUtils.isEmpty(bus_path)) {
            mLicenseNum.setText("1");
            Bitmap bitmap = BitmapFactory.decodeFile(bus_path);
            mBusiness.setImageBitmap(bitmap);
        }
    }

    private void initView() {
        CustomActionBar custom_action_bar = findViewById(R.id.custom_action_bar);
        custom_action_bar.setStyle("照片资料");
        mLicenseNum = findViewById(R.id.license_num);
        mBusiness = findViewById(R.id.business_license);
        mBusiness.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.business_license:
                PictureSelector.create(this, 1001).selectPicture(false, 200, 200, 1, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; this block is skipped only for another request code or a null
        // data intent.
        if (requestCode == 1001 && data != null) {
            mPicturePath = data.getStringExtra("image_Path");
            mBitmap = BitmapFactory.decodeFile(mPicturePath);
            mBusiness.setImageBitmap(mBitmap);
            mLicenseNum.setText("1");
            mType = OkHttpUtils.getFileType(mPicturePath);
            mBase64 = OkHttpUtils.encodeImage(mBitmap);
            netWorkReq();
        }
    }

    private void netWorkReq() {
        String url = "https://server.example/aiba_client_app/CommonInterface/BizLicenseOCR";
        // Kept in a field as well as sent; with mType "jpg" the body reads
        // "data:image/jpg;base64," followed by the encoded bitmap.
        mBusinessBase64 = "data:image/" + mType + ";base64," + mBase64;
        OkHttpUtils.onAsyncPostCert(url, mBusinessBase64, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String result = response.body().string();
                // Only null is tested here, so an empty body reaches new JSONObject, which throws;
                // an absent "data" key likewise throws from getString.
                if (result != null) {
                    System.out.println("result="+result);
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.getString("data");

                    // Each of the four keys must exist in the inner object; otherwise getString
                    // throws at the first missing key and the fields after it keep their earlier
                    // values.
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        mName = json.getString("Name");
                        mAddress = json.getString("Address");
                        mRegNum = json.getString("RegNum");
                        mPeriod = json.getString("Period");
                    } else {
                        // Posted through runOnUiThread so the toast runs on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BusinessLicenseActivity.this, "请上传合法的营业执照", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // Failures are only printed: the text fields keep their earlier values and the
                // user is shown nothing.
                System.out.println("错误日志="+error);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press sets result code 101 with all six extras, then still passes the key to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            in.putExtra("mName", mName);
            in.putExtra("mAddress", mAddress);
            in.putExtra("mRegNum", mRegNum);
            in.putExtra("mPeriod", mPeriod);
            in.putExtra("mPicturePath", mPicturePath);
            in.putExtra("mBusType", mType);
            setResult(101, in);
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
        }
        return super.onKeyDown(keyCode, event);
    }
}
