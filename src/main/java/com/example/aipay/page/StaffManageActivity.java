/*
 * Shows a merchant's staff as a paged list with store and state filters, loading rows over HTTP
 * and opening StaffAddActivity to add staff or open a row. onCreate reads merId from preferences,
 * builds the views and dropdowns, then asks for the first page. Each staff request parses JSON
 * into row maps and posts them to handler with a code, and handler is where rows join list and the
 * views change. The url field holds the first page of the chosen filters. Pull-down refresh,
 * pull-up paging (with the offset swapped in) and the reload after StaffAddActivity returns result
 * 1 all reuse it, and current is set to 0 before any first-page URL is built.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.example.aipay.R;
import com.example.aipay.adapter.StaffAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.database.DBOpenHelper;
import com.example.aipay.database.DataBaseService;
import com.example.aipay.database.DataBaseUtils;
import com.example.aipay.utlis.DropBean;
import com.example.aipay.utlis.DropdownButton;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaffManageActivity extends Activity {
    private static final String TAG = "StaffManageActivity";

    private SmartRefreshLayout mSrl;
    private RecyclerView mStaffRv;
    private StaffAdapter mStaffAdapter;
    /**
     * Rows the adapter shows. StaffAdapter is built on this same list object, so it is only
     * changed in place, followed by notifyDataSetChanged, and is never reassigned.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    private DropdownButton dropdownButton1, dropdownButton2, dropdownButton3;
    private LinearLayout mNoData;

    //门店日期类型小项集合
    private List<DropBean> stores;
    private List<DropBean> types;
    private List<DropBean> states;
    /**
     * Id of the store picked in the store dropdown, read from stores at the picked index.
     */
    private Integer mStoreId;
    /**
     * Merchant id set in getSp; it goes into every URL, including the store list request.
     */
    private int merId;
    /**
     * Row offset of the page being requested, not a page index; every first-page URL is built
     * while it is 0.
     */
    private Integer current = 0;
    private Integer pageSize = 10;
    /**
     * Field initializers run before onCreate, so this first value carries merId 0; initStaffData
     * rebuilds it once getSp has set merId.
     */
    String url = "https://staff-service.example/aiba_client_app/merchants/selectPage/" + current
            + "/" + pageSize + "/" + merId;

    //创建数据库对象
    private DataBaseService mDataBaseService;
    /**
     * Rows read from the local staff table on the background thread in getDataBaseData.
     */
    private List<Map<String, Object>> mStaffs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(StaffManageActivity.this, R.color.three_tab_background);
        //去除默认title后设置布局
        setContentView(R.layout.staff_manage);
        //得到id
        getSp();
        // getSp has to run first because initView starts the store request and builds URLs from
        // merId. initView must run before initStaffData so the adapter and views exist when the
        // first page reaches handler.
        initView();
        initStaffData();
    }

    /**
     * 获取员工数据
     */
    private void initStaffData() {
        // getDataBaseData reads through this service, so it depends on this line having run.
        mDataBaseService = new DataBaseService(this);
        DataBaseUtils.HaveData(new DBOpenHelper(this).getReadableDatabase(), "staff");
        url = "https://staff-service.example/aiba_client_app/merchants/selectPage/" + current
                + "/" + pageSize + "/" + merId;
        //请求网络
        requestNetWorkData(url);
    }

    /**
     * Copies every row of the local staff table into new maps with the keys the network parsing
     * uses, taking id from the entry's "int" key. It posts them as code 101, so they are appended
     * to list by handler. The query runs on a new thread, and list is not touched there.
     */
    private void getDataBaseData() {
        new Thread() {
            @Override
            public void run() {
                mStaffs = mDataBaseService.selectStaffAll();
                List<Map<String, Object>> rows = new ArrayList<>();
                for (int i = 0; i < mStaffs.size(); i++) {
                    Map<String, Object> entity = mStaffs.get(i);
                    System.out.println("entity=" + entity);
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", entity.get("int"));
                    map.put("account", entity.get("account"));
                    map.put("phone", entity.get("phone"));
                    map.put("state", entity.get("state"));
                    map.put("userName", entity.get("userName"));
                    map.put("roleName", entity.get("roleName"));
                    map.put("storeName", entity.get("storeName"));
                    map.put("storeId", entity.get("storeId"));
                    rows.add(map);
                }
                //更新
                MessageUtil.sendMessage(101, handler, rows);
            }
        }.start();
    }

    /**
     * Fetches one page from the given URL. Rows are collected in a local list and posted only
     * after the whole array parses, so a missing key throws out of onSucceed before any message is
     * sent and list is left as it was. An empty body posts nothing. A data value that
     * OkHttpUtils.hasData rejects posts 100, which keeps the shown rows after a load-more past the
     * end.
     */
    private void requestNetWorkData(String url) {
        System.out.println("url=" + url);
        OkHttpUtils.onAsyncGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String responseStr = response.body().string();
                if (!TextUtils.isEmpty(responseStr)) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (OkHttpUtils.hasData(jsonObject.getString("data"))) {
                        System.out.println("有数据");
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        List<Map<String, Object>> rows = new ArrayList<>();
                        //解析员工数据
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            int id = obj.getInt("id");
                            String account = obj.getString("account");
                            String phone = obj.getString("phone");
                            boolean state = obj.getBoolean("state");
                            String userName = obj.getString("userName");
                            String roleName = obj.getString("roleName");
                            String storeName = obj.getString("storeName");
                            // The JSON key is storeid; the row map stores it as storeId, as the
                            // database copy does.
                            int storeId = obj.getInt("storeid");
                            map.put("id", id);
                            map.put("account", account);
                            map.put("phone", phone);
                            map.put("state", state);
                            map.put("userName", userName);
                            map.put("roleName", roleName);
                            map.put("storeName", storeName);
                            map.put("storeId",storeId);
                            rows.add(map);
                        }
                        //更新
                        MessageUtil.sendMessage(101, handler, rows);
                    } else {
                        System.out.println("无数据");
                        MessageUtil.sendMessage(100, handler);
                    }
                }
            }

            @Override
            public void onFailure(String string) {
            }
        });
    }

    //从sp中获取merId
    private void getSp() {
        SpUtil.setActivity(StaffManageActivity.this, "user");
        // 0 is the fallback handed to getInt when no merId is stored.
        merId = SpUtil.getInt("merId", 0);
    }

    //门店名称数据
    private void initStoreData() {
        //先获取门店名称数据
        String url = "https://staff-service.example/aiba_client_app/stores/storesList/" + merId;
        // Stores from the response are appended after the 全部 entry. Unlike the staff requests,
        // there is no hasData check and no handler message: getJSONArray throws if data is not an
        // array, and stores is changed directly inside this callback.
        OkHttpUtils.onAsyncGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String responseStr = response.body().string();
                if (!TextUtils.isEmpty(responseStr)) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    //将获取的门店数据加入门店下拉项
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        int id = obj.getInt("id");
                        // The store's display name comes from the start_name key.
                        String storeName = obj.getString("start_name");
                        stores.add(new DropBean(id, storeName));
                    }
                }
            }

            @Override
            public void onFailure(String string) {
            }
        });
    }

    /**
     * Created on the main thread during construction, so handleMessage runs there. The network and
     * database threads post a code here with the rows they read, and only this callback adds them to
     * list and touches the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 100://没有数据
                    // A page past the end keeps the rows already shown.
                    if (!list.isEmpty()) {
                        mStaffAdapter.notifyDataSetChanged();
                        break;
                    }
                    mStaffRv.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    break;
                // The adapter built in initView holds list and the row click listener. The rows
                // that came with the message join list here, on the main thread.
                case 101://有数据
                    if (message.obj != null) {
                        list.addAll((List<Map<String, Object>>) message.obj);
                    }
                    mStaffRv.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    //设置适配器
                    mStaffRv.setAdapter(mStaffAdapter);
                    mStaffAdapter.notifyDataSetChanged();
                    break;
                case 102://刷新适配器
                    mStaffAdapter.notifyDataSetChanged();
                    break;
                // Posted by setParamNet when a filter matches nothing. The RecyclerView stays
                // visible and empty, unlike 100, which switches to the no-data panel when list is
                // empty.
                case 103://无结果
                    list.clear();
                    mStaffRv.setAdapter(mStaffAdapter);
                    mStaffAdapter.notifyDataSetChanged();
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * 视图控件初始化操作
     */
    private void initView() {
        CustomActionBar customActionBar = (CustomActionBar) findViewById(R.id.store_custom_action_bar);
        // The icon opens StaffAddActivity with no extra under request code 101, the code the row
        // click also uses, so onActivityResult reloads after either one.
        customActionBar.setStyle("员工管理", R.drawable.staff_add_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StaffManageActivity.this, StaffAddActivity.class);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        //下拉框
        dropdownButton1 = findViewById(R.id.time1);
        dropdownButton3 = findViewById(R.id.time3);
        // initSomeData creates stores and states before setData hands them to the dropdowns below.
        initSomeData();
        dropdownButton1.setTit("门店");
        dropdownButton1.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int id) {
                // A filter starts again from the first row.
                current = 0;
                String newUrl;
                // Index 0 is the 全部 entry, so the URL then carries no storeId parameter.
                if (id == 0) {
                    newUrl = "https://staff-service.example/aiba_client_app/merchants/selectPage/" + current
                            + "/" + pageSize + "/" + merId;
                } else {
                    // Index 0 is the 全部 entry added in initSomeData. Store entries are appended
                    // after it when initStoreData's response arrives, so id indexes stores
                    // directly.
                    mStoreId = stores.get(id).getId();
                    newUrl = "https://staff-service.example/aiba_client_app/merchants/selectPage/" + current
                            + "/" + pageSize + "/" + merId + "?storeId=" + mStoreId;
                }
                setParamNet(newUrl);
            }
        });
        dropdownButton3.setTit("状态");
        dropdownButton1.setData(stores);
        dropdownButton3.setData(states);
        dropdownButton3.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int id) {
                current = 0;
                String name = states.get(id).getName();
                String newUrl="";
                // The URL is built from scratch, so choosing a state drops any storeId filter, and
                // a store choice drops a state filter the same way. Example with merId 5: 禁用 gives
                // .../selectPage/0/10/5?state=1. The three names come from initSomeData.
                if(name.equals("全部")){
                     newUrl = resetUrl(-1);
                }else if(name.equals("启用")){
                     newUrl = resetUrl(0);
                }else if(name.equals("禁用")){
                     newUrl = resetUrl(1);
                }
                setParamNet(newUrl);
            }
        });
        // 获取列表视图
        mNoData = (LinearLayout) findViewById(R.id.no_data);
        mStaffRv = (RecyclerView) findViewById(R.id.staff_rv);
        mSrl = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        // 设置下拉刷新
        mSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //清空旧数据
                list.clear();
                mStaffAdapter.notifyDataSetChanged();
                // The stored url already has offset 0, so resetting current here makes the next
                // load-more ask at 10. finishRefresh below runs as soon as the request is queued,
                // not when rows arrive.
                current = 0;
                //重新请求数据
                requestNetWorkData(url);
                //刷新完成
                refreshLayout.finishRefresh();
                //复位上拉加载状态
                refreshLayout.resetNoMoreData();
            }
        });
        //设置上拉加载更多
        mSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // current is a row offset, not a page number: with pageSize 10 it goes 0, 10, 20.
                // url keeps the first page of the chosen filters; the next page asks it at current.
                current = current + pageSize;
                //请求网络
                requestNetWorkData(url.replace("/selectPage/0/", "/selectPage/" + current + "/"));
                // The replace works because every value stored in url was built while current was
                // 0. With current 20 the path becomes /selectPage/20/10/ followed by merId.
                // Loading finishes at once, and a page with no data posts 100, which keeps the
                // rows already shown.
                refreshLayout.setEnableLoadMore(true);
                //完成加载
                refreshLayout.finishLoadMore();
            }
        });
        //设置适配器以及绑定数据
        mStaffAdapter = new StaffAdapter(this, list);
        // Rows are HashMaps holding Integer, String and Boolean values, so the cast to
        // Serializable holds for the staff_data extra.
        mStaffAdapter.setOnItemClickListener(new StaffAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Map<String, Object> map = list.get(position);
                Intent intent = new Intent(StaffManageActivity.this, StaffAddActivity.class);
                intent.putExtra("staff_data", (Serializable) map);
                startActivityForResult(intent, 101);
            }
        });
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mStaffRv.setLayoutManager(linearLayoutManager);
    }

    private void setParamNet(String newUrl) {
        // Cleared before the request, so the filtered result replaces the list instead of being
        // appended to it. url keeps the filtered first page for pull-down and pull-up.
        url = newUrl;
        list.clear();
        mStaffAdapter.notifyDataSetChanged();
        // Parses like requestNetWorkData. When nothing matches it posts 103 instead of 100,
        // leaving the cleared list in the visible RecyclerView rather than showing the no-data
        // panel.
        OkHttpUtils.onAsyncGET(newUrl, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String responseStr = response.body().string();
                if (!TextUtils.isEmpty(responseStr)) {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (OkHttpUtils.hasData(jsonObject.getString("data"))) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        List<Map<String, Object>> rows = new ArrayList<>();
                        //解析筛选后的员工数据
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            int id = obj.getInt("id");
                            String phone = obj.getString("phone");
                            boolean state = obj.getBoolean("state");
                            String userName = obj.getString("userName");
                            String roleName = obj.getString("roleName");
                            String storeName = obj.getString("storeName");
                            map.put("id", id);
                            map.put("account", obj.getString("account"));
                            map.put("storeId", obj.getInt("storeid"));
                            map.put("phone", phone);
                            map.put("state", state);
                            map.put("userName", userName);
                            map.put("roleName", roleName);
                            map.put("storeName", storeName);
                            rows.add(map);
                        }
                        //更新
                        MessageUtil.sendMessage(101, handler, rows);
                    } else {
                        MessageUtil.sendMessage(103, handler);
                    }
                }
            }

            @Override
            public void onFailure(String string) {

            }
        });
    }

    /**
     * stores starts with 全部 under id 0, and the remaining stores arrive later from initStoreData.
     * states holds the three names the state listener compares against.
     */
    private void initSomeData() {
        stores = new ArrayList<>();
        types = new ArrayList<>();
        states = new ArrayList<>();
        stores.add(new DropBean(0, "全部"));

        initStoreData();
        states.add(new DropBean("全部"));
        states.add(new DropBean("启用"));
        states.add(new DropBean("禁用"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Any other result code leaves the list as it is.
                switch (resultCode) {
                    // Result code 1 from StaffAddActivity reloads the first page of the chosen filters.
                    case 1:
                        //刷新数据
                        list.clear();
                        mStaffAdapter.notifyDataSetChanged();
                        current = 0;
                        requestNetWorkData(url);
                        break;
                }
                break;
        }
    }

    /**
     * Builds the first-page URL at the current offset. -1 means no state filter, and any other
     * value is sent as the state parameter: the state listener passes 0 for 启用 and 1 for 禁用. With
     * current 0, pageSize 10 and merId 5, resetUrl(0) gives .../selectPage/0/10/5?state=0.
     */
    public String resetUrl(int state) {
        String newUrl = "";
        if (state == -1) {
            //全部
            newUrl =   "https://staff-service.example/aiba_client_app/merchants/selectPage/" + current
                    + "/" + pageSize + "/" + merId;
        } else {
            //其他
            newUrl =  "https://staff-service.example/aiba_client_app/merchants/selectPage/" + current
                    + "/" + pageSize + "/" + merId + "?state=" + state;
        }
        return newUrl;
    }

    public void back(View view) {
        this.finish();
    }

    /**
     * Returns the first map in nextList that lastList does not contain by equals, so HashMap rows
     * compare by all their entries. It returns null when every map is found or nextList is empty.
     * Example: lastList [{id=1}] and nextList [{id=1}, {id=2}] return {id=2}.
     */
    public static Map<String, Object> listCompare(List<Map<String, Object>> lastList,
                                                  List<Map<String, Object>> nextList) {
        for (Map<String, Object> map : nextList) {
            if (!lastList.contains(map)) {
                return map;
            }
        }
        return null;
    }
}
