/*
 * Lists the device types from the server in a grid. Tapping one remembers its id and opens
 * ScanningDevicesActivity for the serial number. Leaving the screen hands the serial number and
 * the remembered id back to the caller with result code 2. The grid's adapter and the network
 * callback share the list field: the callback appends rows, then posts message 101 so
 * notifyDataSetChanged runs on the handler's thread.
 */
package com.example.aipay.page.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.aipay.R;
import com.example.aipay.adapter.DevicesListAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesListActivity extends Activity {

    private CustomActionBar mActionBar;
    private GridView mListView;
    private DevicesListAdapter mAdapter;
    /**
     * One map per device type, with keys deviceName, deviceImg, deviceClazzType and id. The click
     * handler casts the id to int, so it must stay an Integer.
     */
    private List<Map<String,Object>> list = new ArrayList<>();

    private String mSn;
    private int devicesId;

    /**
     * Built while the Activity is constructed, so its callback runs on the main looper. 101 is the
     * only code it handles.
     */
    private Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 101:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_devices_list);
        initView();
        initDevicesData();
    }

    private void initDevicesData() {

        OkHttpUtils.onCookieGET("https://api.example/aiba_client_app/device/queryAll", new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String resp = response.body().string();
                if(!TextUtils.isEmpty(resp)){
                    JSONObject respObj = new JSONObject(resp);
                    JSONArray dataArray = respObj.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        Map<String,Object> map = new HashMap<>();
                        map.put("deviceName",item.getString("deviceName"));
                        map.put("deviceImg",item.getString("deviceImg"));
                        map.put("deviceClazzType",item.getString("deviceClazzType"));
                        map.put("id",item.getInt("id"));
                        list.add(map);
                    }
                    Message message = new Message();
                    message.what=101;
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(String error) {
            }
        });

        // The adapter is attached right after the request starts, while the list is still empty.
        // It is refreshed when message 101 arrives.
        mAdapter = new DevicesListAdapter(list, this);
        mListView.setAdapter(mAdapter);
    }


    private void initView() {
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("设备列表");
        mActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                backIntentData();
            }

        });

        mListView = findViewById(R.id.devices_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Map<String,Object> map = list.get(i);
                Intent intent = new Intent(DevicesListActivity.this, ScanningDevicesActivity.class);
                intent.putExtra("name",(String)map.get("deviceName"));
                // The id is saved before the scanner launches so backIntentData can return it. A
                // later tap overwrites it.
                devicesId = (int)map.get("id");
                startActivityForResult(intent,101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. mSn takes the scanned or typed serial number from the
        // scanner screen.
        if(requestCode == 101){
            mSn = data.getStringExtra("sn");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the result and finishes here, then still passes the event on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backIntentData();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns mSn as null if no scan result came back, and devicesId as 0 if no type was tapped.
     * The action bar's back button takes the same path.
     */
    private void backIntentData() {

        Intent intent = new Intent();
        intent.putExtra("sn", mSn);
        intent.putExtra("devicesId", devicesId);
        setResult(2, intent);
        finish();
    }
}
