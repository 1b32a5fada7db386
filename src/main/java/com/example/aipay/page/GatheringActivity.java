/*
 * Runs a merchant's payment-collection screen. It loads the merchant's stores, lets the user enter
 * an amount, choose a store and optionally an instalment plan, then scans a payment code and posts
 * the charge, or posts a bookkeeping entry instead. Network replies reach NetCallBack methods,
 * which only parse the reply and send a numbered Message to the handler field; the handler does
 * all dialog, toast and navigation work. Fields such as mStoreId, mMerchants and mMoney are filled
 * by store selection and the confirm click, and billBooking and netAIPay read them later.
 */
package com.example.aipay.page;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.adapter.StoreWindowsAdapter;
import com.example.aipay.custom.AmountEditText;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.ReceivingLinearLayout;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.entity.StoreEntity;
import com.example.aipay.utlis.BaseActivity;
import com.example.aipay.utlis.CustomDialog;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.PickerViewUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收款界面
 */

public class GatheringActivity extends BaseActivity implements View.OnClickListener, StoreWindowsAdapter.CallBack {

    private ImageView mBack; // 主页面
    private Button mButConfirm; // 确认
    private Button mButBooking;  //记帐
    private SharedPreferences user;
    /**
     * mMoney is read again from the edit box on confirm, in the stage callback and in billBooking;
     * netAIPay sends the value taken at the last confirm click.
     */
    private String mMoney; // 金额
    private String mMerchants; //商户号
    private String mStoreName; // 门店名
    private String mStoreId; // 门店Id
    /**
     * merId is read from the "user" preferences in onCreate, 0 when absent, and goes into the
     * store URL and every request.
     */
    private int merId;
    private View mStoreView;
    private ListView mStoreList;
    private CustomDialog mDialog;
    private AmountEditText mMoneyEdit;
    private TextView mAllStore;
    private StoreWindowsAdapter mAdapter;
    private ReceivingLinearLayout mReceivingLinearLayout;//扩展收款方式
    private boolean isByStages;
    /**
     * At most one of threeStages, sixStages and twelveStages is true, because onClick clears the
     * other two whenever it sets one; all false means no instalment.
     */
    private boolean threeStages;// 三期
    private boolean sixStages;// 六期
    private boolean twelveStages = false;// 十二期
    private LinearLayout mThreeLy;
    private TextView mThreeStage;
    private TextView mThreeStageMoney;
    private LinearLayout mSixLy;
    private TextView mSixStage;
    private TextView mSixStageMoney;
    private LinearLayout mTwelveLy;
    private TextView mTwelveStage;
    private TextView mTwelveStageMoney;
    /**
     * PAY_ERROR is the message code for a failed or empty pay reply; the other codes in handler
     * are written as plain numbers.
     */
    private static final int PAY_ERROR = 500; // 支付失败
    private static final String DATA = "成功";
    private CustomProgressDialog mPayDialog;
    private String mChannel; // 通道
    private String mOrder_code; // 订单编号
    private boolean mBookSetState; // 记账设置状态
    /**
     * Holds one map per store with keys "id", "start_name" and "merchants"; it is null until the
     * store request succeeds.
     */
    private List<Map<String, Object>> list;
    /**
     * Holds the same stores as StoreEntity objects for the picker; stores are appended to it,
     * never removed.
     */
    private List<StoreEntity> lists = new ArrayList<>();

    /**
     * Built on the thread that creates the activity, so the network callbacks hand UI work to it
     * by code: 101 stores loaded, 201 paid, PAY_ERROR failure, 502 result_code FAIL, 200 booked,
     * 501 booking refused.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 设置门店
                case 101:
                    // The store is chosen automatically only when exactly one store comes back.
                    // With none or several, the label keeps its default text.
                    if (list.size() == 1) {
                        // The id was put into the map as an Integer, so toString gives the String
                        // form kept in mStoreId.
                        mStoreId = list.get(0).get("id").toString();
                        mStoreName = list.get(0).get("start_name").toString();
                        mMerchants = list.get(0).get("merchants").toString();
                        mAllStore.setText(mStoreName);
                    }
                    break;
                // 支付成功
                case 201:
                    // netAIPay creates and shows mPayDialog before its request, so it is set
                    // whenever 201, PAY_ERROR or 502 arrive.
                    mPayDialog.dismiss();
                    // 跳转到支付成功界面
                    Intent intent = new Intent(GatheringActivity.this, SuccessfulPaymentActivity.class);
                    // mChannel and mOrder_code were written in the pay callback before this
                    // message was sent, so the success screen gets this payment's values.
                    intent.putExtra("channel", mChannel);
                    intent.putExtra("money", mMoney);
                    intent.putExtra("orderNumber", mOrder_code);
                    startActivity(intent);
                    break;
                // 支付失败
                case PAY_ERROR:
                    mPayDialog.dismiss();
                    Toast.makeText(GatheringActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
                // 分期失败
                case 502:
                    mPayDialog.dismiss();
                    new AlertDialog(GatheringActivity.this).builder().setTitle("提示")
                            .setMsg("分期失败").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    break;
                // 记帐成功
                case 200:
                    new AlertDialog(GatheringActivity.this).builder().setTitle("提示")
                            .setMsg("记账成功√").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    break;
                //记帐失败
                case 501:
                    new AlertDialog(GatheringActivity.this).builder().setTitle("提示")
                            .setMsg("记账失败×").setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 去除标题 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature is called just before this because Android only accepts it before
        // content is set.
        setContentView(R.layout.gathering_activity);
        SharedPreferences set_up = getSharedPreferences("set_up", MODE_PRIVATE);

        user = getSharedPreferences("user", MODE_PRIVATE);

        /* 记账设置状态 */
        mBookSetState = set_up.getBoolean("book_set_state", true);

        // merId must be read before initNetData, which builds the store URL from it.
        merId = user.getInt("merId", 0);

        /* 设置沉浸式 */
        initWindowTab();
        /* 返回所有门店网络数据 */
        initNetData();
        /* 初始化View */
        initView();
    }

    /* 返回所有门店网络数据 */
    private void initNetData() {
        // The store request is asynchronous; its 101 message can only run on the main looper after
        // onCreate returns, by which time initView has found mAllStore.
        String add_sign_url = "https://pay.example/client_app/stores/getNormalStores/" + merId;
        OkHttpUtils.onAsyncGET(add_sign_url, new NetCallBack() {
            @Override
            public void onSucceed(final Response response) throws Exception {
                // With an empty body nothing is built and no 101 message is sent, so the store
                // label keeps its default text and list stays null.
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject jsonObject = new JSONObject(body);
                    // A reply without a "data" array makes getJSONArray throw, which ends parsing
                    // before any message is sent.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", object.getInt("id"));
                        map.put("start_name", object.getString("start_name"));
                        map.put("merchants", object.getString("merchants"));
                        // Each store is kept twice: as a map in list for handler case 101 and
                        // click, and as a StoreEntity in lists for the picker.
                        StoreEntity storeEntity = new StoreEntity(object.getInt("id"), object.getString("start_name"), object.getString("merchants"));
                        list.add(map);
                        lists.add(storeEntity);
                    }
                    // A single 101 message sent after the loop lets the handler see the complete
                    // list.
                    Message message = Message.obtain();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mButConfirm = (Button) findViewById(R.id.but_confirm);
        mButBooking = (Button) findViewById(R.id.but_booking);
        mMoneyEdit = (AmountEditText) findViewById(R.id.money_edit);
        mAllStore = (TextView) findViewById(R.id.all_store);
        // Input is digits and a point, at most 5 characters, such as "99999" or "100.5"; the
        // digits key listener is what admits the point.
        mMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mMoneyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mMoneyEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        mMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框字符监听
                float v;
                try {
                    v = Float.parseFloat(mMoneyEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // 空或不完整的金额按0处理
                    v = 0;
                }
                // The instalment panel shows from 100 upward: "99.9" keeps it hidden, "100" shows
                // it. INVISIBLE keeps its space in the layout, and netAIPay sends a stage only
                // while it is visible.
                if (v >= 100) {
                    mReceivingLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    mReceivingLinearLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        mBack.setOnClickListener(this);
        mButConfirm.setOnClickListener(this);
        // 判断是非允许记帐
        if (mBookSetState) {
            mButBooking.setOnClickListener(this);
        } else {
            // 背景 不可点击
            mButBooking.setBackground(getResources().getDrawable(R.drawable.radius_button_02));
            mButBooking.setTextColor(getResources().getColor(R.color.white));
            mButBooking.setEnabled(false);
        }
        mAllStore.setOnClickListener(this);
        // The text watcher was added before this assignment, but it only runs on later edits, so
        // by then this field is set.
        mReceivingLinearLayout = (ReceivingLinearLayout) findViewById(R.id.linearLayout);
        mReceivingLinearLayout.bindExpandButton(
                (ImageView) findViewById(R.id.iv_expand_icon),
                R.mipmap.close,
                R.mipmap.open);
        mReceivingLinearLayout.setLimitHeight(120);
        // The callback given here rebuilds the three rows from the current amount, each showing
        // the total and the per-period fee from setStageMoney.
        mReceivingLinearLayout.setStageNum(new ReceivingLinearLayout.StageNum() {
            @Override
            public void setStageNum() {
                // mMoney is overwritten here too, so the rows and a later booking or payment use
                // the same trimmed text.
                mMoney = mMoneyEdit.getText().toString().trim();
                mThreeStage.setText("￥" + mMoney + "*3期");
                // 三期 分期的手续费
                String threeMoney = setStageMoney(mMoney, 3);
                // For example, amount 1000 gives "￥1000*3期" with "手续费￥7.67/期".
                mThreeStageMoney.setText("手续费￥" + threeMoney + "/期");
                mSixStage.setText("￥" + mMoney + "*6期");
                // 六期 分期的手续费
                String sixMoney = setStageMoney(mMoney, 6);
                mSixStageMoney.setText("手续费￥" + sixMoney + "/期");
                mTwelveStage.setText("￥" + mMoney + "*12期");
                // 十二期 分期的手续费
                String twelveMoney = setStageMoney(mMoney, 12);
                mTwelveStageMoney.setText("手续费￥" + twelveMoney + "/期");
            }
        });
        // 三期 LinearLayout
        mThreeLy = (LinearLayout) findViewById(R.id.three_ly);
        mThreeStage = (TextView) findViewById(R.id.three_stage);
        mThreeStageMoney = (TextView) findViewById(R.id.three_stage_money);
        mThreeLy.setOnClickListener(this);
        // 六期
        mSixLy = (LinearLayout) findViewById(R.id.six_ly);
        mSixStage = (TextView) findViewById(R.id.six_stage);
        mSixStageMoney = (TextView) findViewById(R.id.six_stage_money);
        mSixLy.setOnClickListener(this);
        // 十二期
        mTwelveLy = (LinearLayout) findViewById(R.id.twelve_ly);
        mTwelveStage = (TextView) findViewById(R.id.twelve_stage);
        mTwelveStageMoney = (TextView) findViewById(R.id.twelve_stage_money);
        mTwelveLy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back:
                finish();
                break;
            // 确定
            case R.id.but_confirm:
                // The store is checked first, then the amount; only when both pass is camera and
                // storage permission requested through performCodeWithPermission.
                mMoney = mMoneyEdit.getText().toString().trim();
                // mStoreName stays null until a store is picked with PickerViewUtil or click(), or
                // the only store is chosen by case 101.
                if (mStoreName == null) {
                    Toast.makeText(this, "请选择收款门店", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mMoney)) {
                    Toast.makeText(this, "金额不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    performCodeWithPermission("扫码付款", new PermissionCallback() {
                        @Override
                        public void hasPermission() {
                            Intent intent = new Intent(GatheringActivity.this, CaptureActivity.class);
                            // Request code 101 is matched in onActivityResult and has nothing to
                            // do with the handler's message code 101.
                            startActivityForResult(intent, 101);
                        }

                        @Override
                        public void noPermission() {
                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            // 记账
            case R.id.but_booking:
                showButBooking();
                break;
            // 选择门店
            case R.id.all_store:
                // The picker is given lists, so it offers only the stores loaded so far.
                new PickerViewUtil(this, new PickerViewUtil.StoreSelect() {
                    @Override
                    public void setStore(int getStoreId, String getStoreName, String getMerchants) {
                        mStoreId = getStoreId + "";
                        mStoreName = getStoreName;
                        mMerchants = getMerchants;
                        mAllStore.setText(getStoreName);
                    }
                }).showStorePickerView(lists);
                break;
            // 3期
            case R.id.three_ly:
                // Tapping the selected row clears its flag and resets its background; tapping
                // another row selects it and clears the other two flags.
                if (threeStages) {
                    threeStages = false;
                    mThreeLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                } else {
                    threeStages = true;
                    sixStages = false;
                    twelveStages = false;
                    // 选中三期时 另外两期背景 默认状态
                    selectedStage(3);
                }
                break;
            // 6期
            case R.id.six_ly:
                if (sixStages) {
                    sixStages = false;
                    mSixLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                } else {
                    threeStages = false;
                    sixStages = true;
                    twelveStages = false;
                    // 选中六期时 另外两期背景 默认状态
                    selectedStage(6);
                }
                break;
            // 12期
            case R.id.twelve_ly:
                if (twelveStages) {
                    twelveStages = false;
                    mTwelveLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                } else {
                    threeStages = false;
                    sixStages = false;
                    twelveStages = true;
                    // 选中十二期时 另外两期背景 默认状态
                    selectedStage(12);
                }
                break;
        }
    }

    // 选中分期方式将其他分期方式设置成默认状态
    private void selectedStage(int s) {
        // s is 3, 6 or 12; shape_corner_04 marks the chosen row and shape_corner_09 the others,
        // and any other value changes nothing.
        switch (s) {
            case 3:
                mThreeLy.setBackground(getDrawable(R.drawable.shape_corner_04));
                mSixLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                mTwelveLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                break;
            case 6:
                mThreeLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                mSixLy.setBackground(getDrawable(R.drawable.shape_corner_04));
                mTwelveLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                break;
            case 12:
                mThreeLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                mSixLy.setBackground(getDrawable(R.drawable.shape_corner_09));
                mTwelveLy.setBackground(getDrawable(R.drawable.shape_corner_04));
                break;
        }
    }

    /* 弹出提示 是否记账 */
    private void showButBooking() {
        // billBooking runs only from the positive button; the negative button just closes the
        // dialog.
        new AlertDialog(this).builder().setTitle("提示")
                .setMsg("确定此笔账单记账吗?")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 记账操作
                        billBooking();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消记账操作
            }
        }).show();
    }

    // 记账操作
    private void billBooking() {
        // The request carries merId, this freshly read amount and mStoreId, whichever store is
        // currently chosen.
        mMoney = mMoneyEdit.getText().toString().trim();
        String plan_url = "https://pay.example/client_app/billDetail/bookkeeping";
        Map<String, Object> map = new HashMap<>();
        map.put("merId", merId);
        map.put("money", mMoney);
        map.put("storeId", mStoreId);
        OkHttpUtils.onAsyncPost(plan_url, map, new NetCallBack() {
            @Override
            public void onSucceed(final Response response) throws Exception {
                String body = response.body().string();
                if (!TextUtils.isEmpty(body)) {
                    JSONObject jsonObject = new JSONObject(body);
                    String msg = jsonObject.getString("msg");
                    // Only a msg of exactly "成功" counts as booked (200); any other msg gives 501,
                    // and an empty body sends no message.
                    if (msg.equals("成功")) {
                        Message message = new Message();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 501;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }


    /* 弹出门店列表选择门店 */
    private void showAllStoreMenu() {
        // Shows list in a CustomDialog with this activity as the adapter callback, so a tapped row
        // comes back through click.
        mStoreView = getLayoutInflater().inflate(R.layout.store_list, null);
        mStoreList = (ListView) mStoreView.findViewById(R.id.store_list);
        mAdapter = new StoreWindowsAdapter(list, getApplicationContext(), this);
        mStoreList.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mDialog = new CustomDialog(this, 0, 0, mStoreView, R.style.DialogTheme);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    // 销毁、关闭Activity的动画
    @Override
    public void finish() {
        super.finish();
        // finish and onPause apply the same open/close animation pair.
        overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing dialogs that are still showing stops them outliving the destroyed activity's
        // window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mPayDialog != null && mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
    }

    // 设置沉浸式
    private void initWindowTab() {
        // From API 21 the content is laid out behind a transparent status bar; older versions keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void click(View itemView) {
        // The row view's tag holds its index in list, so the chosen map is read directly; mDialog
        // is the one opened by showAllStoreMenu.
        Map<String, Object> item = list.get((int) itemView.getTag());
        mStoreId = item.get("id").toString();
        mStoreName = item.get("start_name").toString();
        mMerchants = item.get("merchants").toString();
        mDialog.dismiss();
        mAllStore.setText(mStoreName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回调
        if (requestCode == 101 && data != null) {
            // 取到扫码之后结果
            String aiPayCode = data.getStringExtra("codedContent");
            // 联网支付
            netAIPay(aiPayCode);
        }
    }

    // 联网支付
    private void netAIPay(String aiPayCode) {
        // The progress dialog is shown before the request and dismissed by the handler for 201,
        // 502 and PAY_ERROR.
        mPayDialog = new CustomProgressDialog(this, "支付中...");
        mPayDialog.show();
        final String plan_url = "https://pay.example/client_app/pay/barCode";
        Map<String, Object> map = new HashMap<>();
        map.put("code", aiPayCode);
        map.put("merId", merId);
        map.put("merchants_number", mMerchants);
        // number is mMoney as read at the confirm click, not the current edit text.
        map.put("number", mMoney);
        // 判断是否预备分期 (only while the instalment panel is shown, i.e. from 100 upward)
        if (mReceivingLinearLayout.getVisibility() == View.VISIBLE) {
            // hb_fq_num is added only when a stage flag is set; with none set the request carries
            // no stage, and since at most one flag is true at most one put runs.
            if (threeStages) map.put("hb_fq_num", 3);
            if (sixStages) map.put("hb_fq_num", 6);
            if (twelveStages) map.put("hb_fq_num", 12);
        }
        OkHttpUtils.onAsyncPost(plan_url, map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // 解析数据
                String s = response.body().string();
                System.out.println("s=" + s);
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    // The data value is read as a string and parsed again, which works whether it
                    // arrives as a nested object or as JSON text.
                    String json_data = jsonObject.getString("data");
                    JSONObject obj = new JSONObject(json_data);
                    String result_code = obj.getString("result_code");
                    // 判断状态码
                    if (result_code.equals("FAIL")) {
                        // 分期失败界面
                        Message message = new Message();
                        message.what = 502;
                        handler.sendMessage(message);
                    } else {
                        // 请求成功
                        mChannel = obj.getString("channel");
                        mOrder_code = obj.getString("order_code");
                        Message message = new Message();
                        message.what = 201;
                        handler.sendMessage(message);
                    }
                } else {
                    // An empty reply is a pay failure too.
                    Message message = Message.obtain();
                    message.what = PAY_ERROR;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String e) {
                // A network failure ends like an empty reply: the dialog is dismissed and "支付失败"
                // is shown.
                Message message = Message.obtain();
                message.what = PAY_ERROR;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * @param money 输入的金额
     * @param mStage 分期数
     * @return 根据输入的金额 返回每期的手续费
     * 3期 总费率2.3% 6期 总费率4.5% 12期 总费率7.5% 按期数平分
     */
    private String setStageMoney(String money, int mStage) {
        String s;
        float getMoney = Float.parseFloat(money);
        // A stage count other than 3, 6 or 12 leaves the fee at 0, which returns "0.0".
        double resultMoney = 0;
        switch (mStage) {
            case 3:
                // For example, 1000 at 3 stages: 1000 × 0.023 = 23, ÷ 3 ≈ 7.667, rounded to
                // "7.67".
                resultMoney = (getMoney * 0.023) / 3;
                break;
            case 6:
                // For example, 1000 at 6 stages: 45 ÷ 6 = 7.5, rounded to 7.50, and floatValue
                // drops the trailing zero, giving "7.5".
                resultMoney = (getMoney * 0.045) / 6;
                break;
            case 12:
                // For example, 1000 at 12 stages: 75 ÷ 12 = 6.25.
                resultMoney = (getMoney * 0.075) / 12;
                break;
        }
        BigDecimal bigDecimal = new BigDecimal(resultMoney);
        // Rounds half-up to two decimals, then converts to float before concatenating, so trailing
        // zeros can be lost, as in "7.5".
        s = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
        return s;
    }

}
