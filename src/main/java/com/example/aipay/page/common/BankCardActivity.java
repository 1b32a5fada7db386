/*
 * Lets the user pick a bank card photo, shows it, posts it as a base64 data URL to a card OCR
 * endpoint, and hands the recognised card number and bank text back to the caller. onCreate
 * restores an earlier preview from the "files_path" preferences. A tap on the photo opens
 * PictureSelector under request code 1001, and onActivityResult encodes the picked file and starts
 * netWorkReq. The OCR callback then fills mBankCardNum and mBankInfo. back and the back key return
 * these with result code 101, as null if the response has not arrived yet.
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

public class BankCardActivity extends Activity implements View.OnClickListener {
    private Bitmap mBitmap;
    private ImageView mBank;
    private String mBank_path;
    private TextView mNum;
    private String mBankType; // 图片类型
    private String mBank64;
    private String mBankCardNum; // 银行卡号
    private String mBankInfo; // 银行卡卡内信息
    /**
     * Read from the "open_state" extra, with 0 as the default; only 0 lets the back key return the
     * result extras.
     */
    private int open_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_bank_card);
        open_state = getIntent().getIntExtra("open_state", 0);
        initView();
        SharedPreferences files_path = getSharedPreferences("files_path", Context.MODE_PRIVATE);
        String bank_path = files_path.getString("bank_path", null);
        // Only the preview is restored here; mBank_path stays null, so the returned "bank_path" is
        // null until a picture is picked in this session.
        if (!TextUtils.isEmpty(bank_path)) {
            // 展示图片
            Bitmap bitmap = BitmapFactory.decodeFile(bank_path);
            mBank.setImageBitmap(bitmap);
        }

    }

    private void initView() {
        CustomActionBar custom_action_bar = findViewById(R.id.custom_action_bar);
        custom_action_bar.setStyle("照片资料");
        mNum = findViewById(R.id.bank_num);
        mBank = findViewById(R.id.bank_photo);
        mBank.setOnClickListener(this);
    }

    /**
     * Builds the same result as the back-key path but without the open_state check, so it returns
     * the extras however the screen was opened.
     */
    public void back(View view) {
        Intent in = new Intent();
        in.putExtra("bank_path", mBank_path);
        in.putExtra("bank_card_num", mBankCardNum);
        in.putExtra("bank_card_info", mBankInfo);
        setResult(101, in);
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.bank_photo:
                PictureSelector.create(this, 1001).selectPicture(false, 200, 200, 1, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only another request code or a null data intent skips the
        // update. The "image_Path" file drives the preview, the data URL type and the base64 body.
        if (requestCode == 1001 && data != null) {
            mBank_path = data.getStringExtra("image_Path");
            mBitmap = BitmapFactory.decodeFile(mBank_path);
            mBank.setImageBitmap(mBitmap);
            mNum.setText("1");
            mBankType = OkHttpUtils.getFileType(mBank_path);
            mBank64 = OkHttpUtils.encodeImage(mBitmap);
            netWorkReq();
        }
    }

    private void netWorkReq() {
        String url = "https://server.example/aiba_client_app/CommonInterface/BankCardOCR";
        // With mBankType "png", for example, the body starts "data:image/png;base64," and is
        // followed by the encoded bitmap.
        String format = "data:image/" + mBankType + ";base64," + mBank64;
        OkHttpUtils.onAsyncPostCert(url, format, new NetCallBack() { // 银行卡ocr
            @Override
            public void onSucceed(Response response) throws Exception {
                String result = response.body().string();
                // An empty body is ignored without notice; a missing "data" key makes getString
                // throw out of onSucceed through its throws clause.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.getString("data");
                    if (!TextUtils.isEmpty(data)) {
                        System.out.println("result=" + jsonObject);

                        JSONObject json = new JSONObject(data);
                        mBankCardNum = json.getString("CardNo");
                        String bankInfo = json.getString("BankInfo");
                        // Only the first four characters of the bank text are kept for the caller.
                        mBankInfo = bankInfo.substring(0, 4);
                    } else {
                        // Posted with runOnUiThread so the toast is shown on the UI thread,
                        // whichever thread runs the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BankCardActivity.this, "请上传合法的银行卡照片", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set and finish called here, yet the key still goes on to super.onKeyDown;
        // for any nonzero open_state only that default handling runs, with no extras set.
        if (keyCode == KeyEvent.KEYCODE_BACK && open_state == 0) {
            Intent in = new Intent();
            in.putExtra("bank_path", mBank_path);
            in.putExtra("bank_card_num", mBankCardNum);
            in.putExtra("bank_card_info", mBankInfo);
            setResult(101, in);
            finish();
            overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
        }
        return super.onKeyDown(keyCode, event);
    }
}
