/*
 * Collects a phone number, a member name, a card number and a picked birthday, and posts them to
 * the server to open a membership card. Clicks route through onClick. The birthday row opens a
 * date picker that stores the formatted date in mBirthday, and the complete button calls
 * submitOpenCard. submitOpenCard shows a progress dialog, sends the form with a fixed verification
 * code, and reports the outcome to handler as message 101 or 102. The handler then dismisses that
 * dialog and shows either a success alert that closes the page or a toast.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.KeyboardUtils;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class VipOpenCardActivity extends Activity implements View.OnClickListener {
    private CustomActionBar mActionBar;
    private EditText mPhone, mPhoneCode, mCardNum, mVipName;
    private LinearLayout mBirthdayLy;
    private TextView mBirthdayText;
    private Button mComplete;
    private TimePickerView mTimePickerView;
    /**
     * Birthday as year-month-day text. It stays null until a date is picked and is sent as is.
     */
    private String mBirthday;
    /**
     * Created anew on each submitOpenCard call. The handler dismisses whichever instance was made
     * last.
     */
    private CustomProgressDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_vip_open_card);
        initView();
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("会员开卡");
        mPhone = (EditText) findViewById(R.id.phone);
        mPhoneCode = (EditText) findViewById(R.id.phone_code);
        mCardNum = (EditText) findViewById(R.id.card_num);
        mVipName = (EditText) findViewById(R.id.vip_name);
        mBirthdayLy = (LinearLayout) findViewById(R.id.birthday_ly);
        mBirthdayLy.setOnClickListener(this);
        mBirthdayText = (TextView) findViewById(R.id.birthday_text);
        mComplete = (Button) findViewById(R.id.complete);
        mComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthday_ly:
                // The keyboard is hidden first so that it does not stay over the picker.
                KeyboardUtils.hideKeyboard(view);
                //时间选择器
                //生日
                mTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View view) {
                        // Formats the picked Date as a four-digit year, a two-digit month and a
                        // two-digit day joined by hyphens. The same text is used for the label and
                        // for the request.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        mBirthday = simpleDateFormat.format(date);
                        mBirthdayText.setText(mBirthday);
                    }
                }).build();
                mTimePickerView.show();
                break;
            case R.id.complete:
                submitOpenCard();
                break;
        }
    }

    /**
     * Built during activity construction, so it handles messages on the main thread's looper. The
     * network callbacks post here so that dialogs and toasts are only touched from that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // 101 means the server answered with its success message. The progress dialog is
                // closed, and an alert is shown whose confirm button finishes the activity.
                case 101:
                    mDialog.dismiss();
                    final AlertDialog dialog = new AlertDialog(VipOpenCardActivity.this);
                    dialog.builder();
                    dialog.setTitle("提示");
                    dialog.setMsg("开卡成功");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
                    dialog.show();
                    break;
                // 102 carries the text to show in message.obj. That text is either the server's
                // msg or the fixed network-error text.
                case 102:
                    mDialog.dismiss();
                    Toast.makeText(VipOpenCardActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * Reads the trimmed field texts, builds the parameter map and posts it through
     * OkHttpUtils.onCookiePOST. The progress dialog is shown before the request starts, and the
     * handler closes it when 101 or 102 arrives.
     */
    private void submitOpenCard() {
        mDialog = new CustomProgressDialog(this, "开卡中...");
        mDialog.show();
        String phone = mPhone.getText().toString().trim();
        String vipName = mVipName.getText().toString().trim();
        String cardNum = mCardNum.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNum", phone);
        params.put("memberName", vipName);
        params.put("memberBirthday", mBirthday);
        // 验证码固定传 000000
        params.put("code", "000000");
        // The typed card number is sent under entityId.
        params.put("entityId", cardNum);
        OkHttpUtils.onCookiePOST("https://merchant.example/aiba_client_app/MerchantsMemberController/addOrUpdata", params, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String s = response.body().string();
                System.out.println("s=" + s);
                // Only a non-empty body is parsed. Success is decided by comparing the msg field
                // to the server's success text, and any other msg is passed on to be shown as a
                // toast.
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    String msg = jsonObject.getString("msg");
                    if (msg.equals("成功")) {
                        Message message = new Message();
                        message.what = 101;
                        handler.sendMessage(message);
                    } else {
                        handler.sendMessage(Message.obtain(handler, 102, msg));
                    }
                }

            }

            @Override
            public void onFailure(String result) {
                // Whatever failure text arrives is replaced by a fixed network-error message.
                handler.sendMessage(Message.obtain(handler, 102, "网络错误，请稍后再试"));
            }
        });
    }
}
