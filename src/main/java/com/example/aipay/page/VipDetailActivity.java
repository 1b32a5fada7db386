/*
 * Shows one member's details: avatar, name, balance, recharge total, card count, consumption
 * count, phone, birthday and card numbers. onCreate binds the views, then getIntentData takes
 * vipId from the "data" map extra, shows a progress dialog and requests the member detail. The
 * callback stores every field and posts 101, and the handler fills the views and closes the
 * dialog; a failure posts 102, which closes the dialog and shows a toast. Taps open the records,
 * voucher and recharge screens, and a recharge that returns state "refresh" loads the details
 * again.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.page.vip.VipRechargeActivity;
import com.example.aipay.page.vip.VipRecordsActivity;
import com.example.aipay.page.vip.VipVoucherBagActivity;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipDetailActivity extends Activity implements View.OnClickListener {
    private ImageView leftBack;
    private ImageView vipHeadImg;
    private TextView mVipName;
    private TextView mVipMoney;
    private TextView mVipRecharge;
    private TextView mVipCard;
    private TextView mVipConsume;

    private TextView mVipPhone;
    private TextView mVipBirthday;
    private TextView mVipCardNum;
    private TextView mVipCardNums;

    private LinearLayout mConsumeLy;
    private LinearLayout mCouponLy;
    private Button mRecharge;

    /**
     * Filled by the network callback and read by the handler on message 101, which expects all of
     * them to be set.
     */
    private Bitmap mHeadImg;
    private String vipName;
    private String balance;
    private String recharge;
    private JSONArray mCardsList;
    private String consumeCount;
    private String phoneNum;
    private String birthday;
    private String wxCardCode;
    private CustomProgressDialog mDialog;
    /**
     * Raw response text, kept so the voucher screen gets the whole detail JSON as "coupons".
     */
    private String mDetailJson;
    private int vipId;

    /**
     * Bound to the looper of the thread that constructs the activity, so the view updates in
     * handleMessage run there and not in the network callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {

                vipHeadImg.setImageBitmap(mHeadImg);
                mVipName.setText(vipName);
                // balance is read as text like rechargeTotal, so the cents show: "余额:150.50".
                mVipMoney.setText("余额:" + balance);
                mVipRecharge.setText(recharge);
                // Shows how many entries cards_list has, for example 3.
                mVipCard.setText(mCardsList.length() + "");
                mVipConsume.setText(consumeCount);
                mVipPhone.setText(phoneNum);
                mVipBirthday.setText(birthday);
                mVipCardNum.setText(wxCardCode);
                // org.json's getString returns a JSON null as the text "null", so that text means
                // no physical card is bound.
                mVipCardNums.setText(!entityId.equals("null") ? entityId : "暂未绑定实体卡");
                mDialog.dismiss();

            } else if (msg.what == 102) {
                mDialog.dismiss();
                Toast.makeText(VipDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });
    /**
     * Declared after the handler but set by the callback before message 101 is posted.
     */
    private String entityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.action_bar_color);
        setContentView(R.layout.activity_vip_detail);
        // The views must exist before getIntentData, because the handler writes to them once the
        // response arrives.
        initView();
        getIntentData();
    }

    private void getIntentData() {
        // Each call creates and shows a new dialog, including the reload after a recharge, and the
        // handler dismisses the current one.
        mDialog = new CustomProgressDialog(this, "加载中...");
        mDialog.show();
        Intent intent = getIntent();
        // The "data" extra must be a Serializable Map holding an Integer under "vipId", or the
        // cast fails.
        Map mData = (Map) intent.getSerializableExtra("data");
        vipId = (Integer) mData.get("vipId");

        OkHttpUtils.onAsyncGET("https://api.example/aiba_client_app/MerchantsMemberController/selectMemberDetils/" + vipId, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                mDetailJson = response.body().string();
                if (!TextUtils.isEmpty(mDetailJson)) {
                    JSONObject jsonObject = new JSONObject(mDetailJson);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String headImg = data.getString("headImg");
                    // The avatar Bitmap is obtained here, before posting, so the handler only has
                    // to set it.
                    mHeadImg = OkHttpUtils.setImageUrl(headImg);
                    vipName = data.getString("memberName");
                    balance = data.getString("balance");
                    recharge = data.getString("rechargeTotal");
                    // 卡券
                    mCardsList = data.getJSONArray("cards_list");

                    consumeCount = data.getString("consumeCount");
                    phoneNum = data.getString("phoneNum");
                    birthday = data.getString("memberBirthday");
                    wxCardCode = data.getString("wxCardCode");
                    // 实体卡ID
                    entityId = data.getString("entityId");

                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String response) {
                // Posts 102 so that the dialog closes and a toast says loading failed.
                handler.sendEmptyMessage(102);
            }
        });
    }

    private void initView() {
        //返回键
        leftBack = (ImageView) findViewById(R.id.back);
        leftBack.setOnClickListener(this);

        vipHeadImg = (ImageView) findViewById(R.id.header_img);
        mVipName = (TextView) findViewById(R.id.vip_name);
        mVipMoney = (TextView) findViewById(R.id.vip_money);

        mVipRecharge = (TextView) findViewById(R.id.vip_recharge);
        mVipCard = (TextView) findViewById(R.id.vip_card);
        mVipConsume = (TextView) findViewById(R.id.vip_consume);

        mVipPhone = (TextView) findViewById(R.id.vip_phone);
        mVipBirthday = (TextView) findViewById(R.id.vip_birthday);
        mVipCardNum = (TextView) findViewById(R.id.vip_card_num);
        mVipCardNums = (TextView) findViewById(R.id.vip_card_num_s);
        mConsumeLy = (LinearLayout) findViewById(R.id.consume_ly);
        mConsumeLy.setOnClickListener(this);
        mCouponLy = (LinearLayout) findViewById(R.id.coupon_ly);
        mCouponLy.setOnClickListener(this);
        mRecharge = (Button) findViewById(R.id.recharge);
        mRecharge.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.consume_ly:
                Intent recordsIntent = new Intent(VipDetailActivity.this, VipRecordsActivity.class);
                recordsIntent.putExtra("vipId", vipId);
                startActivity(recordsIntent);

                break;
            case R.id.coupon_ly:
                Intent voucherIntent = new Intent(VipDetailActivity.this, VipVoucherBagActivity.class);
                voucherIntent.putExtra("coupons", mDetailJson);
                startActivity(voucherIntent);
                break;
            case R.id.recharge:
                Intent intent = new Intent(VipDetailActivity.this, VipRechargeActivity.class);
                intent.putExtra("vipId", vipId);
                // Request code 101 is the value onActivityResult checks for.
                startActivityForResult(intent, 101);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            // Only a result intent with state "refresh" triggers a reload; an empty result keeps
            // the data already shown.
            if (data != null && "refresh".equals(data.getStringExtra("state"))) {
                getIntentData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed, so its window is not
        // left attached.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
