/*
 * Builds and posts a "recharge and give" marketing offer: a name, a long-term or fixed period,
 * start and end days, and up to four plans that each pair a recharge amount with a give amount.
 * Plans come either from the edit screen, started with request codes 1 to 4 and read back in
 * onActivityResult, or from saved preferences in getSpData, and both paths draw the card through
 * updateUi. releaseMarket sends whatever is set as one map. The reply is passed as a message to a
 * main-looper handler, which closes the progress dialog and then either finishes or shows the
 * server's text. initView must run before getSpData, because getSpData writes into the views it
 * finds.
 */
package com.example.aipay.page.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.entity.RechargeDeliver;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * A single onClick serves every clickable view registered in initView and dispatches on the view
 * id.
 */
public class RechargeDeliveryActivity extends Activity implements View.OnClickListener{

    private CustomActionBar mActionBar;
    private EditText mActivityName;
    private TextView mStartText,mEndText;
    private LinearLayout mStartTimeLy,mEndTimeLy;
    private TimePickerView mTimePickerView;
    /**
     * Both display and parsing use this day-only pattern, so the start/end check compares whole
     * days. releaseMarket adds the time of day when it builds the request.
     */
    private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
    private String mStartTimeStr,mEndTimeStr;
    /**
     * Stays 0 until one of the two checkboxes is tapped; 1 is long-term and 2 is fixed. It is sent
     * unchanged as rechargeTimeType.
     */
    private int timeType;
    private CheckBox mLongTerm,mFixedTime;

    /**
     * Each of the four plan cards has a hint shown while unset, a left label, and recharge and
     * give rows that appear once amounts exist.
     */
    private LinearLayout mPlanOne,mPlanTwo,mPlanThree,mPlanFour;
    private TextView mPlanOneSet,mPlanTwoSet,mPlanThreeSet,mPlanFourSet;
    private TextView mPlanOneLeftText,mPlanTwoLeftText,mPlanThreeLeftText,mPlanFourLeftText;
    private LinearLayout mPlanOneLeftLy,mPlanTwoLeftLy,mPlanThreeLeftLy,mPlanFourLeftLy;
    private LinearLayout mRmoneyLy,mGmoneyLy,mRmoneyLyTwo,mGmoneyLyTwo,mRmoneyLyThree,mGmoneyLyThree,mRmoneyLyFour,mGmoneyLyFour;
    private TextView mRmoneyText,mGmoneyText,mRmoneyTextTwo,mGmoneyTextTwo,mRmoneyTextThree,mGmoneyTextThree,mRmoneyTextFour,mGmoneyTextFour;
    /**
     * Plan amounts as returned by the edit screen or restored by getSpData, else null. releaseMarket
     * runs them through Integer.parseInt, so they must be whole numbers.
     */
    private String mRechargeOne,mGiveOne,mRechargeTwo,mGiveTwo,mRechargeThree,mGiveThree,mRechargeFour,mGiveFour;

    private LinearLayout mApplyStoreLy;
    private TextView mStoreNum;

    private Button mRelease;
    private CustomProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_recharge_delivery);
        // Views are looked up first so that getSpData can fill the restored plan cards.
        initView();
        getSpData();
    }
    /**
     * Restores saved plans 1 to 4 from the "recharge_deliver" preferences, where each is a
     * RechargeDeliver stored as JSON, both on screen and in the fields that releaseMarket sends. A
     * missing or empty key leaves that card in its unset look.
     */
    private void getSpData(){
        SharedPreferences sp=getSharedPreferences("recharge_deliver",MODE_PRIVATE);
        String one=sp.getString("plan_1",null);
        String two=sp.getString("plan_2",null);
        String three=sp.getString("plan_3",null);
        String four=sp.getString("plan_4",null);
        if (!TextUtils.isEmpty(one)){
            RechargeDeliver rd=new Gson().fromJson(one, RechargeDeliver.class);
            mRechargeOne=rd.getRecharge();
            mGiveOne=rd.getGive();
            // Here the saved amounts are drawn as stored. onActivityResult redraws only when both
            // amounts are non-empty.
            updateUi(mPlanOneSet,mPlanOneLeftLy,mPlanOneLeftText,mRmoneyLy,mRmoneyText,mGmoneyLy,mGmoneyText,mRechargeOne,mGiveOne);
        }
        if (!TextUtils.isEmpty(two)){
            RechargeDeliver rd=new Gson().fromJson(two, RechargeDeliver.class);
            mRechargeTwo=rd.getRecharge();
            mGiveTwo=rd.getGive();
            updateUi(mPlanTwoSet,mPlanTwoLeftLy,mPlanTwoLeftText,mRmoneyLyTwo,mRmoneyTextTwo,mGmoneyLyTwo,mGmoneyTextTwo,mRechargeTwo,mGiveTwo);
        }
        if (!TextUtils.isEmpty(three)){
            RechargeDeliver rd=new Gson().fromJson(three, RechargeDeliver.class);
            mRechargeThree=rd.getRecharge();
            mGiveThree=rd.getGive();
            updateUi(mPlanThreeSet,mPlanThreeLeftLy,mPlanThreeLeftText,mRmoneyLyThree,mRmoneyTextThree,mGmoneyLyThree,mGmoneyTextThree,mRechargeThree,mGiveThree);
        }
        if (!TextUtils.isEmpty(four)){
            RechargeDeliver rd=new Gson().fromJson(four, RechargeDeliver.class);
            mRechargeFour=rd.getRecharge();
            mGiveFour=rd.getGive();
            updateUi(mPlanFourSet,mPlanFourLeftLy,mPlanFourLeftText,mRmoneyLyFour,mRmoneyTextFour,mGmoneyLyFour,mGmoneyTextFour,mRechargeFour,mGiveFour);
        }
    }


    private void initView(){
        mActionBar=findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("充值送");
        mActivityName=findViewById(R.id.activity_name);
        mStartTimeLy=findViewById(R.id.start_time_ly);
        mStartTimeLy.setOnClickListener(this);
        mLongTerm=findViewById(R.id.long_term);
        mLongTerm.setOnClickListener(this);
        mFixedTime=findViewById(R.id.fixed_time);
        mFixedTime.setOnClickListener(this);
        mStartText=findViewById(R.id.start_time_text);
        mEndTimeLy=findViewById(R.id.end_time_ly);
        mEndTimeLy.setOnClickListener(this);
        mEndText=findViewById(R.id.end_time_text);
        mStoreNum=findViewById(R.id.store_number);

        mPlanOne=findViewById(R.id.plan_one);
        mPlanOne.setOnClickListener(this);
        mPlanOneSet=findViewById(R.id.plan_one_set);
        mPlanOneLeftLy=findViewById(R.id.plan_one_left_ly);
        mPlanOneLeftText=findViewById(R.id.plan_one_left_text);
        mRmoneyLy=findViewById(R.id.recharge_money_ly);
        mRmoneyText=findViewById(R.id.recharge_money_text);
        mGmoneyLy=findViewById(R.id.give_money_ly);
        mGmoneyText=findViewById(R.id.give_money_text);
        mPlanTwo=findViewById(R.id.plan_two);
        mPlanTwo.setOnClickListener(this);
        mPlanTwoSet=findViewById(R.id.plan_two_set);
        mPlanTwoLeftLy=findViewById(R.id.plan_two_left_ly);
        mPlanTwoLeftText=findViewById(R.id.plan_two_left_text);
        mRmoneyLyTwo=findViewById(R.id.recharge_money_ly_two);
        mRmoneyTextTwo=findViewById(R.id.recharge_money_text_two);
        mGmoneyLyTwo=findViewById(R.id.give_money_ly_two);
        mGmoneyTextTwo=findViewById(R.id.give_money_text_two);
        mPlanThree=findViewById(R.id.plan_three);
        mPlanThree.setOnClickListener(this);
        mPlanThreeSet=findViewById(R.id.plan_three_set);
        mPlanThreeLeftLy=findViewById(R.id.plan_three_left_ly);
        mPlanThreeLeftText=findViewById(R.id.plan_three_left_text);
        mRmoneyLyThree=findViewById(R.id.recharge_money_ly_three);
        mRmoneyTextThree=findViewById(R.id.recharge_money_text_three);
        mGmoneyLyThree=findViewById(R.id.give_money_ly_three);
        mGmoneyTextThree=findViewById(R.id.give_money_text_three);
        mPlanFour=findViewById(R.id.plan_four);
        mPlanFour.setOnClickListener(this);
        mPlanFourSet=findViewById(R.id.plan_four_set);
        mPlanFourLeftLy=findViewById(R.id.plan_four_left_ly);
        mPlanFourLeftText=findViewById(R.id.plan_four_left_text);
        mRmoneyLyFour=findViewById(R.id.recharge_money_ly_four);
        mRmoneyTextFour=findViewById(R.id.recharge_money_text_four);
        mGmoneyLyFour=findViewById(R.id.give_money_ly_four);
        mGmoneyTextFour=findViewById(R.id.give_money_text_four);
        mRelease=findViewById(R.id.release);
        mRelease.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the plan cases use this intent. The plan number goes into "planType" and is also
        // the request code that onActivityResult switches on.
        Intent intent=new Intent(RechargeDeliveryActivity.this,RechargeDeliverEditActivity.class);
        switch (view.getId()){
            case R.id.start_time_ly:
                // A new picker is built on each tap and replaces the previous one in
                // mTimePickerView.
                mTimePickerView=new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The start day is stored without comparing it to an end day that is
                        // already chosen. Only picking an end day triggers the order check.
                        mStartTimeStr=format.format(date);
                        mStartText.setText(mStartTimeStr);
                    }
                }).build();
                mTimePickerView.show();
                break;
            case R.id.end_time_ly:
                mTimePickerView=new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String endTimeStr=format.format(date);
                        // Without a start time there is nothing to compare against
                        if (TextUtils.isEmpty(mStartTimeStr)){
                            mEndTimeStr=endTimeStr;
                            mEndText.setText(mEndTimeStr);
                            return;
                        }
                        // Both strings come from the same format, so they parse back. A
                        // ParseException is only printed, and the end day is left unchanged.
                        try {
                            Date startDate=format.parse(mStartTimeStr);
                            long startLong=startDate.getTime();
                            Date endDate=format.parse(endTimeStr);
                            long endLong=endDate.getTime();
                            // An end day one day before the start is refused with a dialog, and
                            // the earlier end value and text stay as they were. The same day
                            // passes, because both parse to the same midnight.
                            if (endLong<startLong){
                                showIosDialog("请选择正确的结束时间");
                            }else {
                                mEndTimeStr=endTimeStr;
                                mEndText.setText(mEndTimeStr);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }).build();
                mTimePickerView.show();
                break;
            case R.id.long_term:
                // Tapping a CheckBox toggles it before this runs. Forcing it back to checked means
                // a second tap cannot clear it, so exactly one of the pair stays checked after any
                // tap.
                mLongTerm.setChecked(true);
                mFixedTime.setChecked(false);
                timeType=1;
                break;
            case R.id.fixed_time:
                mLongTerm.setChecked(false);
                mFixedTime.setChecked(true);
                timeType=2;
                break;
            case R.id.plan_one:
                intent.putExtra("planType",1);
                startActivityForResult(intent,1);
                // overridePendingTransition must follow startActivity to apply the slide animation
                // to this transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.plan_two:
                intent.putExtra("planType",2);
                startActivityForResult(intent,2);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.plan_three:
                intent.putExtra("planType",3);
                startActivityForResult(intent,3);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.plan_four:
                intent.putExtra("planType",4);
                startActivityForResult(intent,4);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.release:
                releaseMarket();
                break;
        }
    }
    /**
     * The map gets only the keys whose values are present. A missing date or an incomplete plan is
     * left out rather than sent empty. The name and timeType are always sent, even when empty or
     * 0.
     */
    private void releaseMarket(){
        String name=mActivityName.getText().toString().trim();
        Map<String,Object> map=new HashMap<>();
        map.put("rechargeName",name);
        map.put("rechargeTimeType",timeType);
        if (!TextUtils.isEmpty(mStartTimeStr)){
            // The start day is sent as the beginning of that day and the end day as its last
            // second, so both end days are covered in full.
            map.put("rechargeStartTime",mStartTimeStr+" 00:00:00");
        }
        if (!TextUtils.isEmpty(mEndTimeStr)){
            map.put("rechargeEndTime",mEndTimeStr+" 23:59:59");
        }
        // A plan goes out only when both amounts are non-empty. Each plan keeps its own number, so
        // plan 3 is sent as rechargePlan3 even when plan 2 is absent.
        if (!TextUtils.isEmpty(mRechargeOne)&&!TextUtils.isEmpty(mGiveOne)){
            map.put("rechargePlan1ReMoney",Integer.parseInt(mRechargeOne));
            map.put("rechargePlan1GivMoney",Integer.parseInt(mGiveOne));
        }
        if (!TextUtils.isEmpty(mRechargeTwo)&&!TextUtils.isEmpty(mGiveTwo)){
            map.put("rechargePlan2ReMoney",Integer.parseInt(mRechargeTwo));
            map.put("rechargePlan2GivMoney",Integer.parseInt(mGiveTwo));
        }
        if (!TextUtils.isEmpty(mRechargeThree)&&!TextUtils.isEmpty(mGiveThree)){
            map.put("rechargePlan3ReMoney",Integer.parseInt(mRechargeThree));
            map.put("rechargePlan3GivMoney",Integer.parseInt(mGiveThree));
        }
        if (!TextUtils.isEmpty(mRechargeFour)&&!TextUtils.isEmpty(mGiveFour)){
            map.put("rechargePlan4ReMoney",Integer.parseInt(mRechargeFour));
            map.put("rechargePlan4GivMoney",Integer.parseInt(mGiveFour));
        }
        // Not cancelable, so the form can't be posted again while a request is pending. It is
        // closed by the handler when the reply or a failure comes, or in onDestroy.
        mDialog=new CustomProgressDialog(this,"发布中");
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Both outcomes are passed to handler as messages, so the dialog and Toast calls run on
        // the main looper.
        OkHttpUtils.onCookiePOST("https://server.example/aiba_client_app/server/MarketimgActivitiesController/setRecharge", map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // OkHttp's body().string() reads and closes the body, so it can be read only once.
                String result = response.body().string();
                System.out.println("s="+result);
                if (!TextUtils.isEmpty(result)){
                    JSONObject js=new JSONObject(result);
                    String msg=js.getString("msg");
                    // Only a reply whose msg equals this exact string is success; any other msg is
                    // shown as the refusal.
                    if (msg.equals("成功")){
                        System.out.println("成功");
                        Message message=new Message();
                        message.what=101;
                        handler.sendMessage(message);
                    }else {
                        // The server's msg travels as the message object, and the handler shows it
                        // as the Toast text.
                        handler.sendMessage(handler.obtainMessage(102,msg));
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                handler.sendMessage(handler.obtainMessage(102,"网络错误，请稍后再试"));
            }
        });

    }
    /**
     * Created during construction on the main thread with no Looper given, so it runs messages on
     * the main looper. 101 is success, 102 a refusal or failure with the text to show.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // On success the dialog is closed and the Toast is shown before finish(), so the Toast
            // still appears after the screen closes.
            if (message.what==101){
                mDialog.dismiss();
                Toast.makeText(RechargeDeliveryActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                finish();
            }else if (message.what==102){
                mDialog.dismiss();
                Toast.makeText(RechargeDeliveryActivity.this,(String) message.obj,Toast.LENGTH_SHORT).show();
            }
            // Returning false also lets Handler.handleMessage run. The plain Handler's version
            // does nothing.
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if (data!=null){
                    mRechargeOne = data.getStringExtra("recharge");
                    mGiveOne = data.getStringExtra("give");
                    if (!TextUtils.isEmpty(mRechargeOne)&&!TextUtils.isEmpty(mGiveOne)){
                        updateUi(mPlanOneSet,mPlanOneLeftLy,mPlanOneLeftText,mRmoneyLy,mRmoneyText,mGmoneyLy,mGmoneyText,mRechargeOne,mGiveOne);
                    }
                }
                break;
            case 2:
                if (data!=null){
                    mRechargeTwo = data.getStringExtra("recharge");
                    mGiveTwo = data.getStringExtra("give");
                    if (!TextUtils.isEmpty(mRechargeTwo)&&!TextUtils.isEmpty(mGiveTwo)){
                        updateUi(mPlanTwoSet,mPlanTwoLeftLy,mPlanTwoLeftText,mRmoneyLyTwo,mRmoneyTextTwo,mGmoneyLyTwo,mGmoneyTextTwo,mRechargeTwo,mGiveTwo);
                    }
                }
                break;
            case 3:
                if (data!=null){
                    mRechargeThree = data.getStringExtra("recharge");
                    mGiveThree = data.getStringExtra("give");
                    if (!TextUtils.isEmpty(mRechargeThree)&&!TextUtils.isEmpty(mGiveThree)){
                        updateUi(mPlanThreeSet,mPlanThreeLeftLy,mPlanThreeLeftText,mRmoneyLyThree,mRmoneyTextThree,mGmoneyLyThree,mGmoneyTextThree,mRechargeThree,mGiveThree);
                    }
                }
                break;
            case 4:
                if (data!=null){
                    mRechargeFour = data.getStringExtra("recharge");
                    mGiveFour = data.getStringExtra("give");
                    if (!TextUtils.isEmpty(mRechargeFour)&&!TextUtils.isEmpty(mGiveFour)){
                        updateUi(mPlanFourSet,mPlanFourLeftLy,mPlanFourLeftText,mRmoneyLyFour,mRmoneyTextFour,mGmoneyLyFour,mGmoneyTextFour,mRechargeFour,mGiveFour);
                    }
                }
                break;
        }
    }
    /**
     * Switches a plan card from its unset look to its filled look. For example, recharge "100" and
     * give "20" show as "充值:100元" and "赠送:20元". No method here switches a card back to the unset
     * look.
     */
    private void updateUi(TextView set,LinearLayout leftLy,TextView leftText,LinearLayout rLy,TextView rText,LinearLayout gLy,TextView gText,String recharge,String give){
        set.setVisibility(View.GONE);
        leftLy.setBackgroundColor(getResources().getColor(R.color.primary_color));
        leftText.setTextColor(getResources().getColor(R.color.white));
        rText.setText("充值:"+recharge+"元");
        gText.setText("赠送:"+give+"元");
        rLy.setVisibility(View.VISIBLE);
        gLy.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a single-button notice. The button's listener adds no action of its own.
     */
    private void showIosDialog(String msg){
        AlertDialog dialog=new AlertDialog(this);
        dialog.builder();
        dialog.setTitle("提示");
        dialog.setMsg(msg);
        dialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.show();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog!=null&&mDialog.isShowing()){
            mDialog.dismiss();
        }
    }
}
