/*
 * Lists the merchant's stores and lets the user filter them by city or by enabled state. onCreate
 * reads merId from the "user" preferences, then initView wires the pull-to-refresh, the add button
 * and both dropdowns, seeds their entries, starts requestNetWorkData and builds the adapter.
 * Network and worker-thread callbacks parse JSON or database rows into maps keyed store_id,
 * store_logo, store_name, store_address and store_state and post them to handler. The handler
 * changes list, the adapter and the layout manager on the main thread. City entries are rebuilt
 * from mCity, the city names gathered from loaded stores.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.aipay.R;
import com.example.aipay.adapter.StoreAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.database.DBOpenHelper;
import com.example.aipay.database.DataBaseService;
import com.example.aipay.database.DataBaseUtils;
import com.example.aipay.database.store.Store;
import com.example.aipay.page.store.StoreDetail;
import com.example.aipay.utlis.Common;
import com.example.aipay.utlis.DropBean;
import com.example.aipay.utlis.DropdownButton;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店管理页面
 */

public class StoreManageActivity extends Activity {
    private ImageButton mStoreAdd;          //门店添加
    private StoreAdapter mStoreAdapter;     //门店适配器
    private RecyclerView mStoreRv;          //门店集合
    /**
     * Rows shown by the adapter; full loads refill this same instance, while filter loads and
     * message 104 replace it with a new list and a new adapter.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    private String mCity_name, mState_name;               //城市，状态名
    private DropdownButton dropdownButton1, dropdownButton2;  //筛选条件
    /**
     * Index 0 of city is the "全部" entry added first in initSomeData; the trim in
     * requestNetWorkData keeps it and removes everything after it.
     */
    private List<DropBean> city = new ArrayList<>();
    private List<DropBean> state = new ArrayList<>();
    /**
     * Every load appends to mCity and nothing clears it, so it holds the city of each store from
     * all loads so far, repeats included.
     */
    private List<String> mCity = new ArrayList<>(); //所有城市名字

    private String[] mArray;        //城市名数组
    private String[] mStrings;      //去重后的城市名

    /**
     * Codes the handler switches on: 101 full load ready, 102 nothing to show, 103 filtered load
     * ready; 104 is sent by getDataBaseData.
     */
    private static final int NETSUCCESS = 101;
    private static final int NETERROR = 102;
    private static final int NETSUCCESS_PARAM = 103;
    /**
     * The Handler is built as the field is initialised on the main thread, so it takes that
     * thread's looper and its callback runs there even when messages come from network or worker
     * threads.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NETSUCCESS:
                    // A successful load shows the stores as a two-column grid. Its rows replace
                    // list's here, so the adapter built in setAdapter keeps seeing the same list.
                    list.clear();
                    list.addAll((List<Map<String, Object>>) msg.obj);
                    mStoreRv.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    // Re-attaches the same adapter under a two-column vertical staggered grid.
                    setAdapterState(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    break;
                case NETERROR:
                    list.clear();
                    // With no data the list is emptied and put back to one column before it is
                    // hidden behind the no-data view.
                    setAdapterState(new LinearLayoutManager(StoreManageActivity.this));
                    mStoreRv.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    break;
                case NETSUCCESS_PARAM:
                    // A filtered result comes in a new list, so a new adapter shows it.
                    list = (List<Map<String, Object>>) msg.obj;
                    // setAdapter installs a LinearLayoutManager, so a filtered result shows as a
                    // single column even after the grid was in use.
                    setAdapter();
                    break;
                // Rows from getDataBaseData carry the stored bitmap and an address built from four
                // parts.
                case 104:
                    list = (List<Map<String, Object>>) msg.obj;
                    setAdapter();
                    mStoreAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    private LinearLayout mNoData;
    private int merId;
    private DataBaseService mDataBaseService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.store_manage);
        SpUtil.setActivity(this,"user");
        // merId falls back to 0 when no value is stored; every store request path ends with it.
        merId = SpUtil.getInt("merId",0);

        initView();
    }


    private void initView() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.store_custom_action_bar);

        SmartRefreshLayout smartRefresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh clears the shown list and reloads it, then ends the refresh straight away
                // without waiting for data.
                list.clear();
                mStoreAdapter.notifyDataSetChanged();
                requestNetWorkData();
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        });

        // The add screen is started under request code 101; onActivityResult reloads the list only
        // when it answers with result code 1.
        actionBar.setStyle("门店", R.drawable.store_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreManageActivity.this, StoreAddActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        mStoreRv = (RecyclerView) findViewById(R.id.store_rv);
        mNoData = (LinearLayout) findViewById(R.id.no_data);

        dropdownButton1 = (DropdownButton) findViewById(R.id.time1);
        dropdownButton1.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int pos) {
                // pos indexes city, so the dropdown entries must stay in the same order as city.
                // "全部" loads the unfiltered list; any other name is sent as the city query value,
                // e.g. merId 5 and city X request the list for 5 with city=X.
                DropBean dropBean = city.get(pos);
                mCity_name = dropBean.getName();
                String Url;
                if (mCity_name.equals("全部")) {
                    Url = "https://pay-api.example/client_app/stores/storesList/" + merId;
                } else {
                    Url = "https://pay-api.example/client_app/stores/storesList/" + merId + "?city=" + mCity_name;
                }

                setParamNet(Url);
            }
        });

        dropdownButton2 = (DropdownButton) findViewById(R.id.time2);
        dropdownButton2.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int pos) {
                // "启用" maps to state=1 and "禁用" to state=0, while "全部" drops the filter. Each
                // request is built from the chosen dropdown alone, so picking a state discards a
                // chosen city and the reverse.
                DropBean dropBean = state.get(pos);
                mState_name = dropBean.getName();
                String Url = "";
                if (mState_name.equals("全部")) {
                 Url = "https://pay-api.example/client_app/stores/storesList/" + merId ;
                } else if (mState_name.equals("启用")){
                    Url = "https://pay-api.example/client_app/stores/storesList/" + merId + "?state=1" ;
                }else if (mState_name.equals("禁用")){
                    Url = "https://pay-api.example/client_app/stores/storesList/" + merId + "?state=0" ;
                }
                // Url stays empty only for a name other than the three entries added in
                // initSomeData.
                setParamNet(Url);

            }
        });

        // The entries must exist before setData hands the lists to the buttons; city names beyond
        // "全部" arrive later, when a load rebuilds city in place.
        initSomeData();
        dropdownButton1.setTit("城市");
        dropdownButton2.setTit("状态");
        dropdownButton1.setData(city);
        dropdownButton2.setData(state);
        // The load is asynchronous and the handler can run its messages only after onCreate
        // returns, so the adapter built on the next line already exists when NETSUCCESS or
        // NETERROR uses it.
        requestNetWorkData();
        setAdapter();
    }

    /**
     * Builds a new adapter over the object list holds now and attaches it with a one-column
     * layout. Item clicks read list at click time, so they follow whichever list the field holds
     * then; store_id must be an Integer for the int cast.
     */
    private void setAdapter() {
        //新建显示
        mStoreAdapter = new StoreAdapter(this, list);
        mStoreAdapter.setOnItemClickListener(new StoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent(StoreManageActivity.this, StoreDetail.class);
                intent.putExtra("store_id", (int)list.get(pos).get("store_id"));
                startActivity(intent);
            }
        });
        mStoreRv.setLayoutManager(new LinearLayoutManager(StoreManageActivity.this));
        mStoreRv.setAdapter(mStoreAdapter);
    }

    /**
     * Keeps the current adapter but swaps the layout manager; setting the adapter again makes the
     * RecyclerView lay out its rows under the new manager.
     */
    private void setAdapterState(RecyclerView.LayoutManager layoutManager) {
        mStoreRv.setLayoutManager(layoutManager);
        mStoreRv.setAdapter(mStoreAdapter);
        mStoreAdapter.notifyDataSetChanged();
    }


    /**
     * "全部" is added to city before anything else so it stays at index 0; state gets its three
     * fixed entries.
     */
    private void initSomeData() {

        city.add(new DropBean("全部"));
        initStoreData();
        state.add(new DropBean("全部"));
        state.add(new DropBean("启用"));
        state.add(new DropBean("禁用"));
    }

    /**
     * Loads a filtered store list, which replaces list with a new instance on the main thread. Each
     * item's address here is addressParts only.
     */
    private void setParamNet(String Url) {
        OkHttpUtils.onAsyncGET(Url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String result = response.body().string();
                // An empty body posts NETERROR and hides the list, while an empty "data" array
                // still posts an empty NETSUCCESS_PARAM result, so a filter with no matches shows
                // an empty list instead of the no-data view.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("data");
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mCity.add(jsonObject.getString("city"));
                        HashMap<String, Object> map = new HashMap<>();
                        // head_img is a path relative to the client_app base and is joined to it
                        // before the image is fetched.
                        Bitmap bitmap = OkHttpUtils.setImageUrl("https://pay-api.example/client_app/" + jsonObject.getString("head_img"));
                        map.put("store_id", jsonObject.getInt("id"));
                        map.put("store_logo", bitmap );
                        map.put("store_name", jsonObject.getString("start_name"));
                        String address = (jsonObject.getString("province") + jsonObject.getString("city") + jsonObject.getString("addressParts"));
                        map.put("store_address", jsonObject.getString("addressParts"));
                        map.put("store_state",jsonObject.getBoolean("state"));

                        rows.add(map);
                    }
                    Message message = new Message();
                    message.what = NETSUCCESS_PARAM;
                    message.obj = rows;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = NETERROR;
                    handler.sendMessage(message);
                }

            }

            // A failed filter request is ignored, so the earlier rows stay on screen.
            @Override
            public void onFailure(String e) {

            }
        });
    }

    /**
     * Creates the database service that getDataBaseData reads from and passes a readable database
     * and the table name "store" to DataBaseUtils.HaveData.
     */
    private void initStoreData() {
        mDataBaseService = new DataBaseService(this);
        DataBaseUtils.HaveData(new DBOpenHelper(this).getReadableDatabase(), "store");
    }

    /**
     * Reads every stored store on a new thread and posts the rows as message 104. store_state
     * reverses the stored flag: a stored 0 becomes true. Example: JSON state true is built into a
     * Store as 0 by requestNetWorkData, and comes back here as true.
     */
    private void getDataBaseData(){
        new Thread(){
            @Override public void run() {
                List<Store> stores = mDataBaseService.selectStoreAll();
                List<Map<String, Object>> rows = new ArrayList<>();
                    for (int i = 0; i < stores.size(); i++) {
                        Store store = stores.get(i);
                        mCity.add(store.getCity());
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("store_logo", store.getHeadImg());
                        map.put("store_id",store.getId());
                        map.put("store_name", store.getStoreName());
                        map.put("store_address", store.getProvince() + store.getCity() + store.getDetailed()+store.getDetailAddress());
                        map.put("store_state",store.getState() == 0 ? true : false);
                        rows.add(map);
                    }

                    Message message = new Message();
                    message.what = 104;
                    message.obj = rows;
                    handler.sendMessage(message);

                    // This rebuild appends city names to city without first trimming the earlier
                    // entries after "全部".
                    mArray = new String[mCity.size()];
                    mArray = mCity.toArray(mArray);
                    mStrings = Common.removeRepeat(mArray);
                    for (int i = 0; i < mStrings.length; i++) {
                        city.add(new DropBean(mStrings[i]));
                    }
            }
        }.start();
    }


    private void requestNetWorkData() {
        OkHttpUtils.onAsyncGET("https://pay-api.example/client_app/stores/storesList/" + merId, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String json = response.body().string();
                if (!TextUtils.isEmpty(json)) {
                    // The rows go to the handler, which puts them in list on the main thread.
                    List<Map<String, Object>> rows = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty "data" array posts NETERROR, so the no-data view replaces the list.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject storeJson = jsonArray.getJSONObject(i);
                            // mCity grows here on the callback thread for every store, on each
                            // refresh as well.
                            mCity.add(storeJson.getString("city"));

                            //列表数据
                            HashMap<String, Object> map = new HashMap<>();
                            Bitmap bitmap = OkHttpUtils.setImageUrl("https://pay-api.example/client_app/" + storeJson.getString("head_img"));
                            map.put("store_id", storeJson.getInt("id"));
                            map.put("store_logo",bitmap);
                            map.put("store_name", storeJson.getString("start_name"));
                            String address = (storeJson.getString("province") + storeJson.getString("city") + storeJson.getString("addressParts"));
                            map.put("store_address", address);
                            map.put("store_state",storeJson.getBoolean("state"));
                            //存储数据
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so Android ignores the quality value 40 for it.
                            bitmap.compress(Bitmap.CompressFormat.PNG,40,baos);

                            // The server's state is stored inverted: false becomes 1 and true
                            // becomes 0.
                            Store store = new Store(storeJson.getInt("id"), storeJson.getString("start_name"),
                                    "", bitmap,
                                    storeJson.getString("storePhone"),
                                    "",
                                    storeJson.getString("addressParts"), storeJson.getString("province"),
                                    storeJson.getString("city"), (storeJson.getString("detailed")),
                                    storeJson.getString("storeNumber"), "", "", storeJson.getBoolean("state") == false ? 1 : 0);


                            rows.add(map);
                        }

                        MessageUtil.sendMessage(NETSUCCESS, handler, rows);
                    } else {
                        MessageUtil.sendMessage(NETERROR, handler);
                    }
                }
                // City entries are rebuilt after every successful reply, keeping "全部" first.
                city.subList(1, city.size()).clear();
                // Example: after loads of two stores in city A and one in B, mCity holds A, A, B,
                // and city becomes "全部" followed by whatever removeRepeat returns for that array.
                mArray = new String[mCity.size()];
                mArray = mCity.toArray(mArray);
                mStrings = Common.removeRepeat(mArray);
                for (int i = 0; i < mStrings.length; i++) {
                    city.add(new DropBean(mStrings[i]));
                }
            }

            @Override
            public void onFailure(String e) {
                // A failed full load only prints to standard output, so the rows and views stay as
                // they were.
                System.out.println("无数据");
            }
        });
    }

    /**
     * Closes the page with the same open and close animations the other pages here use.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the add screen, requested under 101, triggers a full reload;
        // other results leave the list unchanged.
        if (requestCode == 101 && resultCode == 1) {
            requestNetWorkData();
        }
    }
}
