/*
 * Recharges a member, identified by the vipId extra, either by scanning the payer's code or by
 * booking the amount directly. The amount comes from the amount field, which the preset radio
 * buttons fill from their tags. The scan path needs camera and storage permission, gets the code
 * back in onActivityResult, and then asks for an operation password before posting a code
 * recharge. The booking path asks for confirmation and posts a plain recharge. Both requests
 * report through one handler by message code, and leaving by either back path returns a refresh
 * result.
 */
package com.example.aipay.page.vip;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.aipay.R;
import com.example.aipay.custom.AmountEditText;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.RadioGroupEx;
import com.example.aipay.custom.WezToast;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.BaseActivity;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class VipRechargeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Button sweepCodePay, booking;//扫码支付，记账
    private CustomActionBar mActionBar;
    private RadioGroupEx moneyMenu;
    private AmountEditText mAmountEditText;
    /**
     * Member id from the vipId extra. It is 0 when the extra is absent, and it is sent as memberId
     * in both requests.
     */
    private int mVipId;
    /**
     * Created in showPassDiaLog. The handler's 101 and 103 cases dismiss it, so those codes may
     * only be sent from the password path.
     */
    private PayPassDialog mPayPassDialog;
    /**
     * Created only in onPassFinish, so it is null until a password has been entered. The 101 and
     * 103 handler cases and onDestroy rely on it.
     */
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_vip_recharge);
        mVipId = getIntent().getIntExtra("vipId", 0);
        initView();
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("会员充值");
        // The action bar back button and the hardware back key both go through backIntentData, so
        // the caller gets the same result either way.
        mActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                backIntentData();
            }
        });
        mAmountEditText = (AmountEditText) findViewById(R.id.money_edit);
        sweepCodePay = (Button) findViewById(R.id.sweep_code_pay);
        sweepCodePay.setOnClickListener(this);
        booking = (Button) findViewById(R.id.booking);
        booking.setOnClickListener(this);
        moneyMenu = (RadioGroupEx) findViewById(R.id.money_menu);
        moneyMenu.setOnCheckedChangeListener(this);
    }

    /**
     * Returns result code 1 with state set to refresh, then closes the page. It sends that result
     * whether or not any recharge took place.
     */
    private void backIntentData() {
        Intent intent = new Intent();
        intent.putExtra("state", "refresh");
        setResult(1, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sweep_code_pay:
                // The scanner is started only from hasPermission, with request code 101, which
                // onActivityResult matches. noPermission does nothing.
                performCodeWithPermission("扫码付款", new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        Intent intent = new Intent(VipRechargeActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 101);
                    }

                    @Override
                    public void noPermission() {

                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.booking:
                showToastDialog();
                break;
        }
    }

    //点击记账弹出
    private void showToastDialog() {
        final AlertDialog dialog = new AlertDialog(this);
        dialog.builder();
        dialog.setTitle("提示");
        dialog.setMsg("确定该笔账单进行记账吗?");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read, untrimmed, when confirm is pressed. The scan path trims it
                // instead.
                String money = mAmountEditText.getText().toString();
                Map<String, Object> params = new HashMap<>();
                params.put("memberId", mVipId);
                params.put("money", money);
                OkHttpUtils.onCookiePOST("https://merchant.example/aiba_client_app/MerchantsMemberController/recharge", params, new NetCallBack() {
                    @Override
                    public void onSucceed(Response response) throws Exception {
                        String s = response.body().string();
                        JSONObject jsonObject = new JSONObject(s);
                        String msg = jsonObject.getString("msg");
                        // Success is judged by the top-level msg. Codes 102 and 104 do not touch
                        // the progress or password dialogs, since booking opens neither of them.
                        if (msg.equals("成功")) {
                            MessageUtil.sendMessage(102, handler);
                        } else {
                            MessageUtil.sendMessage(104, handler, msg);
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        MessageUtil.sendMessage(104, handler, "网络错误，请稍后再试");
                    }
                });

            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();
    }

    /**
     * Runs on the looper of the thread that built the activity. Codes 101 and 103 belong to the
     * scan-and-password path and dismiss both dialogs. Codes 102 and 104 belong to booking and
     * only show a toast. Each toast uses the success icon or the abnormal icon to match the
     * outcome.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 101:
                    mProgressDialog.dismiss();
                    mPayPassDialog.dismiss();
                    WezToast.show(VipRechargeActivity.this, "充值成功", R.mipmap.toast_success);
                    break;
                case 102:
                    WezToast.show(VipRechargeActivity.this, "记账成功", R.mipmap.toast_success);
                    break;
                case 103:
                    mProgressDialog.dismiss();
                    mPayPassDialog.dismiss();
                    WezToast.show(VipRechargeActivity.this, (String) message.obj, R.mipmap.toast_abnoraml);
                    break;
                case 104:
                    WezToast.show(VipRechargeActivity.this, (String) message.obj, R.mipmap.toast_abnoraml);
                    break;
            }
            return false;
        }
    });

    /**
     * Builds and configures the password dialog for one scanned code and one amount. The code and
     * amount are captured as finals, so onPassFinish sends exactly the values that existed when
     * the scan returned.
     */
    private void showPassDiaLog(final String code, final String money) {
        mPayPassDialog = new PayPassDialog(this, R.style.dialog_pay_theme);
        mPayPassDialog.setAlertDialog(false)
                .setWindowSize(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f)
                .setOutColse(false).setGravity(R.style.dialogOpenAnimation,
                Gravity.BOTTOM);
        PayPassView payViewPass = mPayPassDialog.getPayViewPass();
        payViewPass.setHintText("请输入操作密码");
        payViewPass.setTvHintSize(13);
        payViewPass.setForgetText("");
        payViewPass.setForgetSize(13);
        payViewPass.setForgetColor(getResources().getColor(R.color.gray));
        payViewPass.setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                // 操作密码随扫码充值一起发送，由服务器校验
                mProgressDialog = new CustomProgressDialog(VipRechargeActivity.this, "充值中...");
                mProgressDialog.show();
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("memberId", mVipId);
                map.put("money", money);
                // The entered password is converted to an int before sending, so it goes in the
                // map as a number, not as text.
                map.put("payPassword", Integer.parseInt(passContent));
                OkHttpUtils.onCookiePOST("https://merchant.example/aiba_client_app/MerchantsMemberController/codeRecharge", map, new NetCallBack() {
                    @Override
                    public void onSucceed(Response response) throws Exception {
                        String s = response.body().string();
                        System.out.println("s=" + s);
                        JSONObject jsonObject = new JSONObject(s);
                        // Success is read from data.result_code, not from msg. Only the exact text
                        // SUCCESS counts, and any other value sends the top-level msg with code
                        // 103.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String result_code = data.getString("result_code");
                        if (!TextUtils.isEmpty(result_code) && result_code.equals("SUCCESS")) {
                            Message message = new Message();
                            message.what = 101;
                            handler.sendMessage(message);
                        } else {
                            MessageUtil.sendMessage(103, handler, jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        MessageUtil.sendMessage(103, handler, "网络错误，请稍后再试");
                    }
                });

            }

            @Override
            public void onPayClose() {
                mPayPassDialog.dismiss();
            }

            @Override
            public void onPayForget() {
                mPayPassDialog.dismiss();
            }
        });

    }

    /*
     * 金额选择监听
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each preset button carries its amount as a String tag. Checking a button overwrites
        // whatever amount was typed.
        RadioButton button = (RadioButton) radioGroup.findViewById(i);
        String money = (String) button.getTag();
        mAmountEditText.setText(money);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (data != null) {
                    // codedContent holds the scanned text. The amount is read and trimmed now and
                    // passed on, so later edits to the field do not change this payment.
                    String code = data.getStringExtra("codedContent");//二维码内容
                    String money = mAmountEditText.getText().toString().trim();//金额
                    netPay(code, money);
                }
                break;
        }
    }

    /**
     * Only opens the password step. The request itself is sent after the password is entered.
     */
    private void netPay(String code, String money) {
        showPassDiaLog(code, money);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog still showing when the activity is destroyed mid-request is dismissed
        // here, so it does not outlive its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back first sets the refresh result and finishes the activity. The key is still
            // passed to super afterwards.
            case KeyEvent.KEYCODE_BACK:
                backIntentData();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
