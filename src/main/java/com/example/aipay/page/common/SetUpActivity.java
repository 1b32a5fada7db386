/*
 * Settings page with two switches stored in the "set_up" preferences, a logout button and a link
 * to the agreement page. Turning the voice switch on calls openPush, which opens a WebSocket for
 * the merchant id held in the "user" store; each message becomes a notification and a spoken
 * amount. The push client sits in a static field, so it outlives this page and is shared by every
 * instance of it. In this file it is cancelled only when the switch goes off, on logout, or by the
 * next openPush.
 */
package com.example.aipay.page.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomAlertDialog;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.page.AgreeActivity;
import com.example.aipay.page.LoginActivity;
import com.example.aipay.Main2Activity;
import com.example.aipay.service.MyService;
import com.example.aipay.service.wezpush.JPushUtils;
import com.example.aipay.service.wezpush.WezPushListener;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;
import com.example.aipay.voice.VoicePlay;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SetUpActivity extends Activity {
    private RelativeLayout mAgree;
    private Switch mSw,mVoice;
    private Button cancellaction;
    private SharedPreferences mSetUp,user;
    private SharedPreferences.Editor mEdit,userEdit;
    private Intent mIntent;
    private MyService mService;
    private boolean myService;
    private AlertDialog alertDialog;
    private CustomAlertDialog mAlertDialog;
    private LinearLayout mJPushLy;
    /**
     * Being static, the client keeps the socket reachable after the page is destroyed and lets a
     * later instance of this page cancel it.
     */
    private static OkHttpClient mClient;
    private WezPushListener mWezPushListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(SetUpActivity.this, R.color.three_tab_background);
        setContentView(R.layout.activity_set_up);
        initView();
        SharedPreferences mSet=getSharedPreferences("set_up",0);
        // This must come before mVoice.setChecked opens the push, which reads merId through SpUtil from the "user" store.
        SpUtil.setActivity(this,"user");
        if (mSet!=null){
            // When nothing is stored yet, the book switch defaults to on and the voice switch to
            // off.
            boolean bookState=mSet.getBoolean("book_set_state",true);
            boolean voiceState=mSet.getBoolean("voice_set_state",false);
            // Checking the voice switch runs its listener, which opens the push socket.
            mSw.setChecked(bookState);
            mVoice.setChecked(voiceState);
        }
    }
    private void initView(){
        mSetUp=getSharedPreferences("set_up",0);
        mEdit=mSetUp.edit();
        CustomActionBar mCustomActionBar=findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("设置");
        mCustomActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                // Back starts Main2Activity rather than finishing this page.
                Intent intent = new Intent(SetUpActivity.this, Main2Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
            }
        });
        mSw= findViewById(R.id.book_s_v);
        // Both branches store the new state, so the preference mirrors the switch either way.
        mSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mEdit.putBoolean("book_set_state",isChecked);
                    mEdit.apply();
                }else{
                    mEdit.putBoolean("book_set_state",isChecked);
                    mEdit.apply();

                }
            }
        });
        mVoice= findViewById(R.id.voice_s_v);
        mVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // openPush runs on every change to checked, including the one made in onCreate, so
                // a saved on state reconnects each time this page opens.
                if (isChecked){
                    openPush();
                    mEdit.putBoolean("voice_set_state",isChecked);
                    mEdit.apply();

                }else{
                    // mClient is the one push client of the app, whichever settings page opened it.
                    // cancelAll cancels its socket.
                    mClient.dispatcher().cancelAll();
                    mEdit.putBoolean("voice_set_state",isChecked);
                    mEdit.apply();

                }
            }
        });

        cancellaction=findViewById(R.id.cancellation);
        cancellaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog = new AlertDialog(SetUpActivity.this);
                alertDialog.builder();
                alertDialog.setTitle("提示");
                alertDialog.setMsg("您确定退出吗");
                // The button labelled confirm is set as the negative button and carries the
                // logout; the positive one, labelled cancel, has an empty handler.
                alertDialog.setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The push of this login ends with it.
                       if (mClient!=null){
                           mClient.dispatcher().cancelAll();
                       }
                       // Clearing the "user" store drops merId and the rest of the login data,
                       // while the "set_up" switches are left as they are and carry over to the
                       // next login. CLEAR_TASK with NEW_TASK removes the task's activities, this
                       // page included, before LoginActivity opens.
                       new Thread(){
                           @Override
                           public void run() {
                               SpUtil.setActivity(SetUpActivity.this, "user");
                               SpUtil.clearAll();
                               Intent intent = new Intent(SetUpActivity.this, LoginActivity.class);
                               intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                               startActivity(intent);
                           }
                       }.start();


                    }
                });
                alertDialog.setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alertDialog.show();
            }
        });
        mAgree=findViewById(R.id.agree);
        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SetUpActivity.this,AgreeActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }
    /**
     * Opens a WebSocket for this merchant. Every message except "ai pay start" becomes a
     * notification, and the amount after the 5-character lead, up to 元, is passed to VoicePlay.
     * The socket of an earlier openPush is closed first.
     */
    public void openPush(){
        mWezPushListener=new WezPushListener(new WezPushListener.CallBack() {
            @Override
            public void netCallBack(String json) {
                if (!json.equals("ai pay start")){
                    JPushUtils.createNotification(json,SetUpActivity.this);
                }
                // For example, "到账金额：12800.00元" gives "12800.00".
                String amount=json.substring(5).split("元")[0];
                VoicePlay.with(getApplicationContext()).playWechat(amount);
            }
        });

        // With no stored merId the default 0 is used, so the socket path ends in "/0".
        int merId=SpUtil.getInt("merId",0);
        Request request=new Request.Builder()
                .url(OkHttpUtils.url("wss://server.example/client_app/orderScoket/"+merId))
                .build();
        // The previous client's socket is cancelled before mClient is replaced, because after the
        // reassignment nothing here can reach it to close it.
        if (mClient!=null){
            mClient.dispatcher().cancelAll();
        }
        mClient=new OkHttpClient();
        mClient.newWebSocket(request,mWezPushListener);
        // Tasks already handed to an ExecutorService still run after shutdown, so the connect call
        // goes ahead, but this client's dispatcher accepts no new calls; each openPush builds a
        // fresh client.
        mClient.dispatcher().executorService().shutdown();
    }

    /**
     * Nothing is closed here: the static client and its socket keep running after this page is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
