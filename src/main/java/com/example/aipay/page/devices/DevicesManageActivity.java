/*
 * Shows the devices bound to the account and lets the user unbind one or open DevicesAddActivity
 * to add another. initData clears the shared list, starts the query and attaches a fresh
 * DevicesAdapter with its unbind listener. The callback parses rows into a separate list and hands
 * them to the handler, which appends them and refreshes the adapter. Confirming an unbind in the
 * dialog shows a progress dialog and sends a delete request. The handler then reloads on success
 * or shows a failure toast, dismissing the progress dialog in both cases. Returning from the add
 * screen also triggers a reload.
 */
package com.example.aipay.page.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.example.aipay.R;
import com.example.aipay.adapter.DevicesAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.custom.WezToast;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.MessageUtil;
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

public class DevicesManageActivity extends Activity {

    private CustomActionBar mActionBar;
    private ListView mListView;
    private DevicesAdapter mAdapter;
    /**
     * Backing data of the adapter, only touched on the main thread. initData clears it and message
     * 101 fills it.
     */
    private List<Map<String ,Object>> list = new ArrayList<>();
    private CustomProgressDialog mUntyLoading;

    /**
     * Messages from the network callbacks: 101 means the list loaded, 102 means the unbind
     * succeeded, and 500 means the server reported failure or the request failed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 101:
                    // The rows join the list here, on the main thread where the adapter reads it.
                    list.addAll((List<Map<String,Object>>) message.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 102:
                    // initData clears the list and builds a new adapter, so the list stays empty
                    // until the reload's own 101 message arrives.
                    initData();
                    mAdapter.notifyDataSetChanged();
                    mUntyLoading.dismiss();
                    WezToast.show(DevicesManageActivity.this,"解绑成功!",R.mipmap.toast_success);
                    break;
                case 500:
                    // The confirm click creates mUntyLoading before the request starts, so it is
                    // set whenever the unbind callbacks post 102 or 500.
                    mUntyLoading.dismiss();
                    WezToast.show(DevicesManageActivity.this,"解绑失败，请稍后重试",R.mipmap.toast_abnoraml);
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
        setContentView(R.layout.activity_devices_manage);
        initView();
        initData();
    }

    private void initData() {
        // Clearing first keeps a reload from appending its rows on top of the previous ones.
        list.clear();
        OkHttpUtils.onCookieGET("https://api.example/aiba_client_app/device/queryDeviceList", new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {

                String resp = response.body().string();

                if (!TextUtils.isEmpty(resp)) {

                    JSONObject respObj = new JSONObject(resp);

                    JSONArray arr = respObj.getJSONArray("data");
                    // Rows are built in a separate list and passed in the message rather than
                    // added to list directly. That way the adapter never sees the list change
                    // outside the handler.
                    List<Map<String,Object>> rows = new ArrayList<>();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        Map<String,Object> map = new HashMap<>();
                        map.put("devicesId",item.getInt("id"));
                        map.put("devicesType",item.getString("device_name"));
                        map.put("devicesStore",item.getString("store_name"));
                        map.put("devicesDesc",item.getString("device_desc"));
                        rows.add(map);
                    }
                    // When the body is empty nothing is posted and the list stays cleared.
                    MessageUtil.sendMessage(101,handler,rows);
                }

            }

            @Override
            public void onFailure(String error) {

            }
        });

        // Each call creates a new adapter and registers the unbind listener again. The listener
        // forwards the tapped device id to the confirmation dialog.
        mAdapter = new DevicesAdapter(this,list);
        mListView.setAdapter(mAdapter);

        mAdapter.setUntyingListener(new DevicesAdapter.UntyingListener() {
            @Override
            public void devicesUntying(int id) {
                showSureDialog(id);
            }
        });
    }

    private void showSureDialog(int devicesId) {
        final AlertDialog alert = new AlertDialog(this);
        alert.builder();
        alert.setTitle("提示");
        alert.setMsg("您确定解绑此设备吗?");
        // The button set through setNegativeButton carries the confirm label and starts the
        // unbind. The other button has an empty handler.
        alert.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUntyLoading = new CustomProgressDialog(DevicesManageActivity.this, "解绑中...");
                mUntyLoading.show();
                OkHttpUtils.onAsyncDelete("https://api.example/aiba_client_app/device/unbundle/" + devicesId, new NetCallBack() {
                    @Override
                    public void onSucceed(Response response) throws Exception {

                        String resp = response.body().string();

                        JSONObject respObj = new JSONObject(resp);

                        // Posts 102 only when msg equals "成功". Any other message, or a failed
                        // request, posts 500.
                        if (respObj.getString("msg").equals("成功")) {
                            MessageUtil.sendMessage(102, handler);
                        } else {
                            MessageUtil.sendMessage(500, handler);
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        MessageUtil.sendMessage(500, handler);
                    }
                });
            }
        });

        alert.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        alert.show();
    }

    private void initView() {
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("设备管理", "添加", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DevicesManageActivity.this, DevicesAddActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        mListView = findViewById(R.id.devices_lists);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whenever the add screen returns, whether or not a device was bound.
        if(requestCode == 101){
            initData();
        }
    }
}
