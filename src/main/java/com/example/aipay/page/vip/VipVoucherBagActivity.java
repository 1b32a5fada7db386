/*
 * Lists a member's coupons from a JSON string passed in the intent extra "coupons". A no-data view
 * shows while the list is empty. onCreate calls initView before getIntentData, so mListView exists
 * when the parsed rows are bound to the adapter.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.aipay.R;
import com.example.aipay.adapter.VipCouponAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipVoucherBagActivity extends Activity {

    private CustomActionBar mActionBar;
    private ListView mListView;
    private LinearLayout noData;
    private List<Map<String, Object>> mList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(VipVoucherBagActivity.this,R.color.three_tab_background);
        setContentView(R.layout.activity_vip_voucher_bag);
        initView();
        getIntentData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        String coupons = intent.getStringExtra("coupons");
        try {
            // Expects {"data":{"cards_list":[...]}}. Any missing key or text that is not JSON
            // throws JSONException, which stops parsing before an adapter is set.
            JSONObject jsonObject = new JSONObject(coupons);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray cards_list = data.getJSONArray("cards_list");
            for (int i = 0; i < cards_list.length(); i++) {
                JSONObject card = cards_list.getJSONObject(i);
                Map<String,Object> map = new HashMap<>();
                map.put("name",card.getString("title"));
                map.put("time",card.getString("time"));
                // Server fields are renamed for the adapter: title to name, leastCost to
                // least_cost and reduceCost to reduce_cost.
                map.put("least_cost",card.getString("leastCost"));
                map.put("reduce_cost",card.getString("reduceCost"));
                // Only the exact value "全场通用" is kept. Any other store scope is shown as "指定门店".
                if (card.getString("storeCoupons").equals("全场通用")) {
                    map.put("storeCoupons", "全场通用");
                }else {
                    map.put("storeCoupons", "指定门店");
                }
                mList.add(map);
            }
            VipCouponAdapter adapter = new VipCouponAdapter(mList,VipVoucherBagActivity.this);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("卡券包");
        mListView = (ListView) findViewById(R.id.lv);
        noData = (LinearLayout) findViewById(R.id.no_data);
        // The no_data layout shows in place of the list whenever it has no rows, for example when
        // cards_list is empty.
        mListView.setEmptyView(noData);
    }
}
