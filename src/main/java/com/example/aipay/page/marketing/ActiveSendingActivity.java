/*
 * Creates a marketing campaign that gives coupons on activation and posts it to the server. The
 * user enters a name, picks start and end days with time pickers, and chooses coupons in
 * SelectCouponActivity; the returned list replaces mCouponList and fills the RecyclerView.
 * releaseMove shows a progress dialog, collects each coupon's "cardId", and sends the name, the
 * ids and the day bounds with OkHttpUtils.onCookiePOST. The network callback only posts messages:
 * 101 for success, and 102 with a text for a refusal or a network error. handler then closes the
 * progress dialog on the main thread and shows the outcome.
 */
package com.example.aipay.page.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.example.aipay.adapter.CouponTakeEffectAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.KeyboardUtils;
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

/**
 * 激活送
 */
public class ActiveSendingActivity extends Activity implements View.OnClickListener {

    
    private CustomActionBar mActionBar;//基础ActionBar
    
    private EditText mActivityName;//活动名称
    
    private LinearLayout mStartTimeLy,mEndTimeLy;//开始时间和结束时间布局
    
    private TextView mStartText,mEndText;//开始和结束的时间
    
    /**
     * Each holds a "yyyy-MM-dd" day string and stays null until its picker is used; releaseMove
     * leaves out a null bound.
     */
    private String mStartTimeStr,mEndTimeStr;//开始和结束的时间
    
    private LinearLayout mSelectLy;//选择优惠券
    
    private TextView mSelectText;//选择/重新选择文本
    
    private RecyclerView mListView;//卡券列表
    
    private Button mRelease;//发布
    
    private TimePickerView mTimePickerView;
    
    private List<Map<String,Object>> mCouponList = new ArrayList<>();//none until SelectCouponActivity returns
    
    /**
     * One formatter serves both pickers and the parsing in the end check, so both days share the
     * same day-only pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    private CustomProgressDialog mDialog;
    
    /**
     * Cleared and refilled on each release, so repeated taps do not pile up ids from earlier
     * attempts.
     */
    private List<String> cardIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //改变状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_active_sending);
        initView();
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("激活送");
        mActivityName = (EditText) findViewById(R.id.activity_name);
        mStartTimeLy = (LinearLayout) findViewById(R.id.start_time_ly);
        mStartTimeLy.setOnClickListener(this);
        mStartText = (TextView) findViewById(R.id.start_time_text);
        mEndTimeLy = (LinearLayout) findViewById(R.id.end_time_ly);
        mEndTimeLy.setOnClickListener(this);
        mEndText = (TextView) findViewById(R.id.end_time_text);
        mSelectText = (TextView) findViewById(R.id.select_text);
        mSelectLy = (LinearLayout) findViewById(R.id.select_ly);
        mSelectLy.setOnClickListener(this);
        mListView = (RecyclerView) findViewById(R.id.coupon_rv);
        mRelease = (Button) findViewById(R.id.release);
        mRelease.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.start_time_ly://开始时间
                //隐藏软键盘
                KeyboardUtils.hideKeyboard(view);
                //时间选择器
                mTimePickerView = new TimePickerBuilder(ActiveSendingActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        mStartTimeStr = format.format(date);
                        mStartText.setText(mStartTimeStr);
                    }
                }).build();
                mTimePickerView.show();
                break;
            case R.id.end_time_ly://结束时间
                //隐藏软键盘
                KeyboardUtils.hideKeyboard(view);
                //时间选择器
                mTimePickerView = new TimePickerBuilder(ActiveSendingActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String endTimeStr = format.format(date);
                        try {
                            // Both strings parse to midnight, so only whole days are compared and
                            // an end date equal to the start date is accepted; an earlier one is
                            // kept from mEndTimeStr. With no start yet, the end is compared with
                            // itself.
                            Date startTime = format.parse(mStartTimeStr != null ? mStartTimeStr : endTimeStr);
                            Date endTime = format.parse(endTimeStr);
                            if (endTime.getTime() < startTime.getTime()){
                                // A rejected end leaves mEndTimeStr and its text at the previous
                                // choice, or unset if there was none.
                                showIosDialog("结束时间不能小于开始时间");
                            }else {
                                mEndTimeStr = endTimeStr;
                                mEndText.setText(mEndTimeStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }).build();
                mTimePickerView.show();
                break;
            case R.id.select_ly://选择卡券
                Intent intent = new Intent(ActiveSendingActivity.this,SelectCouponActivity.class);
                // overridePendingTransition must follow the start call directly to apply to this
                // transition. The result comes back under request code 101.
                startActivityForResult(intent,101);
                //切换动画
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.release://发布
                releaseMove();
                break;
        }
    }

    /**
     * 发起网络请求发布活动
     */
    private void releaseMove() {
        // A new progress dialog is made for each release, and handler dismisses the one in mDialog
        // for both outcomes.
        mDialog = new CustomProgressDialog(this, "发布中...");
        mDialog.show();
        //活动名称
        String activityName = mActivityName.getText().toString().trim();
        //将cardId装进集合
        cardIds.clear();
        // Each selected coupon's "cardId" is cast to String. With no coupons chosen, the loop adds
        // nothing and an empty array is still sent.
        for (int i = 0;i < mCouponList.size();i++){
            cardIds.add((String) mCouponList.get(i).get("cardId"));
        }
        //转换为数组
        String[] card = cardIds.toArray(new String[mCouponList.size()]);
        Map<String,Object> map = new HashMap<>();
        map.put("activationGiveName", activityName);
        map.put("activationGiveCardId", card);
        // The end gets " 23:59:59" so the whole last day is included: "yyyy-MM-dd 00:00:00" to
        // "yyyy-MM-dd 23:59:59". A day not picked is not sent.
        if (mStartTimeStr != null) map.put("activationStartTime", mStartTimeStr + " 00:00:00");
        if (mEndTimeStr != null) map.put("activationEndTime", mEndTimeStr + " 23:59:59");
        //发起网络请求
        OkHttpUtils.onCookiePOST("https://server.example/aiba_client_app/server/MarketimgActivitiesController/setActivationGive", map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // body().string() reads the whole response body as one string, and it can be read
                // only once.
                String respose = response.body().string();
                System.out.println("s="+respose);
                JSONObject object = new JSONObject(respose);
                // Only an exact "成功" msg sends the success message; any other msg is sent to be
                // shown as the refusal.
                if (object.getString("msg").equals("成功")){
                    Message msg = new Message();
                    msg.what = 101;
                    handler.sendMessage(msg);
                }else {
                    // obtainMessage(102, text) carries the server's own msg as the toast text.
                    handler.sendMessage(handler.obtainMessage(102, object.getString("msg")));
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure uses the same 102 path as a refusal, with a fixed message.
                handler.sendMessage(handler.obtainMessage(102, "网络错误，请稍后再试"));
            }
        });
    }

    /**
     * Built during construction on the main thread, so dismissing dialogs and showing toasts here
     * is allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101){
                // mDialog is assigned in releaseMove before the request starts, so it exists
                // whenever 101 or 102 arrives.
                mDialog.dismiss();
                AlertDialog alertDialog = new AlertDialog(ActiveSendingActivity.this);
                alertDialog.builder();
                alertDialog.setTitle("提示");
                alertDialog.setMsg("发布成功");
                // The dialog's only button finishes the activity, so a successful release leaves
                // this screen.
                alertDialog.setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                alertDialog.show();
            }else if (msg.what == 102){
                mDialog.dismiss();
                // After a refusal the screen stays open with its inputs, so the user can try
                // again.
                Toast.makeText(ActiveSendingActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as an Intent came back; its "data" extra must be a
        // Serializable list of maps.
        if (requestCode == 101 && data != null){
            mSelectText.setText("重新选择");
            // The new selection replaces the old list instead of being merged, and releaseMove
            // reads whichever list is current.
            mCouponList = (List<Map<String, Object>>) data.getSerializableExtra("data");
            // A new adapter and layout manager are attached on each return, so the RecyclerView
            // always shows the latest selection.
            CouponTakeEffectAdapter adapter = new CouponTakeEffectAdapter(mCouponList,ActiveSendingActivity.this);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            mListView.setLayoutManager(manager);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示提示框
     * @param text 提示内容
     */
    private void showIosDialog(String text) {
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("提示");
        alertDialog.setMsg(text);
        alertDialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        alertDialog.show();
    }
}
