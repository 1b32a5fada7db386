/*
 * Shows the result of a completed payment. onCreate reads the "channel", "money" and "orderNumber"
 * extras. initView then sets the channel icon, speaks the amount through VoicePlay and shows it,
 * and initData fetches the bill detail for that order number. The network callback parses the
 * reply into five string fields and sends message 101, and handler copies those fields into their
 * TextViews on the main thread.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.example.aipay.voice.VoicePlay;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 支付成功
 */

public class SuccessfulPaymentActivity extends Activity {
    private ImageView mPayIcon;
    private String mChannel, mMoney, mOrderCode;
    private TextView mPayMoney, mPay_Time, mPay_Num, mShop_Num, mShop_Name, mPay_User;
    private String mPaymentTime, mOrderNumber, mTransaction, mShopName, mUserName;
    /**
     * Built on the main thread, so handleMessage runs there and may touch views; the fields it
     * reads are all written before message 101 is sent.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                mPay_Time.setText(mPaymentTime);
                mPay_Num.setText(mOrderNumber);
                mShop_Num.setText(mTransaction);
                mShop_Name.setText(mShopName);
                mPay_User.setText(mUserName);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_successful_payment);
        // initView uses mChannel and mMoney, so the extras are read first; a missing "channel"
        // extra leaves mChannel null and the equals call in initView throws.
        Intent intent = getIntent();
        mChannel = intent.getStringExtra("channel");
        mMoney = intent.getStringExtra("money");
        mOrderCode = intent.getStringExtra("orderNumber");
        initView();
        initData();
    }

    private void initData() {
        OkHttpUtils.onAsyncGET("https://pay-api.example/client_app/billDetail/findByOrderNumber/" + mOrderCode, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String result = response.body().string();
                // For an empty body no message is sent and the detail labels keep their layout
                // text.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // "data" is read as a string and parsed again; this works for a nested object
                    // because getString turns it into its JSON text.
                    String data = jsonObject.getString("data");
                    JSONObject object = new JSONObject(data);

                    mPaymentTime = object.getString("paymentTime");
                    mOrderNumber = object.getString("orderNumber");
                    mTransaction = object.getString("transaction_id");
                    mShopName = object.getString("shop_name");
                    mUserName = object.getString("user_name");

                    Message message = Message.obtain();
                    message.what = 101;
                    handler.sendMessage(message);

                }
            }

            // Failures are ignored, leaving the detail labels as they are.
            @Override
            public void onFailure(String e) {

            }
        });
    }

    private void initView() {

        mPayIcon = (ImageView) findViewById(R.id.channel);
        mPayMoney = (TextView) findViewById(R.id.money);
        mPay_Time = (TextView) findViewById(R.id.pay_time);
        mPay_Num = (TextView) findViewById(R.id.pay_number);
        mShop_Num = (TextView) findViewById(R.id.shop_num);
        mShop_Name = (TextView) findViewById(R.id.shop);
        mPay_User = (TextView) findViewById(R.id.shop_pay_user);

        // Only the exact value "wxChat" selects WeChat; any other channel value gets the Alipay
        // icon and voice.
        if (mChannel.equals("wxChat")) {
            mPayIcon.setImageResource(R.mipmap.wechat_icon);
            VoicePlay.with(SuccessfulPaymentActivity.this).playWechat(mMoney);
        } else {
            mPayIcon.setImageResource(R.mipmap.alipay_icon);
            VoicePlay.with(SuccessfulPaymentActivity.this).playAlipay(mMoney);
        }
        // Example: money "12.50" shows as "+12.50"; the value is shown as passed, with no
        // formatting.
        mPayMoney.setText("+" + mMoney);
    }

    /**
     * Closes the page with the shared open and close animations.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
    }
}
