/*
 * Shows the merchant's stores as a two-column grid of QR code cards. On create it reads merId from
 * the "user" preferences, requests the store list, and binds an adapter to the still empty list.
 * The network callback fills that shared list and posts message 101, and the handler then switches
 * to the grid layout and refreshes the adapter. Tapping a card opens the detail page with that
 * store's QR image URL and store number.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.example.aipay.R;
import com.example.aipay.adapter.StoreQRCodeAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//二维码管理页面
public class StoreCodeActivity extends Activity {

    private RecyclerView mRecyclerView;

    /**
     * This list is shared by the adapter and the network callback. Rows are only appended, one per
     * store in the response.
     */
    private List<Map<String,Object>> list = new ArrayList<>();

    /**
     * Overwritten for each store in the loop, so afterwards it holds only the last store's URL.
     * Each row keeps its own copy under qr_code_url.
     */
    private String mQr_code;

    private StoreQRCodeAdapter mCodeAdapter;

    private int merId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置状态栏的颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_store_code);
        SpUtil.setActivity(this,"user");
        merId = SpUtil.getInt("merId",0);
        initView();
        initNetData();
    }

    private void initNetData() {
        OkHttpUtils.onAsyncGET("https://store-api.example/aiba_client_app/stores/storesList/" + merId, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // An empty body adds no rows and posts no message, so the list stays empty.
                String data = response.body().string();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray res = jsonObject.getJSONArray("data");
                    for (int i = 0; i < res.length(); i++) {
                        JSONObject obj = res.getJSONObject(i);
                        Map<String,Object> map = new HashMap<>();
                        map.put("id",obj.getString("id"));
                        // setImageUrl returns a Bitmap, so each row downloads its logo and QR
                        // image before the next row is parsed. The grid shows only after all
                        // downloads finish.
                        map.put("start_logo", OkHttpUtils.setImageUrl("https://store-api.example/aiba_client_app/" + obj.getString("head_img")));
                        mQr_code = "https://store-api.example/aiba_client_app/" + obj.getString("postalCode");
                        map.put("start_name",obj.getString("start_name"));
                        // The address is the four parts joined with no separator, in the order
                        // province, city, detailed, addressParts.
                        map.put("detail_address",obj.getString("province")+obj.getString("city")
                                +obj.getString("detailed")+obj.getString("addressParts"));
                        map.put("qr_code", OkHttpUtils.setImageUrl(mQr_code));
                        map.put("qr_code_url",mQr_code);
                        map.put("store_number",obj.getString("storeNumber"));
                        list.add(map);
                    }
                    // Posted once, after every row has been added.
                    MessageUtil.sendMessage(101,handler);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
        // Built right after the request starts, so the adapter holds the list before any rows
        // exist.
        mCodeAdapter = new StoreQRCodeAdapter(this,list);
        mCodeAdapter.setOnItemClickListener(new StoreQRCodeAdapter.OnItemClickListener() {
            @Override
            public void itemClickListener(View view, int position) {
                Map<String,Object> map = list.get(position);
                Intent intent = new Intent(StoreCodeActivity.this,StoreCodeDetailActivity.class);
                // These keys match what StoreCodeDetailActivity reads from its Intent.
                intent.putExtra("qr_code",(String) map.get("qr_code_url"));
                intent.putExtra("store_number",(String) map.get("store_number"));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
        // This layout manager is replaced by the two-column grid when message 101 arrives.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mCodeAdapter);
    }

    private void initView() {
        CustomActionBar mBar = findViewById(R.id.custom_action_bar);
        mBar.setStyle("二维码管理");
        mRecyclerView = findViewById(R.id.code_rv);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // Setting the adapter again with the new layout manager makes the RecyclerView
                    // lay out every row anew in two columns.
                    mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    mRecyclerView.setAdapter(mCodeAdapter);
                    mCodeAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
}
