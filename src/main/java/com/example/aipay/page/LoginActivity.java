/*
 * The login screen checks that the phone and password are not empty and posts them with a device
 * id. It parses the JSON reply and stores the token and merchant fields through SpUtil. Results
 * travel from the network callback to the handler as message 101 (open Main2Activity as a fresh
 * task) or 102 (show the toast text in mMsg). mMsg is shared state, set just before each 102
 * message is sent.
 */
package com.example.aipay.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.Main2Activity;
import com.example.aipay.R;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText number;
    private EditText pwd;
    private String mMsg;

    /**
     * The handler is created with no explicit Looper, so it uses the thread that builds the
     * activity. Messages sent from the network callback are therefore handled on that thread,
     * where starting activities and toasts run.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    Intent intent = new Intent(LoginActivity.this, Main2Activity.class);
                    // Clearing the task makes Main2Activity the only activity, so Back from it
                    // does not return to this login screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                // This shows the text last stored in mMsg. That is either the server's msg or the
                // network-failure text.
                case 102:
                    Toast.makeText(LoginActivity.this, mMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // SpUtil is given its context and store name here, before any SpUtil.getString or
        // setString call in login().
        SpUtil.setActivity(this, "user");
        number = (EditText) findViewById(R.id.login_number);
        pwd = (EditText) findViewById(R.id.login_pwd);
        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        TextView forget = (TextView) findViewById(R.id.forget_password);
        forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    private void login() {
        String phone = number.getText().toString().trim();
        String password = pwd.getText().toString().trim();
        // Both inputs are trimmed, and the phone is checked before the password. An all-space
        // phone counts as empty and shows only the phone-number warning.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // A stored device id is reused. Otherwise a random UUID is made. It is saved only after a
        // successful login, so failed attempts make a new UUID each time.
        String phoneId = SpUtil.getString("phoneId", "");
        if (TextUtils.isEmpty(phoneId)) {
            phoneId = UUID.randomUUID().toString();
        }
        final String finalPhoneId = phoneId;
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        // The device id goes under the key "phonID" exactly as written. A different key spelling
        // would change the request body.
        map.put("phonID", phoneId);
        String loginUrl = "https://pay-server.example/aiba_client_app/merchants/login";
        OkHttpUtils.onAsyncPost(loginUrl, map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // The body is read once as a string and parsed as JSON. If a field such as "msg"
                // or "data" is missing, getString or getJSONObject throws out of onSucceed.
                JSONObject resObj = new JSONObject(response.body().string());
                mMsg = resObj.getString("msg");
                // Success depends only on msg matching "成功" exactly. Any other msg is shown to the
                // user as-is through message 102.
                if (!mMsg.equals("成功")) {
                    MessageUtil.sendMessage(102, handler);
                    return;
                }
                JSONObject dataObj = resObj.getJSONObject("data");
                JSONObject merchantsObj = dataObj.getJSONObject("merchants");
                //有createMerchantId时优先用它作为商户id
                int merId = merchantsObj.has("createMerchantId") ? merchantsObj.getInt("createMerchantId") : merchantsObj.getInt("id");
                // Every field is stored before message 101 is sent, so Main2Activity can read the
                // token, ids and counts when it starts.
                SpUtil.setString("token", dataObj.getString("token"));
                SpUtil.setString("phoneId", finalPhoneId);
                SpUtil.setInt("merId", merId);
                SpUtil.setString("merNum", merchantsObj.getString("merchantNumber"));
                SpUtil.setString("roleName", merchantsObj.getString("roleName"));
                SpUtil.setInt("cashierNum", merchantsObj.getInt("cashierNum"));
                SpUtil.setInt("storeNum", merchantsObj.getInt("storeNum"));
                MessageUtil.sendMessage(101, handler);
            }

            @Override
            public void onFailure(String msg) {
                // A failed request shows a fixed network-failure message ("网络连接失败") in place of
                // any server text.
                mMsg = "网络连接失败";
                MessageUtil.sendMessage(102, handler);
            }
        });
    }
}
