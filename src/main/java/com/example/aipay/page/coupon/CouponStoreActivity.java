/*
 * Loads the merchant's stores from the server, shows them as a checkable list, and returns the ids
 * of the checked rows. onCreate starts the request before the views exist. This works because the
 * reply reaches the adapter only through the handler, whose messages run on the main thread after
 * onCreate has returned and set mAdapter. The list field is shared: the adapter renders it, the
 * handler refills it, taps set a row's flag, and save reads the flags.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.adapter.CouponStoreAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomProgressDialog;
import com.example.aipay.entity.StoreCheckEntity;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponStoreActivity extends Activity {

    /**
     * Handed to the adapter, then cleared and refilled in place by the handler before
     * notifyDataSetChanged is called.
     */
    private List<StoreCheckEntity> list = new ArrayList<>();
    /**
     * Ids of checked rows, collected only when save is pressed.
     */
    private List<Integer> storeId = new ArrayList<>();

    private CustomActionBar mActionBar;
    private ListView mListView;
    private CouponStoreAdapter mAdapter;
    private CustomProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_store);
        initData();
        initView();
    }


    private void initData() {
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        // 0 when no merchant id was stored. The request is still sent, with 0 in the path.
        int merId = user.getInt("merId", 0);
            mDialog = new CustomProgressDialog(this, "加载中...");
            mDialog.show();
            OkHttpUtils.onAsyncGET("https://api.example/aiba_client_app/stores/storesList/" + merId, new NetCallBack() {
                @Override
                public void onSucceed(Response response) throws Exception {
                    //获取结果
                    String result = response.body().string();
                    // An empty body sends no message, so the loading dialog stays up until
                    // onDestroy dismisses it.
                    if (!TextUtils.isEmpty(result)){
                        Thread.sleep(2000);
                        // The rows are read on the network callback thread and put in the
                        // adapter's list by the handler on the main thread.
                        List<StoreCheckEntity> stores = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataItem = data.getJSONObject(i);
                            StoreCheckEntity storeEntity = new StoreCheckEntity();
                            storeEntity.setId(dataItem.getInt("id"));
                            // The store name comes from the "start_name" key, and every row starts
                            // unchecked.
                            storeEntity.setStoreName(dataItem.getString("start_name"));
                            storeEntity.setChecked(false);
                            stores.add(storeEntity);
                        }
                        Message message = new Message();
                        message.what = 101;
                        message.obj = stores;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    System.out.println("无数据");
                    handler.sendEmptyMessage(102);
                }
            });
    }

    /**
     * This field is initialised while the activity is built on the main thread, so the handler
     * runs there. Message 101 carries the reloaded rows, 102 a failed load.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                list.clear();
                list.addAll((List<StoreCheckEntity>) msg.obj);
                mAdapter.notifyDataSetChanged();
                mDialog.dismiss();
            } else if (msg.what == 102) {
                mDialog.dismiss();
                Toast.makeText(CouponStoreActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing here
            // because it is not overridden.
            return false;
        }
    });

    private void initView() {
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("选择门店", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids come out in list order and unchecked rows are left out. With no row checked,
                // an empty list is returned.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked()){
                        storeId.add(list.get(i).getId());
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("storeId", (Serializable) storeId);
                // Result code 102, with the ids as a serialized ArrayList under "storeId".
                setResult(102,intent);
                finish();
            }
        });
        mListView = findViewById(R.id.lv);
        mAdapter = new CouponStoreAdapter(this, list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only ever sets the flag, so tapping a checked row again leaves it checked.
                list.get(position).setChecked(true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handles a dialog still open when the activity closes, such as after an empty reply.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
