/*
 * Loads one coupon's details, chosen by the "cardId" extra, and shows them. onCreate reads the id,
 * binds the views and calls cardDetail(). cardDetail() shows a progress dialog and sends a GET
 * request. Its callback parses the JSON into the fields and posts message 101 to the handler,
 * which copies those fields into the views and closes the dialog. Errors post message 102 with a
 * text to show instead. Tapping the put-in row starts a QR code request and opens a menu. That
 * menu can open a QR code screen with the returned URL or a static image-text guide.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomIosMenu;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * APP-优惠劵管理-点击优惠劵进入-优惠劵详情
 */
public class CouponDetailActivity extends Activity implements View.OnClickListener{
    /**
     * 优惠劵名字
     */
    private TextView mCouponName;
    /**
     * 优惠劵期限
     */
    private TextView mCouponDate;
    /**
     * 优惠劵金额
     */
    private TextView mCouponMoney;
    /**
     * 使用条件
     */
    private TextView mCouponTerm;
    /**
     * 优惠劵使用门店
     */
    private TextView mCouponStore;
    /**
     * 已领取数量
     */
    private TextView mReceiveNums;
    /**
     * 优惠劵面额
     */
    private TextView mInfoCouponMoney;
    /**
     * 使用条件
     */
    private TextView mInfoCouponTerm;
    /**
     * 有效时间
     */
    private TextView mInfoCouponTime;
    /**
     * 使用门店
     */
    private TextView mCouponStores;
    /**
     * 每人限领
     */
    private TextView mInfoGetLimit;
    /**
     * 可存入朋友圈数
     */
    private TextView mInfoCouponStock;
    /**
     * 使用说明
     */
    private LinearLayout mCouponDesc;
    /**
     * 存入朋友圈
     */
    private LinearLayout mPutInLy;
    /**
     * 自定义标题栏
     */
    private CustomActionBar mActionBar;
    /**
     * 进度条
     */
    private CustomProgressDialog mProgressDialog;
    /**
     * 存入选择dialog
     */
    private CustomProgressDialog mPutInDialog;
    /**
     * Read from the launching Intent in onCreate and concatenated into both request URLs.
     */
    private String mCardId;
    private String mTitle;
    private int mQuantity;//可存入朋友圈数
    /**
     * Whole yuan: the server amount divided by 100 with integer division.
     */
    private int mReduceCost;
    private int mLeastCost;
    /**
     * Either a day count such as "30", or the text "begin至end" built from two timestamps.
     */
    private String mFixedTerm;
    private List<String> stores = new ArrayList<>();
    /**
     * Label text for the store rows: "全部门店" or "指定门店".
     */
    private String couponStores;
    /**
     * Number already claimed, worked out as total_quantity minus the remaining quantity.
     */
    private int mReceiveNum;
    private String mColor;
    private int mGetLimit;
    /**
     * Filled only when putInSure() gets errcode 0. Until then it keeps its previous value.
     */
    private String mShowQrcodeUrl;
    /**
     * Usage rules split on commas. Each entry becomes one line in mCouponDesc.
     */
    private String[] mDescription;
    private Bitmap mBitmap;


    /**
     * Created during activity construction, so it runs on the main thread. The detail request
     * posts message 101 here, or 102 with the text to show when it fails, and all view updates
     * happen in this block.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == 101){


                // The int is turned into a String first, because setText(int) would treat the
                // number as a resource id.
                mCouponMoney.setText("" + mReduceCost);
                mCouponTerm.setText("满" + mLeastCost + "元可用");
                mCouponName.setText(mTitle);
                String couponDate;
                // "至" appears only in the date-range form, which is shown as it is. A day count
                // such as "30" becomes "领取后30天内有效".
                if (mFixedTerm.indexOf("至")>=0){
                    couponDate = mFixedTerm;
                }else {
                    couponDate = "领取后" + mFixedTerm + "天内有效";
                }
                mCouponDate.setText(couponDate);
                mCouponStore.setText(couponStores);
                mReceiveNums.setText("" + mReceiveNum);
                mInfoCouponMoney.setText("" + mReduceCost);
                mInfoCouponTerm.setText("满" + mLeastCost + "元可用");
                // The info row shows the raw term, so a day count appears as just "30".
                mInfoCouponTime.setText(mFixedTerm);
                mCouponStores.setText(couponStores);
                mInfoGetLimit.setText("" + mGetLimit);
                mInfoCouponStock.setText("" + mQuantity);


                // One LayoutParams object is shared by every rule line. setMargins takes pixels,
                // so each line gets 5px above and below.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 5, 0, 5);
                // Lines are appended to mCouponDesc, not replaced. For example, "a,b" adds two
                // TextViews.
                for (int i = 0;i<mDescription.length;i++) {
                    TextView textView = new TextView(CouponDetailActivity.this);
                    textView.setTextSize(12);
                    textView.setTextColor(ContextCompat.getColor(CouponDetailActivity.this, R.color.gray));
                    textView.setLayoutParams(lp);
                    textView.setText(mDescription[i]);
                    mCouponDesc.addView(textView);
                }
                mProgressDialog.dismiss();
            } else if (msg.what == 102){
                mProgressDialog.dismiss();
                Toast.makeText(CouponDetailActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }

            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_detail);

        //获取券ID
        Intent cardIdIntent = getIntent();
        mCardId = cardIdIntent.getStringExtra("cardId");

        //初始化控件
        initView();

        //卡券详情
        cardDetail();

    }

    /**
     * 卡券详情
     */
    private void cardDetail() {
        // The dialog stays up until message 101 or 102 dismisses it.
        mProgressDialog = new CustomProgressDialog(this,"加载中...");
        mProgressDialog.show();
        String cardDetailUrl = "https://coupon-server.example/aiba_client_app/server/CouponsController/selectCardDetails/" + mCardId;
        OkHttpUtils.onCookieGET(cardDetailUrl, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // The body can be read only once, so it is kept in result.
                String result = response.body().string();
                // An empty body posts no message.
                if(!TextUtils.isEmpty(result)){
                    JSONObject j = new JSONObject(result);
                    // The server marks success by the msg text "成功". Any other msg is shown to the
                    // user as a toast.
                    if (!j.getString("msg").equals("成功")) {
                        MessageUtil.sendMessage(102, handler, j.getString("msg"));
                        return;
                    }
                    JSONObject data = j.getJSONObject("data");
                    mTitle = data.getString("title");
                    int reduceCost = data.getInt("reduce_cost");
                    // Integer division drops the fen part. For example, 1999 becomes 19.
                    mReduceCost = reduceCost/100;
                    int leastCost = data.getInt("least_cost");
                    mLeastCost = leastCost/100;
                    String type = data.getString("type");
                    // DATE_TYPE_FIX_TERM means a number of days after claiming. Any other type is
                    // shown as a begin-to-end range.
                    if(type.equals("DATE_TYPE_FIX_TERM")){
                        mFixedTerm = data.getString("fixed_term");
                    }else {
                        mFixedTerm = data.getString("begin_timestamp") + "至" + data.getString("end_timestamp");
                    }
                    // storeCoupons is either the string "全场通用" or an array of objects with
                    // storeName. For an array, equals is false and the store names are collected
                    // into stores.
                    if (data.get("storeCoupons").equals("全场通用")){
                        couponStores = "全部门店";
                    }else {
                        couponStores = "指定门店";
                        JSONArray couponStoresArray = data.getJSONArray("storeCoupons");
                        for (int i = 0;i < couponStoresArray.length();i++){
                            JSONObject storesObject = couponStoresArray.getJSONObject(i);
                            stores.add(storesObject.getString("storeName"));
                        }
                    }
                    int totalQuantity = data.getInt("total_quantity");
                    mQuantity = data.getInt("quantity");
                    // Example: total_quantity 100 and quantity 60 give 40 claimed.
                    mReceiveNum = totalQuantity - mQuantity;
                    mColor = data.getString("color");
                    mGetLimit = data.getInt("get_limit");
                    String description = data.getString("description");
                    // Example: "a,b,c" gives three entries.
                    mDescription = description.split(",");
                    // The message carries no payload. The handler reads the fields set above.
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure shows a fixed retry text through the same message 102 path.
                MessageUtil.sendMessage(102, handler, "网络错误，请稍后再试");
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //自定义标题栏
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("券详情");
        mCouponName = findViewById(R.id.coupon_name);
        mCouponDate = findViewById(R.id.coupon_date);
        mCouponMoney = findViewById(R.id.coupon_money);
        mCouponTerm = findViewById(R.id.coupon_term);
        mCouponStore = findViewById(R.id.coupon_store);
        mReceiveNums = findViewById(R.id.receive_num);
        mInfoCouponMoney = findViewById(R.id.info_coupon_money);
        mInfoCouponTerm = findViewById(R.id.info_coupon_term);
        mInfoCouponTime = findViewById(R.id.info_coupon_time);
        mCouponStores = findViewById(R.id.info_coupon_store);
        mInfoGetLimit = findViewById(R.id.info_get_limit);
        mInfoCouponStock = findViewById(R.id.info_coupon_stock);
        mCouponDesc = findViewById(R.id.info_coupon_desc);
        mPutInLy = findViewById(R.id.put_in);
        mPutInLy.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.put_in:
                // The request starts and the menu opens at once. mShowQrcodeUrl is set only when
                // the request returns, so a QR code tap before that passes the earlier value.
                putInSure();
                putInDialogShow();
                break;
        }

    }

    /**
     * 存入朋友圈选择dialog
     */
    private void putInDialogShow() {
        CustomIosMenu customIosMenu = new CustomIosMenu(this);
        customIosMenu.builder();
        customIosMenu.setCodeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponDetailActivity.this, CouponQRCodeActivity.class);
                // Passes the QR code URL and the coupon title to the QR code screen.
                intent.putExtra("codeUrl",mShowQrcodeUrl);
                intent.putExtra("title",mTitle);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        customIosMenu.setTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponDetailActivity.this, CouponImageTextActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        customIosMenu.show();
    }

    /**
     * 点击存入朋友圈确认
     */
    private void putInSure() {
        // The card id is sent as the card_id query parameter.
        String url = "https://coupon-server.example/aiba_client_app/server/CouponsController/create_qrcode?card_id=" + mCardId;
        OkHttpUtils.onCookieGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String result = response.body().string();
                if(!TextUtils.isEmpty(result)){
                    JSONObject j = new JSONObject(result);
                    JSONObject data = j.getJSONObject("data");

                    // errcode is read from inside data. 0 means the QR code was created, and only
                    // then is show_qrcode_url kept.
                    int errcode = data.getInt("errcode");
                    if (errcode == 0) {//接口创建成功
                        mShowQrcodeUrl = data.getString("show_qrcode_url");

                    }
                }
            }

            // Failures are ignored, and mShowQrcodeUrl keeps its previous value.
            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing dialogs that are still showing prevents a leaked-window error when the
        // activity is destroyed.
        if (mProgressDialog!=null){
            if (mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
        if (mPutInDialog!=null){
            if (mPutInDialog.isShowing()){
                mPutInDialog.dismiss();
            }
        }
    }
}
