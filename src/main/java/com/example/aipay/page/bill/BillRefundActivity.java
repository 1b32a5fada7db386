/*
 * Runs the refund screen for one bill: it reads the refundable amount and order number from the
 * launching Intent and the merchant id from the "user" preferences, then pre-fills the amount
 * field. Tapping the button compares the typed amount with the refundable amount and either shows
 * an alert or opens a bottom password dialog. A finished password entry posts the refund
 * asynchronously, and the network callback reports back to the main thread through the handler
 * with code 200 or 500. onCreate must call initRefundData before initView, which displays
 * mRefundMoney, and initView before initTextListener, which needs refundEdit and button.
 */
package com.example.aipay.page.bill;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.CustomSuccessOrErrorDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.example.aipay.utlis.TextCheckUtils;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 账单详情退款
 */
public class BillRefundActivity extends Activity implements View.OnClickListener{
    private static String TAG = BillRefundActivity.class.getSimpleName();

    private String mRefundOrderNumber; //退款订单号

    /**
     * Raw string from the Intent extra "canRefundMoney"; it is shown as-is and only parsed as a
     * double when the button is tapped.
     */
    private String mRefundMoney; //可退款金额

    /**
     * Captured in onClick and later sent unchanged as "total_money", so the server gets the
     * trimmed text the user typed, not the parsed double.
     */
    private String mRefundStr; //本次退款金额

    private CustomActionBar customBar;

    /**
     * Falls back to 0 when the "user" preferences hold no "merId".
     */
    private int mMerId; //商家标识

    private TextView canRefundMoney; //可退款金额

    private EditText refundEdit; //本次退款金额

    private Button button;

    /**
     * A new instance is created by each refund call; the handler dismisses whichever one was
     * created last.
     */
    private CustomProgressDialog mCustomPayLoading;

    /**
     * Created on the main thread, so these cases run there even though the network callback posts
     * from another thread. 200 means the refund succeeded and 500 means it failed (with the text to
     * show as obj when the request itself failed). Only those two cases dismiss the loading dialog.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 200: {
                    mCustomPayLoading.dismiss();
                    new AlertDialog(BillRefundActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("退款成功")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the success alert closes the screen; the failure
                                    // alert's button does nothing beyond closing the dialog.
                                    BillRefundActivity.this.finish();
                                }
                            }).show();
                    break;
                }
                case 500: {
                    mCustomPayLoading.dismiss();
                    // Without an obj the default text about checking the password is shown; the
                    // transport-failure path supplies "网络连接失败" instead.
                    new AlertDialog(BillRefundActivity.this).builder()
                            .setTitle("提示")
                            .setMsg(msg.obj != null ? (String) msg.obj : "退款失败,请核对操作密码")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    break;
                }
                case 501: {
                    // Shows an error-icon dialog for the wrong operation password, which closes on
                    // its own after a delay.
                    final CustomSuccessOrErrorDialog customSuccessOrErrorDialog = new CustomSuccessOrErrorDialog(BillRefundActivity.this, "操作密码错误", R.drawable.dialog_error);
                    customSuccessOrErrorDialog.show();
                    //设置定时器 2s等同于2000毫秒
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // The 2000 ms wait runs on a separate thread so the main thread is
                                // not blocked while the dialog is visible.
                                Thread.sleep(2000);
                                customSuccessOrErrorDialog.dismiss();

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                }
            }

            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_bill_refund);

        // Order matters: initView reads mRefundMoney, and initTextListener attaches to views that
        // initView looks up.
        initRefundData();
        initView();
        initTextListener();
    }

    /**
     * 退款相关数据
     */
    private void initRefundData() {
        Intent intent = getIntent();
        mRefundMoney = intent.getStringExtra("canRefundMoney");
        mRefundOrderNumber = intent.getStringExtra("refundOrderNumber");
        SharedPreferences sharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        mMerId = sharedPreferences.getInt("merId", 0);
    }

    /**
     * 输入框监听
     */
    private void initTextListener() {
        TextCheckUtils util = new TextCheckUtils(refundEdit);
        util.setOnCompleteListener(new TextCheckUtils.OnCompleteListener() {
            @Override
            public void isComplete(boolean isEditComplete) {
                // TextCheckUtils decides what counts as complete; the button is enabled and
                // restyled only while it reports true, so an incomplete field cannot start a
                // refund.
                if (isEditComplete) {
                    button.setBackground(getResources().getDrawable(R.drawable.radius_button_01));
                    button.setTextColor(getResources().getColor(R.color.white));
                    button.setEnabled(true);
                } else {
                    button.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
                    button.setTextColor(getResources().getColor(R.color.white));
                    button.setEnabled(false);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        customBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        customBar.setStyle("退款");
        refundEdit = (EditText) findViewById(R.id.money_edit);
        // Pre-filling the full refundable amount makes a full refund the default.
        refundEdit.setText(mRefundMoney);
        canRefundMoney = (TextView) findViewById(R.id.can_refund_money);
        canRefundMoney.setText("可退款金额" + mRefundMoney);
        button = (Button) findViewById(R.id.refund);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refund: {
                // Only a strictly larger amount is rejected: with "50.00" refundable, typing "60"
                // shows the alert, while "50" or "20.5" opens the password dialog.
                double refundBefore = Double.parseDouble(mRefundMoney);
                mRefundStr = refundEdit.getText().toString().trim();
                double refundAfter = Double.parseDouble(mRefundStr);
                if (refundAfter > refundBefore) {
                    new AlertDialog(BillRefundActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("输入金额不可大于可退款金额")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                } else {
                    showPassDiaLog();
                }
                break;
            }
        }
    }

    /**
     * 打开验证密码弹框
     */
    private void showPassDiaLog() {
        // A new password dialog is built for each accepted tap; it is pinned to the bottom with
        // full width and content height.
        final PayPassDialog dialog = new PayPassDialog(BillRefundActivity.this, R.style.dialog_pay_theme);
        dialog.setAlertDialog(false)
                .setWindowSize(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, 0.4f)
                .setOutColse(false)
                // 设置底部弹出
                .setGravity(R.style.dialogOpenAnimation, Gravity.BOTTOM);
        PayPassView payViewPass = dialog.getPayViewPass();

        // 自定义提示文字
        payViewPass.setHintText("请输入操作密码");
        payViewPass.setTvHintSize(13);
        // The forget-text line is reused to show the amount rule, and tapping it only dismisses
        // the dialog.
        payViewPass.setForgetText("退款金额不能大于可退款金额");
        payViewPass.setForgetSize(13);
        payViewPass.setForgetColor(getResources().getColor(R.color.gray));
        payViewPass.setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                // Every completed password entry starts one refund request with the amount
                // captured in onClick.
                passMate(passContent);
            }

            @Override
            public void onPayClose() {
                dialog.dismiss();
            }

            @Override
            public void onPayForget() {
                dialog.dismiss();

            }
        });
    }

    /**
     * 操作密码核对并退款
     */
    private void passMate(String pass) {
        // Only forwards the entered password to refund.
        refund(pass);
    }

    /**
     * 退款
     */
    private void refund(String pass) {
        // This dialog stays visible until the handler receives 200 or 500. A transport failure or
        // an empty body sends 500 too.
        mCustomPayLoading = new CustomProgressDialog(BillRefundActivity.this, "退款中...");
        mCustomPayLoading.show();
        String urlRefund = "https://pay-server.example/aiba_client_app/billDetail/refund";
        Map<String, Object> map = new HashMap<>();
        // The request carries the merchant id, order number, typed amount and password as form
        // fields handed to OkHttpUtils.
        map.put("mer_id", mMerId);
        map.put("orderNumber", mRefundOrderNumber);
        map.put("total_money", mRefundStr);
        // The password goes out as an int, so leading zeros are dropped, e.g. "012345" is sent as
        // 12345.
        map.put("payPassword", Integer.parseInt(pass));
        OkHttpUtils.onAsyncPost(urlRefund, map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // The body is read once here; whether the refund succeeded depends only on its
                // JSON "msg" field.
                final String msg = response.body().string();
                if (!TextUtils.isEmpty(msg)) {
                    System.out.println("response_result=" + msg);
                    JSONObject responseObj = new JSONObject(msg);
                    String dataMsg = responseObj.getString("msg");
                    // Only the exact text "成功" counts as success; any other msg value sends 500
                    // with no obj, so the default password hint is shown.
                    if (dataMsg.equals("成功")) {
                        MessageUtil.sendMessage(200,handler);
                    } else {
                        MessageUtil.sendMessage(500,handler);
                    }
                } else {
                    MessageUtil.sendMessage(500,handler);
                }
            }

            @Override
            public void onFailure(String msg) {
                System.out.println("msg=" + msg);
                // Passing the text as obj replaces the default failure message in the 500 case.
                MessageUtil.sendMessage(500,handler,"网络连接失败");
            }
        });
    }
}
