/*
 * Screen for linking a device to a store. It loads the merchant's stores and lets the user pick
 * one. It then sends the user to DevicesListActivity to choose a device type and serial number,
 * and posts all three to the server. The picker and the returned result fill mStoreId, mDevicesId
 * and mSn independently. They are only read when the confirm button fires bindingDevices, so any
 * value not yet chosen is sent with its default of 0 or null. A successful bind finishes the
 * screen.
 */
package com.example.aipay.page.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.entity.StoreEntity;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.PickerViewUtil;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesAddActivity extends Activity implements View.OnClickListener {

    private LinearLayout mDevicesStore;
    private TextView mStoreName;
    private String mSn;
    private TextView mDevicesName;
    private LinearLayout mDevicesLy;
    private Button mButton;
    private CustomActionBar mActionBar;
    private int mStoreId;
    private int mDevicesId;
    /**
     * Stores offered by the picker. The network callback fills it, so it stays empty until that
     * response has been parsed.
     */
    private List<StoreEntity> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题栏
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_devices_add);
        initView();
        initData();
    }


    private void initData() {
        SpUtil.setActivity(this,"user");

        // The store query URL ends with the merId read after SpUtil.setActivity is called, with 0
        // passed as the fallback. Each entry of data becomes a StoreEntity built from its id,
        // start_name and merchants fields.
        OkHttpUtils.onAsyncGET("https://api.example/aiba_client_app/stores/getNormalStores/" + SpUtil.getInt("merId",0), new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {

                String resp = response.body().string();
                // An empty body adds no stores. A body without a data array throws out of
                // onSucceed from getJSONArray.
                if (!TextUtils.isEmpty(resp)) {
                    JSONObject respObj = new JSONObject(resp);
                    JSONArray array = respObj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        StoreEntity entity = new StoreEntity(obj.getInt("id"),obj.getString("start_name"),obj.getString("merchants"));
                        lists.add(entity);
                    }
                }

            }

            @Override
            public void onFailure(String error) {

            }
        });

    }

    private void initView() {
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("添加设备");
        mDevicesLy = findViewById(R.id.devices_ly);
        mDevicesLy.setOnClickListener(this);
        mDevicesStore = findViewById(R.id.devices_store);
        mDevicesStore.setOnClickListener(this);
        mDevicesName = findViewById(R.id.devices_name);
        mStoreName = findViewById(R.id.store_name);
        mButton = findViewById(R.id.sure);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sure:
                bindingDevices();
                break;
            case R.id.devices_ly:
                Intent intent = new Intent(this, DevicesListActivity.class);
                // onActivityResult matches request code 101 to read back the serial number and
                // device id.
                startActivityForResult(intent,101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.devices_store:
                // The picker shows whatever lists holds at the moment of the tap, so it can be
                // empty if the store request has not finished. The chosen id is kept for the bind
                // request and its name is displayed.
                new PickerViewUtil(this,new PickerViewUtil.StoreSelect(){
                    @Override
                    public void setStore(int storeId, String name,String merchants) {
                        mStoreId = storeId;
                        mStoreName.setText(name);
                    }
                }).showStorePickerView(lists);
                break;
        }
    }

    private void bindingDevices() {

        Map<String, Object> map = new HashMap<>();

        map.put("device_clazz_id",mDevicesId);
        map.put("sn",mSn);
        map.put("store_id",mStoreId);


        OkHttpUtils.onCookiePOST("https://api.example/aiba_client_app/device/relationDevice", map, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String resp = response.body().string();
                if(!TextUtils.isEmpty(resp)){
                    JSONObject respObj = new JSONObject(resp);
                    // The screen closes only when msg equals "成功". Any other message, or a failed
                    // request, leaves it open with no feedback.
                    if(respObj.getString("msg").equals("成功")){
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is matched, so the extras are read whatever result code the list
        // screen set. devicesId falls back to 0 when absent.
        if(requestCode == 101){
            mSn = data.getStringExtra("sn");
            mDevicesId = data.getIntExtra("devicesId",0);
            mDevicesName.setText("已选择");
        }
    }
}
