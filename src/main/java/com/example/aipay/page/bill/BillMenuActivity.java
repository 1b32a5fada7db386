/*
 * Filter screen with four radio groups, for date, bill type, bill state and store, all handled by
 * one onCheckedChanged that tells them apart by group id. The date, type and state buttons are
 * restored from ids saved in "bill_menu_state". The store buttons are built at run time from a
 * store list fetched over the network, and the saved store is checked again as they are added.
 * Each change is written to that same file, and going back returns the picked values in the result
 * intent with code 1.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.RadioGroupEx;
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

public class BillMenuActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroupEx mDateMenu;
    private RadioGroupEx mBillTypeMenu;
    private RadioGroupEx mStateMenu;
    private RadioGroupEx mStoreMenu;

    /**
     * Set only by onCheckedChanged, so each stays null until the user changes its group.
     */
    private String mDate;
    private String mType;
    private String mState;
    /**
     * Position of the picked store button, which is also its view id.
     */
    private int mStoreIndex;
    /**
     * Tag of the picked store button, which holds the store's id for fetched stores.
     */
    private Object mStoreId;

    private SharedPreferences billMenuStatePrefs;

    /**
     * Fetched stores, one map with id and start_name each, filled by the network callback and read
     * by handler.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    /**
     * The saved store_index, where -1 stands for the store_all button.
     */
    private int savedStoreIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);

        setContentView(R.layout.activity_bill_menu);

        initView();
    }

    private void initStoreList() {
        // Parses each store into list and then posts message 101, so the buttons are built through
        // handler; an empty body or a failure posts nothing, and no store buttons are added.
        OkHttpUtils.onAsyncGET("https://merchant-api.example/aiba_client_app/stores/storesList/" + 72, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String json = response.body().string();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject temp = data.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", temp.getInt("id"));
                        map.put("start_name", temp.getString("start_name"));
                        list.add(map);
                    }
                    //发消息
                    Message message = Message.obtain();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 101:
                    // -1 both when nothing is saved and when the all-stores option was saved last.
                    savedStoreIndex = billMenuStatePrefs.getInt("store_index", -1);
                    if (savedStoreIndex == -1) {
                        RadioButton storeAllRb = (RadioButton) findViewById(R.id.store_all);
                        storeAllRb.setChecked(true);
                    }

                    for (int i = 0; i < list.size(); i++) {
                        // Each store gets a newly inflated button, with its own layout parameters
                        // and margins set before it is added.
                        View view = getLayoutInflater().inflate(R.layout.custom_radio_button, null);
                        RadioButton storeRb = (RadioButton) view.findViewById(R.id.custom_button);
                        RadioGroup.LayoutParams storeRp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        storeRp.setMargins(8, 20, 8, 20);
                        Map<String, Object> map = list.get(i);

                        // The view id is the store's position in list, which is what store_index
                        // saves, and the store id goes into the tag. Example: the third store gets
                        // id 2, and if store_index is 2 on the next visit, i == 2 checks it.
                        storeRb.setId(i);
                        storeRb.setTag(map.get("id"));
                        storeRb.setText(map.get("start_name").toString());
                        storeRb.setPadding(90, 30, 90, 30);

                        mStoreMenu.addView(storeRb, storeRp);

                        if (i == savedStoreIndex) {
                            // If the store group's listener is attached by now, checking fires
                            // onCheckedChanged, which sets mStoreId to the restored store.
                            storeRb.setChecked(true);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    private void initView() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        actionBar.setStyle("筛选");
        actionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                Intent intent = new Intent();
                intent.putExtra("date", mDate);
                intent.putExtra("type", mType);
                intent.putExtra("state", mState);
                // The store tag is sent as a string, or null when no store change has fired.
                intent.putExtra("store", mStoreId == null ? null : mStoreId.toString());
                setResult(1, intent);
                finish();
                overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
            }
        });

        //获取选中的id状态
        billMenuStatePrefs = getSharedPreferences("bill_menu_state", MODE_PRIVATE);
        // Each saved id falls back to its group's "all" button, also when it no longer names a
        // button in this layout (saved by an older build).
        int dateId = billMenuStatePrefs.getInt("date_id", R.id.date_all);
        int typeId = billMenuStatePrefs.getInt("type_id", R.id.bill_all);
        int stateId = billMenuStatePrefs.getInt("state_id", R.id.state_all);
        if (!(findViewById(dateId) instanceof RadioButton)) dateId = R.id.date_all;
        if (!(findViewById(typeId) instanceof RadioButton)) typeId = R.id.bill_all;
        if (!(findViewById(stateId) instanceof RadioButton)) stateId = R.id.state_all;

        // Only starts the request; the store buttons are added later, when handler gets its
        // message.
        initStoreList();

        //选中radioGroup
        RadioButton dateBtn = findViewById(dateId);
        // These buttons are checked before the listeners below are attached, so restoring them
        // saves nothing and leaves mDate, mType and mState null until the user picks.
        dateBtn.setChecked(true);
        RadioButton typeBtn = findViewById(typeId);
        typeBtn.setChecked(true);
        RadioButton stateBtn = findViewById(stateId);
        stateBtn.setChecked(true);

        //日期
        mDateMenu = (RadioGroupEx) findViewById(R.id.date_menu);
        mDateMenu.setOnCheckedChangeListener(this);

        //账单类型
        mBillTypeMenu = (RadioGroupEx) findViewById(R.id.bill_type_menu);
        mBillTypeMenu.setOnCheckedChangeListener(this);

        //账单状态
        mStateMenu = (RadioGroupEx) findViewById(R.id.state_menu);
        mStateMenu.setOnCheckedChangeListener(this);

        //门店
        mStoreMenu = (RadioGroupEx) findViewById(R.id.store_menus);
        mStoreMenu.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // A new editor for each change, and each branch applies only its own group's keys.
        SharedPreferences.Editor editor = getSharedPreferences("bill_menu_state", MODE_PRIVATE).edit();

        // i is the id of the newly checked button, looked up within its group.
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);

        //保存状态
        switch (radioGroup.getId()) {
            case R.id.date_menu:
                // Date and type save the button's text and state saves its tag; each also saves
                // the button id so initView can check it again.
                mDate = radioButton.getText().toString();
                editor.putInt("date_id", radioButton.getId());
                editor.putString("date", mDate);
                editor.apply();
                break;
            case R.id.bill_type_menu:
                mType = radioButton.getText().toString();
                editor.putInt("type_id", radioButton.getId());
                editor.putString("type", mType);
                editor.apply();
                break;
            case R.id.state_menu:
                mState = (String) radioButton.getTag();
                editor.putInt("state_id", radioButton.getId());
                editor.putString("state", mState);
                editor.apply();
                break;
            case R.id.store_menus:
                mStoreIndex = radioButton.getId();
                mStoreId = radioButton.getTag();
                // A tag equal to "全部" saves store_tag "0" and store_index -1, which handler reads
                // as the store_all button; any other tag is saved as text along with the button's
                // position.
                if (mStoreId.equals("全部")) {
                    editor.putString("store_tag", "0");
                    editor.putInt("store_index", -1);
                    editor.apply();
                } else {
                    editor.putString("store_tag", radioButton.getTag().toString());
                    editor.putInt("store_index", mStoreIndex);
                    editor.apply();
                }
                break;
        }
    }
}
