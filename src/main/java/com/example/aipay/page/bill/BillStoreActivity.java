/*
 * Lists the merchant's stores so the user can pick one as a bill filter, and returns the choice to
 * the caller. The store list is fetched asynchronously for the merchant id in the "user"
 * preferences, a checked "全部" entry is placed first, and message 101 tells the main-thread handler
 * to refresh the adapter. Tapping a row leaves only that row checked and saves its index and id to
 * the "bill_menu" preferences. Both the "完成" button and back return result code 1001 with the
 * selected store.
 */
package com.example.aipay.page.bill;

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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.aipay.R;
import com.example.aipay.adapter.BillMenuStoreAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.entity.BillMenuStore;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单筛选门店
 */
public class BillStoreActivity extends Activity {

    /**
     * Filled by the network callback and also read by the adapter and the click listener; index 0
     * is the "全部" entry once data has arrived.
     */
    private List<BillMenuStore> list = new ArrayList<>();

    private BillMenuStoreAdapter mAdapter;

    private ListView mStoreList;

    private LinearLayout noData;

    /**
     * Stays null until a row is tapped, so a result sent before any tap carries a null "store"
     * extra.
     */
    private BillMenuStore store;

    private SharedPreferences billMenu;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101: {
                    // mAdapter is always set by now, because onCreate assigns it on the main
                    // thread before this queued message can be handled.
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_bill_store);

        initView();
        initNetWork();
        billMenu = getSharedPreferences("bill_menu", Activity.MODE_PRIVATE);
        mAdapter = new BillMenuStoreAdapter(getApplicationContext(), list, billMenu);
        mStoreList.setAdapter(mAdapter);
    }

    private void initNetWork() {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Activity.MODE_PRIVATE);
        int merId = sharedPreferences.getInt("merId", 0);
        String url = "https://pay-server.example/aiba_client_app/stores/storesList/" + merId;
        OkHttpUtils.onAsyncGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                final String msg = response.body().string();
                // An empty body adds nothing and sends no message, so the list stays empty and the
                // noData empty view is shown; onFailure leaves it the same way.
                if (!TextUtils.isEmpty(msg)) {
                    JSONObject responseObj = new JSONObject(msg);
                    JSONArray dataJSON = responseObj.getJSONArray("data");
                    // The "全部" entry uses id 0 and starts checked; with two stores in "data" the
                    // list ends up with three entries, the stores at positions 1 and 2.
                    list.add(new BillMenuStore(0, "全部", true));
                    for (int i=0; i<dataJSON.length(); i++) {
                        JSONObject dataObj = dataJSON.getJSONObject(i);
                        BillMenuStore billMenuStore = new BillMenuStore(dataObj.getInt("id"), dataObj.getString("start_name"), false);
                        list.add(billMenuStore);
                    }
                    Message message = Message.obtain();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    private void initView() {
        CustomActionBar bar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        bar.setStyle("选择门店", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The same result code and extra are sent whether the user taps "完成" or goes back.
                intent.putExtra("store", store);
                setResult(1001, intent);
                finish();
            }
        });
        bar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                Intent intent = new Intent();
                intent.putExtra("store", store);
                setResult(1001, intent);
                finish();
            }
        });
        mStoreList = (ListView) findViewById(R.id.store_list);
        noData = (LinearLayout) findViewById(R.id.no_data);
        mStoreList.setEmptyView(noData);
        mStoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private int currentNum = -1;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every entry first and then checking the tapped one keeps exactly one
                // row checked.
                for (BillMenuStore entry : list) {
                    entry.setChecked(false);
                }
                store = list.get(position);
                billMenu = getSharedPreferences("bill_menu", Activity.MODE_PRIVATE);
                SharedPreferences.Editor user_bill = billMenu.edit();
                // Both the position and the store id are saved; tapping "全部" stores index 0 and id
                // 0.
                user_bill.putInt("store_index",position);
                user_bill.putInt("store_id", store.getId());
                user_bill.apply();
                list.get(position).setChecked(true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
