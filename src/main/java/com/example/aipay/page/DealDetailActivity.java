/*
 * Shows the details of one bill, handed in as a serialized map under the intent extra "data", and
 * lets authorised roles open the refund screen for it. onCreate binds the views in initView and
 * then fills them from the map in getData, so that order must hold. getData also sets up the
 * action bar: a plain title for refunded orders, otherwise a refund button whose click checks the
 * stored role. Each onResume fetches the order by its order_id and overwrites mRefundMoney. When
 * that amount is zero, message 102 goes through the handler and turns the refund button into a
 * notice.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomEditAlertDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.page.bill.BillRefundActivity;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 交易明细
 */
public class DealDetailActivity extends Activity {
    private CustomActionBar mCustomActionBar;
    private TextView mOrderTitMoney;
    private ImageView mOrderTypeIcon;
    private TextView mOrderState;
    private TextView mOrderPayMoney;
    private TextView mOrderStore;
    private TextView mOrderCreateTime;
    private TextView mOrderPayTime;
    private TextView mOrderPayType;
    private TextView mTranNumber;
    private TextView mOrderNum;
    private String mMoney;
    /**
     * Null when the intent has no "data" extra; the views then keep their layout defaults and
     * onResume skips the fetch.
     */
    private Map<String, Object> mData;
    private String mOrderNumber;
    /**
     * Filled first from the intent map, then replaced by each successful fetch in onResume;
     * refund() passes it on as text.
     */
    private String mRefundMoney;
    private CustomEditAlertDialog mDialog;
    /**
     * The handler is built while the activity is constructed, so it uses that thread's looper;
     * messages sent from the network callback are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // Only what 102 is used, and only onResume sends it, when the server reports nothing
            // left to refund; the refund button is re-registered with a click that shows a "fully
            // refunded" notice instead.
            switch (message.what) {
                case 102:
                    mCustomActionBar.setStyle("交易详情", "退款", new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog(DealDetailActivity.this).builder().setTitle("提示").setMsg("当前订单已全额退款")
                                    .setPositiveButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        }
                    });
                    break;
            }
            // Returning false leaves the message unmarked, so the Handler's own handleMessage,
            // which is not overridden here, runs next and does nothing.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_deal_detail);

        // initView must run first because getData writes straight into the bound views.
        initView();
        getData();
    }

    private void initView() {
        mCustomActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mOrderTitMoney = (TextView) findViewById(R.id.order_title_money);
        mOrderTypeIcon = (ImageView) findViewById(R.id.order_pay_type_icon);
        mOrderState = (TextView) findViewById(R.id.order_pay_state);
        mOrderPayMoney = (TextView) findViewById(R.id.order_pay_money);
        mOrderStore = (TextView) findViewById(R.id.order_store);
        mOrderCreateTime = (TextView) findViewById(R.id.order_create_time);
        mOrderPayTime = (TextView) findViewById(R.id.order_pay_time);
        mOrderPayType = (TextView) findViewById(R.id.order_pay_type);
        mOrderNum = (TextView) findViewById(R.id.order_num);
        mTranNumber = (TextView) findViewById(R.id.transaction_number);
    }

    private void getData() {
        // The extra has to be a serialized Map; getSerializableExtra returns null when the key is
        // absent.
        mData = (Map<String, Object>) getIntent().getSerializableExtra("data");
        if (mData != null) {
            /* 交易总额 */
            mOrderTitMoney.setText(mData.get("money").toString());
            /* 设置图标 */
            String channelType = (String) mData.get("channel_type");
            // "wxChat", "aliPay" and "bookKp" pick the icon; any other channel leaves the layout's
            // icon unchanged.
            if (channelType.equals("wxChat")) {
                mOrderTypeIcon.setImageResource(R.mipmap.wechat_icon);
            } else if (channelType.equals("aliPay")) {
                mOrderTypeIcon.setImageResource(R.mipmap.alipay_icon);
            } else if (channelType.equals("bookKp")) {
                mOrderTypeIcon.setImageResource(R.mipmap.book_icon);
            }
            /* 支付状态 */
            String state = (String) mData.get("state");
            // The state "refund" gets a title with no action; every other state gets the refund
            // button.
            if (state.equals("refund")) {
                mCustomActionBar.setStyle("交易详情");
            } else {
                mCustomActionBar.setStyle("交易详情", "退款", new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SpUtil.setActivity(DealDetailActivity.this, "user");
                        String roleName = SpUtil.getString("roleName", null);
                        // The role is compared with the constant on the left, so a null roleName
                        // falls through to the dialog; only the roles 老板 and 店长 reach refund().
                        if ("老板".equals(roleName) || "店长".equals(roleName)) {
                            refund();
                        } else {
                            new AlertDialog(DealDetailActivity.this).builder().setTitle("提示").setMsg("请联系店长或老板进行退款")
                                    .setPositiveButton("确定", new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        }
                    }
                });
            }
            // billType fills both the state line and the pay-type line.
            String billType = (String) mData.get("billType");
            mOrderState.setText(billType);
            /* 总额 */
            mMoney = mData.get("money").toString();
            mOrderPayMoney.setText(mMoney);
            /* 门店名称 */
            mOrderStore.setText(mData.get("store_name").toString());
            /* 创建时间 */
            mOrderCreateTime.setText(mData.get("createTime").toString());
            /* 支付时间 */
            mOrderPayTime.setText(mData.get("payment_time").toString());
            /* 订单编号 */
            mOrderNumber = mData.get("order_number").toString();
            /* 支付类型 */
            mOrderPayType.setText(billType);
            /* 交易单号 */
            mTranNumber.setText(mData.get("transaction_id").toString());
            /* 订单号 */
            mOrderNum.setText(mOrderNumber);

            // Refunded orders take no refundable amount from the map; the fetch in onResume still
            // sets one later.
            if (!state.equals("refund")) {
                mRefundMoney = mData.get("may_refund_money").toString();
            }
        }
    }

    public void back(View view) {
        finish();
        // Called after finish so that the given enter/exit animations apply to this exit.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
    }

    /**
     * 跳转到退款界面
     */
    public void refund() {
        Intent intent = new Intent(DealDetailActivity.this, BillRefundActivity.class);
        // Both values travel as strings; the refundable amount as onResume last fetched it.
        intent.putExtra("canRefundMoney", mRefundMoney);
        intent.putExtra("refundOrderNumber", mOrderNumber);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when coming back from the refund screen, so the refundable amount is
        // re-fetched from the server each time, and it is what the refund screen offers next.
        if (mData == null) {
            return;
        }
        // order_id must be stored as an Integer for this unboxing cast; for example, 57 builds the
        // path ending in "/findById/57".
        int id = (Integer) mData.get("order_id");

        String path = "https://api.example/aiba_client_app/billDetail/findById/" + id;
        OkHttpUtils.onAsyncGET(path, new NetCallBack() {

            @Override
            public void onSucceed(Response response) throws Exception {
                // string() reads the whole body and can only be called once per response.
                String responseResult = response.body().string();
                if (!TextUtils.isEmpty(responseResult)) {
                    JSONObject JSONresult = new JSONObject(responseResult);
                    String msg = JSONresult.getString("msg");
                    // Only a msg of "成功" counts; the "data" field is read as text and parsed a
                    // second time as the order object.
                    if (msg.equals("成功")) {
                        String data = JSONresult.getString("data");
                        JSONObject JSONorder = new JSONObject(data);
                        // The amount is read twice: as a double for the zero test, and as the
                        // server's text for the refund screen. For example, "0.00" gives 0.0,
                        // which sends 102; "12.50" keeps the refund button.
                        double money = JSONorder.getDouble("may_refund_money");
                        mRefundMoney = JSONorder.getString("may_refund_money");
                        System.out.println("money=" + money);
                        if (money == 0) {
                            // The action-bar change goes through the handler rather than being
                            // made here in the callback.
                            Message message = new Message();
                            message.what = 102;
                            handler.sendMessage(message);

                        }
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed fetch is only printed, and mRefundMoney keeps its previous value.
                System.out.println("msg=" + error);
            }
        });

    }
}
