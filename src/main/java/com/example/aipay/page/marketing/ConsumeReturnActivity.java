/*
 * Lets the user set up a consume-return marketing activity (a name, a permanent or fixed time
 * range, and a set of coupons) and posts it to the server. The date pickers write day-only strings
 * into mStartTimeStr and mEndTimeStr, and the coupon page's result replaces mCouponList in
 * onActivityResult. releaseMove reads these fields when the user publishes, builds the parameter
 * map and posts it. Its callback reports the outcome to handler as message 101 or 102, and handler
 * dismisses the progress dialog that releaseMove opened before sending, so that dialog must exist
 * before any message arrives.
 */
package com.example.aipay.page.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.aipay.R;
import com.example.aipay.adapter.CouponTakeEffectAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.KeyboardUtils;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class ConsumeReturnActivity extends Activity implements View.OnClickListener {

    private CustomActionBar mActionBar;
    private EditText mActivityName;
    private CheckBox mLongTerm;
    private CheckBox mFixedTime;
    private LinearLayout mStartTimeLy;
    private LinearLayout mEndTimeLy;
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    private TextView mSelectText;
    private LinearLayout mSelectLy;
    private RecyclerView mListView;
    private Button mRelease;

    // 自定义进度对话框
    private CustomProgressDialog mDialog;
    // 时间选择器
    private TimePickerView mTimePickerView;
    // 时间格式化
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Day string in yyyy-MM-dd form from the start picker; null until a start day is picked.
     */
    private String mStartTimeStr;
    /**
     * Set only when the picked end is not before the start; releaseMove reads it together with
     * mStartTimeStr.
     */
    private String mEndTimeStr;
    // 已选中的优惠券, none until SelectCouponActivity returns
    private List<Map<String,Object>> mCouponList = new ArrayList<>();
    // 已选中的卡号
    private List<String> cardIds = new ArrayList<>();
    // 定义时间类型 1永久，2固定
    private int timeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);	// 设置状态栏颜色
        setContentView(R.layout.activity_consume_return);
        initView();
    }

    /*
    * 初始化视图
    * */
    private void initView(){
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("消费返");
        mActivityName = findViewById(R.id.activity_name);
        mLongTerm = findViewById(R.id.long_term);
        mFixedTime = findViewById(R.id.fixed_time);
        mStartTimeLy = findViewById(R.id.start_time_ly);
        mStartTimeLy.setOnClickListener(this);
        mEndTimeLy = findViewById(R.id.end_time_ly);
        mEndTimeLy.setOnClickListener(this);
        mStartTimeText = findViewById(R.id.start_time_text);
        mEndTimeText = findViewById(R.id.end_time_text);
        mSelectText = findViewById(R.id.select_text);
        mSelectLy = findViewById(R.id.select_ly);
        mSelectLy.setOnClickListener(this);
        mListView = findViewById(R.id.coupon_rv);
        mRelease = findViewById(R.id.release);
        mRelease.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 永久
            case R.id.long_term:
                mLongTerm.setChecked(true);
                mFixedTime.setChecked(false);
                // With timeType 1, releaseMove sends only the type and no start or end time.
                timeType = 1;
                break;
            // 固定
            case R.id.fixed_time:
                mLongTerm.setChecked(false);
                mFixedTime.setChecked(true);
                timeType = 2;
                break;
            // 开始时间
            case R.id.start_time_ly:
                KeyboardUtils.hideKeyboard(v);	// 隐藏软键盘
                // 弹出时间选择器
                mTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        //这里返回的date是一个Date类的实例，
                        //首先要使用format把它格式化为一个标准的时间格式
                        mStartTimeStr = format.format(date);
                        // The text view shows the same day string that releaseMove later sends
                        // with a time appended.
                        mStartTimeText.setText(mStartTimeStr);
                    }
                }).build();
                mTimePickerView.show();
                break;
            // 结束时间
            case R.id.end_time_ly:
                KeyboardUtils.hideKeyboard(v);	// 隐藏软键盘
                mTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        //这里返回的date是一个Date类的实例，
                        //首先要使用format把它格式化为一个标准的时间格式
                        String endTimeStr = format.format(date);
                        try {
                            // Both dates pass through the day-only format, so times of day are
                            // dropped. An end on the same day as the start is accepted; only a
                            // strictly earlier end is rejected, and kept from mEndTimeStr. With no
                            // start yet, the end is compared with itself.
                            Date startDate = format.parse(mStartTimeStr != null ? mStartTimeStr : endTimeStr);
                            long endTime = format.parse(endTimeStr).getTime();
                            // Example: a start on day 10 and an end on day 9 of the same month
                            // gives endTime < start, so the prompt is shown and the previous end
                            // stays in effect.
                            if(endTime < startDate.getTime()){
                                showIosDialog("请选择正确的结束时间");
                            }
                            else{
                                mEndTimeStr = endTimeStr;
                                mEndTimeText.setText(mEndTimeStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }).build();
                mTimePickerView.show();
                break;
            // 选择优惠券
            case R.id.select_ly:
                // Request code 101 is the one onActivityResult checks before it reads the chosen
                // coupons.
                startActivityForResult(new Intent(this, SelectCouponActivity.class), 101);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);	//动画效果左推进入
                break;
            // 发布活动
            case R.id.release:
                releaseMove();
                break;
        }
    }

    /*
    * 发布活动
    * */
    private void releaseMove(){
        // A new dialog is made on every publish, and the handler dismisses whichever one is
        // current when the reply arrives.
        mDialog = new CustomProgressDialog(ConsumeReturnActivity.this, "发布中...");
        mDialog.show();
        // 获取输入框中的信息
        String activityName = mActivityName.getText().toString().trim();
        // 封装参数
        Map<String,Object> param = new HashMap<>();
        param.put("consumptionReturnName", activityName);
        // 判断时间类型
        if(timeType == 1){
            param.put("consumptionReturnTimeType", 1);
        }
        else{
            // Any timeType other than 1, including the initial 0, is sent as type 2.
            param.put("consumptionReturnTimeType", 2);
            // 判断是否选择了开始和结束时间
            if(!TextUtils.isEmpty(mStartTimeStr) && !TextUtils.isEmpty(mEndTimeStr)){
                // A day string D becomes "D 00:00:00" and "D 23:59:59", so a start and end on the
                // same day cover that whole day.
                String startTimeStr = mStartTimeStr + " 00:00:00";
                String endTimeStr = mEndTimeStr + " 23:59:59";
                param.put("consumptionReturnStartTime", startTimeStr);
                param.put("consumptionReturnEndTime", endTimeStr);
            }
        }
        // Cleared first so pressing publish again does not send the ids of earlier presses twice.
        cardIds.clear();
        for (int i = 0; i < mCouponList.size(); i++) {
            cardIds.add((String) mCouponList.get(i).get("cardId"));
        }
        // The array is sized to the coupon count, so an empty selection sends an empty array.
        String[] cardId = cardIds.toArray(new String[mCouponList.size()]);
        param.put("consumptionReturnCardId", cardId);
        NetCallBack netCallBack = new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // The body is read into one string, and the message text is then taken from it.
                String result = response.body().string();
                JSONObject obj = new JSONObject(result);
                String msg = obj.getString("msg");
                // Success is recognised only by this msg text. Any other msg is sent to be shown
                // as the refusal.
                if(msg.equals("成功")){
                    // 通知主线程发布成功
                    MessageUtil.sendMessage(101, handler);
                }
                else{
                    MessageUtil.sendMessage(102, handler, msg);
                }
            }

            @Override
            public void onFailure(String message) {
                // Network failures take the same 102 path as a refused request, but with a fixed
                // message.
                MessageUtil.sendMessage(102, handler, "网络错误，请稍后再试");
            }
        };
        OkHttpUtils.onCookiePOST("https://server.example/aiba_client_app/server/MarketimgActivitiesController/setConsumptionReturn", param, netCallBack);
    }

    // 发布成功，提示后关闭页面；发布失败，提示原因
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 101){
                // Dismisses the dialog created in releaseMove before anything else is shown.
                mDialog.dismiss();
                // 展示发布成功对话框
                AlertDialog alertDialog = new AlertDialog(ConsumeReturnActivity.this);
                alertDialog.builder();
                alertDialog.setTitle("提示");
                alertDialog.setMsg("发布成功");
                alertDialog.setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The page closes only after the user confirms the success dialog.
                        finish();
                    }
                });
                alertDialog.show();
            }
            else if(msg.what == 102){
                mDialog.dismiss();
                // msg.obj is the string passed by onSucceed or onFailure.
                Toast.makeText(ConsumeReturnActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    // 接收选择优惠券页面返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取已选优惠券并展示
        if(requestCode == 101 && data != null){
            mSelectText.setText("重新选择");
            // Each entry's "cardId" value is what releaseMove later collects and sends.
            mCouponList = (List<Map<String, Object>>) data.getSerializableExtra("data");
            // A fresh adapter and layout manager are set on each return, showing only the newest
            // selection.
            CouponTakeEffectAdapter couponTakeEffectAdapter = new CouponTakeEffectAdapter(mCouponList, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mListView.setLayoutManager(linearLayoutManager);
            mListView.setAdapter(couponTakeEffectAdapter);
            couponTakeEffectAdapter.notifyDataSetChanged();
        }
    }

    // 提示框
    private void showIosDialog(String prompt){
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("提示");
        alertDialog.setMsg(prompt);
        // The button's listener does nothing itself; the dialog only shows the prompt.
        alertDialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        alertDialog.show();
    }

}
