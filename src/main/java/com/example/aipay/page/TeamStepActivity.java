/*
 * Shows a merchant's four signing steps (basic info, registration, settlement, photos) as a
 * vertical list with a review state on each, and opens TeamInfoActivity for a tapped step.
 * onCreate reads the ids and type from the starting intent. initView then shows all four steps
 * with state -1, and initNetData fetches the signed info keyed by the stored merId and those ids.
 * The callback keeps the four "state" strings in fields and sends message 101, and the handler
 * rebuilds the list and a new adapter from them. A tap passes the step index on as "step_type".
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.adapter.VerticalViewAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.entity.VerticalLineEntity;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * File: TeamStepActivity
 * 商户进度查看界面
 */
public class TeamStepActivity extends Activity{

    /**
     * Exact texts the server sends in each step's "state". The handler compares them with equals,
     * so any other text, even one with extra spaces, gives state -1.
     */
    private static final String STATE_01 = "审核通过";
    private static final String STATE_02 = "审核失败";

    private RecyclerView mRecyclerView;
    private List<VerticalLineEntity> mList;
    private VerticalViewAdapter adapter;

    /**
     * Read from the "platform_id" extra, 0 when absent, and forwarded as "platformId" only by the
     * adapter built after the server answers.
     */
    private int platformId;

    /**
     * Raw state strings of the four steps. The network callback writes them before sending message
     * 101, and the handler reads them.
     */
    private String infoState;
    private String regisState;
    private String billState;
    private String photoState;
    /**
     * The whole "data" object of the response as JSON text, forwarded as the "info" extra on a
     * step tap.
     */
    private String data;
    /**
     * Ids from the starting intent, 0 when missing; both become path segments of the request URL.
     */
    private int treeaceId;
    private int signingId;
    private String type;

    /**
     * Rebuilt on each message 101; besides the locals of the same names in initData, only the
     * handler uses them.
     */
    private VerticalLineEntity entity1;
    private VerticalLineEntity entity2;
    private VerticalLineEntity entity3;
    private VerticalLineEntity entity4;


    /**
     * Created on the thread that builds the activity, so handleMessage runs on that thread's
     * looper and can touch the views. The network callback hands its results over with message
     * 101.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //对状态进行逻辑判断处理

            if (msg.what == 101){
                // A new list replaces the placeholder one from initData rather than changing it,
                // and a new adapter is installed below.
                mList = new ArrayList<VerticalLineEntity>();
                // Each step maps pass to 1, fail to 2 and any other text to -1, matching the state
                // codes noted above initData.
                if (infoState.equals(STATE_01)){
                    entity1 = new VerticalLineEntity("第一步","基本信息",1,R.mipmap.v_1);
                }else if (infoState.equals(STATE_02)){
                    entity1 = new VerticalLineEntity("第一步","基本信息",2,R.mipmap.v_1);
                }else {
                    entity1 = new VerticalLineEntity("第一步","基本信息",-1,R.mipmap.v_1);
                }
                if (regisState.equals(STATE_01)){
                    entity2 = new VerticalLineEntity("第二步","注册信息",1,R.mipmap.v_2);
                }else if (regisState.equals(STATE_02)){
                    entity2 = new VerticalLineEntity("第二步","注册信息",2,R.mipmap.v_2);
                }else {
                    entity2 = new VerticalLineEntity("第二步","注册信息",-1,R.mipmap.v_2);
                }
                if (billState.equals(STATE_01)){
                    entity3 = new VerticalLineEntity("第三步","结算信息",1,R.mipmap.v_3);
                }else if (billState.equals(STATE_02)){
                    entity3 = new VerticalLineEntity("第三步","结算信息",2,R.mipmap.v_3);
                }else {
                    entity3 = new VerticalLineEntity("第三步","结算信息",-1,R.mipmap.v_3);
                }
                if (photoState.equals(STATE_01)){
                    entity4 = new VerticalLineEntity("第四步","照片资料",1,R.mipmap.v_4);
                }else if (photoState.equals(STATE_02)){
                    entity4 = new VerticalLineEntity("第四步","照片资料",2,R.mipmap.v_4);
                }else {
                    entity4 = new VerticalLineEntity("第四步","照片资料",-1,R.mipmap.v_4);
                }

                mList.add(entity1);
                mList.add(entity2);
                mList.add(entity3);
                mList.add(entity4);
                // Replacing the adapter makes the RecyclerView bind every row again. This one uses
                // the application context, while initView's uses the activity.
                adapter = new VerticalViewAdapter(getApplicationContext(),mList);
                adapter.callBack(new VerticalViewAdapter.CallBack() {
                    @Override
                    public void click(int type) {
                        Intent intent = new Intent(TeamStepActivity.this,TeamInfoActivity.class);
                        intent.putExtra("platformId", platformId);
                        intent.putExtra("info",data);
                        // Types 0 to 3 each open the detail screen with that same value as
                        // "step_type"; any other value opens nothing. For example, type 2 starts
                        // TeamInfoActivity with step_type 2, platformId and the data JSON.
                        switch (type){
                            case 0:
                                intent.putExtra("step_type",0);
                                startActivity(intent);
                                // The slide animation is set right after startActivity so that it
                                // applies to this transition.
                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                                break;
                            case 1:
                                intent.putExtra("step_type",1);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                                break;
                            case 2:
                                intent.putExtra("step_type",2);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                                break;
                            case 3:
                                intent.putExtra("step_type",3);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                                break;
                            default:
                                break;
                        }
                    }
                });
                LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                mRecyclerView.setLayoutManager(manager);
                mRecyclerView.setAdapter(adapter);
            }
            // Returning false lets the Handler also run its own handleMessage, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_team_step);

        Intent intent = getIntent();
        if (intent != null){
            // Missing extras leave 0 for the ints and null for type, and null then appears as
            // "null" in the URL.
            platformId = intent.getIntExtra("platform_id",0);
            treeaceId = intent.getIntExtra("treeaceId",0);
            signingId = intent.getIntExtra("signingId",0);
            type = intent.getStringExtra("type");
        }
        // initView must run first so that mRecyclerView exists before the handler sets a new
        // adapter on it.
        initView();
        initNetData();
    }

    private void initNetData() {
            // merId comes from the "user" preferences, 0 if it was never saved. The path is
            // merId/type/treeaceId/signingId, for example .../findSignedInfo/12/2/5/9.
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            int merId = sp.getInt("merId", 0);//商户Id

            OkHttpUtils.onAsyncGET("https://api.example/aiba_client_app/merchants/findSignedInfo/" + merId + "/" + type + "/" + treeaceId + "/" + signingId, new NetCallBack() {
                @Override
                public void onSucceed(Response response) throws Exception {
                    String s = response.body().string();
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        // getString throws if a key is absent. Message 101 is then never sent, so
                        // the list keeps its placeholder states.
                        data = jsonObject.getString("data");
                        if (data != null) {

                            // getString returns nested objects as JSON text, so each step object
                            // is parsed again to read its "state".
                            JSONObject dataObj = new JSONObject(data);
                            String information = dataObj.getString("information");
                            String registration = dataObj.getString("registration");
                            String billing = dataObj.getString("billing");
                            String photo = dataObj.getString("photo");

                            JSONObject informationObj = new JSONObject(information);

                            infoState = informationObj.getString("state");

                            JSONObject registrationObj = new JSONObject(registration);
                            regisState = registrationObj.getString("state");

                            JSONObject billingObj = new JSONObject(billing);
                            billState = billingObj.getString("state");

                            JSONObject photoObj = new JSONObject(photo);
                            photoState = photoObj.getString("state");
                            // Sent only after all four states are set, so the handler reads a
                            // complete set from this response.
                            Message message = Message.obtain();
                            message.what = 101;
                            handler.sendMessage(message);
                        }
                    }
                }

                // A failed request sends no message, so the placeholder rows with state -1 stay on
                // screen.
                @Override
                public void onFailure(String response) {

                }
            });
    }


//    State = 1 ： 审核通过
//    State = 2 ： 审核失败
//    State = -1 ： 其他状态

    private void initData() {
        // Placeholder rows shown until the server answers, all four with state -1.
        mList = new ArrayList<VerticalLineEntity>();
        VerticalLineEntity entity1 = new VerticalLineEntity("第一步","基本信息",-1,R.mipmap.v_1);
        VerticalLineEntity entity2 = new VerticalLineEntity("第二步","注册信息",-1,R.mipmap.v_2);
        VerticalLineEntity entity3 = new VerticalLineEntity("第三步","结算信息",-1,R.mipmap.v_3);
        VerticalLineEntity entity4 = new VerticalLineEntity("第四步","照片资料",-1,R.mipmap.v_4);
        mList.add(entity1);
        mList.add(entity2);
        mList.add(entity3);
        mList.add(entity4);
    }

    private void initView() {
        CustomActionBar mCustom = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mCustom.setStyle("完善签约资料");
        initData();
        mRecyclerView = (RecyclerView) findViewById(R.id.r_view);
        // This first adapter's tap passes treeaceId under "platformId" and sends no "info" extra.
        // Message 101 replaces it.
        adapter = new VerticalViewAdapter(this,mList);
        adapter.callBack(new VerticalViewAdapter.CallBack() {
            @Override
            public void click(int type) {
                Intent intent = new Intent(TeamStepActivity.this,TeamInfoActivity.class);
                intent.putExtra("platformId",treeaceId);
                switch (type){
                    case 0:
                        intent.putExtra("step_type",0);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        break;
                    case 1:
                        intent.putExtra("step_type",1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        break;
                    case 2:
                        intent.putExtra("step_type",2);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        break;
                    case 3:
                        intent.putExtra("step_type",3);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        break;
                    default:
                        break;
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);


    }

    /**
     * View-taking handler for the back control; the animation is set after finish so it applies to
     * the closing transition.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.activity_open,R.anim.activity_colse);
    }
}
