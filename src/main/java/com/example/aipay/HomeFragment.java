/*
 * Home screen of the merchant app. It shows the merchant name, total money and order count, a
 * notice flipper, an image banner and a grid of shortcuts to other screens. On activity creation,
 * a cached "merName" means the figures are fetched with the cached merId. Otherwise tokenLogin
 * first posts the stored token and phone id, caches the merchant fields, and then fetches the
 * figures. The network callbacks only set fields and SpUtil values and post a message code to
 * handler, which does the view work: 101 after token login, 104 on a cached start, 102 and 105 for
 * the card redemption result, and 103 for the prompt that another device has logged in. Card
 * redemption runs in this order: scan a code with CaptureActivity (request 101), enter the
 * operation password in a dialog, then POST both.
 */
package com.example.aipay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.WezToast;
import com.example.aipay.custom.customtextview.RiseNumberTextView;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.page.CouponCenterActivity;
import com.example.aipay.page.GatheringActivity;
import com.example.aipay.page.LoginActivity;
import com.example.aipay.page.StaffManageActivity;
import com.example.aipay.page.StoreManageActivity;
import com.example.aipay.page.VipManageActivity;
import com.example.aipay.page.huabei.HuaBeiActivity;
import com.example.aipay.page.huabei.HuaBeiManageActivity;
import com.example.aipay.page.marketing.MarketingActivity;
import com.example.aipay.utlis.CustomViewHolder;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
import com.lzj.pass.dialog.PayPassDialog;
import com.lzj.pass.dialog.PayPassView;
import com.ms.banner.Banner;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 主页
 */
public class HomeFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private LinearLayout mStoreManage, mGathering, mVipManage, mFlowerStage,
            mMarketing, mStaffManage, mCouponCenter, mRefund,mCardOffLy;
    /**
     * Notice texts for the flipper, one flipper page per entry.
     */
    private List<String> list = Arrays.asList("艾吧收银商户端已正式上线");
    private ViewFlipper mViewFlipper;
    private Banner homeBanner;
    /**
     * Banner drawable ids, filled in initView before the banner starts.
     */
    private List<Integer> imgList = new ArrayList<>();
    private ImageView mThreeTabOne, mThreeTabTwo, mThreeTabThree;
    private RiseNumberTextView mCustomMoney, mCustomNumber;
    private PayPassDialog mPayPassDialog;
    private CustomProgressDialog mProgressDialog;
    private TextView mCompanyTitle;
    /**
     * The four fields below are written by network callbacks and read later by handler. mMoney is
     * kept as text and parsed to a float only when animated.
     */
    private String mMoney;
    private int mNumber;
    private String mMerName;
    /**
     * Merchant id from token login, set to createMerchantId when present and otherwise to id.
     */
    private int merId;


    /**
     * Made with the no-Looper constructor, so it runs on the looper of the thread that constructs
     * the fragment. Returning false from the callback lets the Handler's own handleMessage run
     * too.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Reads the name from SpUtil, where initNetWork stored it before posting 101.
                    mMerName = SpUtil.getString("merName", null);
                    if (!TextUtils.isEmpty(mMerName)) {
                        mCompanyTitle.setText(mMerName);
                    }
                    // mMoney must parse as a float. For example, "12.5" animates up to 12.5, and
                    // non-numeric text throws NumberFormatException.
                    mCustomMoney.withNumber(Float.parseFloat(mMoney)).start();
                    mCustomNumber.withNumber(mNumber).start();
                    break;
                case 102:
                    // Both dialogs exist by this point: showPassDiaLog creates the password dialog
                    // and onPassFinish creates the progress dialog before 102 or 105 can be
                    // posted.
                    mProgressDialog.dismiss();
                    mPayPassDialog.dismiss();
                    WezToast.show(getContext(), "核销成功",R.mipmap.toast_success);
                    break;
                case 105:
                    mProgressDialog.dismiss();
                    mPayPassDialog.dismiss();
                    // msg.obj holds the error text, either the server's msg or the fixed
                    // network-failure text.
                    WezToast.show(getContext(), (String) msg.obj,R.mipmap.toast_abnoraml);
                    break;
                case 103:
                    AlertDialog alertDialog = new AlertDialog(getContext());
                    alertDialog.builder()
                            .setTitle("提示")
                            .setMsg("其它设备已登录,非本人操作请您尽快修改密码!")
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getContext(), LoginActivity.class);

                                    //清除栈记录
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                }
                            }).show();
                    break;
                case 104:
                    // Same as 101 except the title, which onActivityCreated already set from the
                    // cache.
                    mCustomMoney.withNumber(Float.parseFloat(mMoney)).start();
                    mCustomNumber.withNumber(mNumber).start();
                    break;
            }
            return false;
        }
    });

    private void tokenLogin() {
        String token = SpUtil.getString("token", "");
        String phoneId = SpUtil.getString("phoneId", "");
        // Both values are read with an empty-string default, and the request is sent only when
        // neither is null.
        if (null == token || null == phoneId) {

        } else {
            Map<String, Object> tokenPassword = new HashMap<>();
            tokenPassword.put("phonID", phoneId);
            tokenPassword.put("token", token);
            String tokenUrl = "https://pay-server.example/aiba_client_app/merchants/tokenLogin";
            OkHttpUtils.onAsyncPost(tokenUrl, tokenPassword, new NetCallBack() {
                @Override
                public void onSucceed(Response response) throws Exception {
                    String resStr = response.body().string();
                    JSONObject msgObj = new JSONObject(resStr);
                    // The server reports a login on another device by this exact msg text, which
                    // is compared literally. Any other msg goes on to parse "data".
                    if (msgObj.getString("msg").equals("其它设备已登录，非本人操作请您尽快修改密码！")) {
                        MessageUtil.sendMessage(103, handler);
                    } else {
                        String data = msgObj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        String merchants = dataObj.getString("merchants");
                        JSONObject merchantsObj = new JSONObject(merchants);

                        //有createMerchantId时优先用它作为商户id
                        if (merchants.contains("createMerchantId")) {
                            merId = merchantsObj.getInt("createMerchantId");
                        } else {
                            merId = merchantsObj.getInt("id");
                        }
                        String merNum = merchantsObj.getString("merchantNumber");
                        int cashierNum = merchantsObj.getInt("cashierNum");
                        int storeNum = merchantsObj.getInt("storeNum");
                        String roleName = merchantsObj.getString("roleName");
                        // Caches merchant fields for other screens and for later starts. merName
                        // is cached separately by initNetWork.
                        SpUtil.setInt("merId", merId);
                        SpUtil.setString("merNum", merNum);
                        SpUtil.setString("roleName", roleName);
                        SpUtil.setInt("cashierNum", cashierNum);
                        SpUtil.setInt("storeNum", storeNum);
                        // type 0 makes initNetWork post 101, so handler also sets the title.
                        initNetWork(merId, 0);
                    }
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        initImageView(view);
        initButtonView(view);
        return view;
    }

    private void initView(View view) {
        mCompanyTitle = view.findViewById(R.id.company_title);
        mCustomMoney = (RiseNumberTextView) view.findViewById(R.id.custom_total_money);
        mCustomNumber = (RiseNumberTextView) view.findViewById(R.id.custom_total_number);
        //系统公告轮播
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.vf);
        // One inflated page per notice, so a single notice gives a flipper with one page.
        for (int i = 0; i < list.size(); i++) {  //添加要切换的View
            View flipperItem = LayoutInflater.from(getContext()).inflate(R.layout.view_flipper, null);
            TextView textView = flipperItem.findViewById(R.id.home_pay_toast);
            textView.setText(list.get(i));
            mViewFlipper.addView(flipperItem);  //添加到ViewFlipper中
        }
        mViewFlipper.startFlipping();

        //顶部广告轮播
        imgList.add(R.mipmap.banner1);
        imgList.add(R.mipmap.banner2);
        imgList.add(R.mipmap.banner3);
        homeBanner = view.findViewById(R.id.home_banner);
        // A 60000 ms delay turns the banner once a minute. setPages binds the three drawable ids
        // through CustomViewHolder.
        homeBanner.setAutoPlay(true)  //是否自动轮播
                .setDelayTime(60000)//自动轮播的时间设置
                .setLoop(true)//设置是否循环播放
                .setPages(imgList, new CustomViewHolder())
                .start();
    }

    private void initButtonView(View view) {
        mStoreManage = view.findViewById(R.id.store_manage);
        mStoreManage.setOnClickListener(this);
        mGathering = view.findViewById(R.id.gathering);
        mGathering.setOnClickListener(this);
        mVipManage = view.findViewById(R.id.vip_manage);
        mVipManage.setOnClickListener(this);
        mFlowerStage = view.findViewById(R.id.flower_stage);
        mFlowerStage.setOnClickListener(this);
        mMarketing = view.findViewById(R.id.marketing_activities);
        mMarketing.setOnClickListener(this);
        mStaffManage = view.findViewById(R.id.staff_manage);
        mStaffManage.setOnClickListener(this);
        mCouponCenter = view.findViewById(R.id.coupon_center);
        mCouponCenter.setOnClickListener(this);
        mRefund = view.findViewById(R.id.refund);
        mRefund.setOnClickListener(this);
        mCardOffLy = view.findViewById(R.id.card_off_ly);
        mCardOffLy.setOnClickListener(this);
    }

    private void initImageView(View view) {
        mThreeTabOne = view.findViewById(R.id.three_tab_1);
        mThreeTabOne.setImageResource(R.mipmap.three_tab_1);
        mThreeTabTwo = view.findViewById(R.id.three_tab_2);
        mThreeTabTwo.setImageResource(R.mipmap.three_tab_2);
        mThreeTabThree = view.findViewById(R.id.three_tab_3);
        mThreeTabThree.setImageResource(R.mipmap.three_tab_3);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the SpUtil reads below and in tokenLogin.
        SpUtil.setActivity(getActivity(), "user");
        String merName = SpUtil.getString("merName", null);
        // An empty cached name is the sign that home data has not been stored, so token login runs
        // first.
        if (TextUtils.isEmpty(merName)) {
            //用token登录
            tokenLogin();
        } else {
            mCompanyTitle.setText(merName);
            //有数据就直接显示
            initNetWork(SpUtil.getInt("merId", 0), 1);
        }

    }

    private void initNetWork(int merId, int type) {
        // 0 means no merchant id is known. No request is made and the figures keep their current
        // values.
        if (merId != 0) {
            String homeUrl = "https://pay-server.example/aiba_client_app/merchants/getMerchantsHomeInfo/" + merId;
            OkHttpUtils.onAsyncGET(homeUrl, new NetCallBack() {
                @Override
                public void onSucceed(Response response) throws Exception {
                    String resStr = response.body().string();
                    if (!TextUtils.isEmpty(resStr)) {
                        JSONObject resObj = new JSONObject(resStr);
                        String data = resObj.getString("data");
                        JSONObject dataObj = new JSONObject(data);
                        // get().toString() turns a numeric or a string JSON value into text. For
                        // example, 12.5 becomes "12.5".
                        mMoney = dataObj.get("money").toString();
                        mNumber = dataObj.getInt("totalOrdersNumber");
                        mMerName = dataObj.getString("mer_name");
                        // Caching the name makes the next onActivityCreated skip token login and
                        // post 104 instead.
                        SpUtil.setString("merName", mMerName);
                        if (type == 0) {
                            MessageUtil.sendMessage(101, handler);
                        } else {
                            MessageUtil.sendMessage(104, handler);
                        }
                    }
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //门店管理
            case R.id.store_manage:
                Intent toStoreManage = new Intent(getActivity(), StoreManageActivity.class);
                startActivity(toStoreManage);
                //页面切换动画
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            //收款
            case R.id.gathering:
                Intent toGathering = new Intent(getActivity(), GatheringActivity.class);
                startActivity(toGathering);
                //页面切换动画
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            //会员管理
            case R.id.vip_manage:
                Intent toVipManage = new Intent(getActivity(), VipManageActivity.class);
                startActivity(toVipManage);
                break;
            //营销活动
            case R.id.marketing_activities:
                Intent toMarketing = new Intent(getActivity(), MarketingActivity.class);
                startActivity(toMarketing);
                break;
            //核销卡券
            case R.id.card_off_ly:
                // Runs on a new thread. Without CAMERA permission it requests CAMERA and
                // READ_EXTERNAL_STORAGE with request code 1. With permission granted, it starts
                // the scanner with request code 101, whose result onActivityResult turns into the
                // password dialog.
                new Thread() {
                    public void run() {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            //没有权限再次请求获得权限
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        1);
                                Intent toCard = new Intent(getContext(), CaptureActivity.class);
                                startActivityForResult(toCard, 101);
                            } else {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                                        1);
                            }
                        } else {
                            Intent toCard = new Intent(getContext(), CaptureActivity.class);
                            startActivityForResult(toCard, 101);
                        }
                    }
                }.start();
                break;
            //员工管理
            case R.id.staff_manage:
                Intent toStaffManage = new Intent(getActivity(), StaffManageActivity.class);
                startActivity(toStaffManage);
                //页面切换动画
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            //花呗分期
            case R.id.flower_stage:
                // setActivity runs again before the "huaBei" read. true opens the Huabei
                // management page and false opens the Huabei activity page.
                SpUtil.setActivity(getActivity(), "user");
                Boolean hasInfo = SpUtil.getBoolean("huaBei");
                Intent flowerStart;
                if (hasInfo) {
                    flowerStart = new Intent(getActivity(), HuaBeiManageActivity.class);
                } else {
                    flowerStart = new Intent(getActivity(), HuaBeiActivity.class);
                }
                startActivity(flowerStart);
                break;
            //优惠券中心
            case R.id.coupon_center:
                Intent toCouponCenter = new Intent(getActivity(), CouponCenterActivity.class);
                startActivity(toCouponCenter);
                break;
            //退款
            case R.id.refund:
                BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
                // Selects the second menu item so the bar shows the bill tab, then swaps a new
                // BillFragment into the activity's content container.
                navigation.setSelectedItemId(navigation.getMenu().getItem(1).getItemId());
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                final Fragment billFragment = new BillFragment();
                transaction.replace(R.id.content, billFragment);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 here is the scan request. The result code is not checked, so any non-null data opens
        // the dialog with its "codedContent" extra.
        if (requestCode == 101) {
            if (data != null) {
                String code = data.getStringExtra("codedContent");
                showPassDiaLog(code);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * 输入密码dialog
     */
    private void showPassDiaLog(final String code) {
        // Kept in a field so handler can dismiss it once the outcome message arrives.
        mPayPassDialog = new PayPassDialog(getContext(), R.style.dialog_pay_theme);
        mPayPassDialog.setAlertDialog(false)
                //设置dialog窗口宽高
                .setWindowSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0.4f)
                .setOutColse(false)
                //设置窗口动画
                .setGravity(R.style.dialogOpenAnimation, Gravity.BOTTOM);
        PayPassView payViewPass = mPayPassDialog.getPayViewPass();
        //修改密码输入框的文字提示、颜色、大小
        payViewPass.setHintText("请输入操作密码")
                .setTvHintSize(13)
                .setForgetText("")
                .setForgetSize(13)
                .setForgetColor(getResources().getColor(R.color.gray));

        //密码输入监听
        payViewPass.setPayClickListener(new PayPassView.OnPayClickListener() {
            @Override
            public void onPassFinish(String passContent) {
                mProgressDialog = new CustomProgressDialog(getContext(), "请稍后...");
                mProgressDialog.show();
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                //操作密码由服务端核对
                map.put("payPassword", Integer.parseInt(passContent));
                String billUrl = "https://pay-server.example/aiba_client_app/MerchantsMemberController/useCashCard";
                OkHttpUtils.onCookiePOST(billUrl, map, new NetCallBack() {
                    @Override
                    public void onSucceed(Response response) throws Exception {
                        String resStr = response.body().string();
                        JSONObject resObj = new JSONObject(resStr);
                        // true posts 102 for the success toast. false posts 105 with the server's
                        // msg, and a network failure posts 105 with a fixed text.
                        boolean data = resObj.getBoolean("data");
                        if (data) {
                            MessageUtil.sendMessage(102, handler);
                        } else {
                            MessageUtil.sendMessage(105, handler, resObj.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        MessageUtil.sendMessage(105, handler, "网络连接失败");
                    }
                });
            }

            @Override
            public void onPayClose() {
                // Closing the dialog or tapping forget only dismisses it, and no request is sent.
                mPayPassDialog.dismiss();
            }

            @Override
            public void onPayForget() {
                mPayPassDialog.dismiss();
            }
        });
    }

}
