/*
 * Shows a merchant's members as a paged, pull-to-refresh list, with two dropdown filters and a
 * button that opens card creation. Paging is offset-based: current holds the offset of the newest
 * page asked for, size holds the page length, and both are written into url before each request.
 * netWorkData fetches a page and posts it to handler, which appends it to list only while its
 * offset still equals list's length, so a refresh that empties list drops pages that arrive late.
 * onActivityCreated relies on the views that initView looked up in onCreateView.
 */
package com.example.aipay.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.adapter.VipManageAdapter;
import com.example.aipay.page.vip.VipOpenCardActivity;
import com.example.aipay.utlis.DropBean;
import com.example.aipay.utlis.DropdownButton;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.example.aipay.utlis.SpUtil;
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

public class VipManageList extends Fragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private LinearLayout openCardLy;

    private DropdownButton dropdownButton1, dropdownButton2;

    private VipManageAdapter mVipManageAdapter;
    /**
     * Rows shown by the adapter, which is built over this same instance, so list is only cleared
     * and appended in place and never reassigned.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    private List<DropBean> stores, state;

    /**
     * Read from the "user" preferences in onActivityCreated, and 0 when nothing is saved there.
     */
    private int merId;

    /**
     * An offset, not a page number: with size 10 it steps 0, 10, 20.
     */
    private int current = 0;
    private int size = 10;
    /**
     * Built once when the field is set, so it starts as .../queryPage/0/10; later changes to
     * current or size only count where url is rebuilt, in the refresh and load-more listeners.
     */
    private String url = "https://merchant-api.example/aiba_client_app/MerchantsMemberController/queryPage/"
            + current + "/" + size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vip_manage_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.vip_rv);
        dropdownButton1 = view.findViewById(R.id.time1);
        dropdownButton2 = view.findViewById(R.id.time2);

        mRefreshLayout = view.findViewById(R.id.smart_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 从第一页重新加载
                list.clear();
                // Notifying right after clear keeps the adapter from holding positions for rows
                // that are gone while the first page loads again.
                mVipManageAdapter.notifyDataSetChanged();
                // Back to offset 0, so the rebuilt url ends in /0/10 again.
                current = 0;
                size = 10;
                url = "https://merchant-api.example/aiba_client_app/MerchantsMemberController/queryPage/"
                        + current + "/" + size;
                netWorkData(url);
                // Called as soon as the request is sent; the rows arrive later through handler.
                refreshLayout.finishRefresh();
                // Lets load-more work again after an earlier no-more-data state.
                refreshLayout.resetNoMoreData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moves forward one page: from offset 10 with size 10, the next url ends in
                // /20/10.
                current = current + size;
                url = "https://merchant-api.example/aiba_client_app/MerchantsMemberController/queryPage/"
                        + current + "/" + size;
                // 添加下一页数据
                netWorkData(url);

                refreshLayout.setEnableLoadMore(true);
                // Called without waiting for the response; the page is appended when handler gets
                // message 101.
                refreshLayout.finishLoadMore();
            }
        });

        openCardLy = view.findViewById(R.id.open_card_ly);
        openCardLy.setOnClickListener(this);
    }


    /**
     * dropdownButton1 and dropdownButton2 must be assigned before this runs. stores starts with one
     * entry with id 0, and initNetData appends the real stores after it.
     */
    private void initSomeData() {
        stores = new ArrayList<>();
        state = new ArrayList<>();
        stores.add(new DropBean(0, "全部门店"));

        state.add(new DropBean("全部"));
        state.add(new DropBean("微信绑定"));
        state.add(new DropBean("实体卡绑定"));
        // setData is given stores before initNetData has added any fetched store to it.
        dropdownButton1.setData(stores);
        dropdownButton2.setData(state);
    }

    private void initNetData() {
        // Appends one DropBean per store to stores, so stores must already exist when the response
        // arrives. A missing data, id or start_name key throws from the JSON getters.
        OkHttpUtils.onAsyncGET("https://merchant-api.example/aiba_client_app/stores/storesList/" + merId, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String json = response.body().string();
                // An empty body leaves stores holding only its first entry.
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject store = data.getJSONObject(i);
                        int id = store.getInt("id");
                        String start_name = store.getString("start_name");

                        stores.add(new DropBean(id, start_name));
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Points SpUtil at the "user" preferences file so that the getInt below reads merId from
        // there, so it has to run first.
        SpUtil.setActivity(getActivity(), "user");
        merId = SpUtil.getInt("merId", 0);
        // initSomeData creates stores before initNetData starts the request whose callback appends
        // to it.
        initSomeData();
        initNetData();

        //网络数据
        netWorkData(url);

        // The adapter wraps list before any page has been added; rows reach it only through
        // handler's addAll and notifyDataSetChanged.
        mVipManageAdapter = new VipManageAdapter(getContext(), list);

        mVipManageAdapter.setOnItemClickListener(new VipManageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes list directly, which matches the adapter because both use
                // the same list.
                Map<String, Object> data = list.get(position);
                Intent intent = new Intent(getActivity(), VipDetailActivity.class);
                // Each row is a HashMap that holds only Integer and String values, so it can be
                // passed as a Serializable extra.
                intent.putExtra("data", (Serializable) data);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mVipManageAdapter);
    }

    /**
     * Network callbacks post message 101 with a page here so that list is appended to and the
     * adapter notified on this handler's thread, and 102 when a page failed to load.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 101:
                    // arg1 is the page's offset: a page asked for before a refresh emptied list
                    // does not follow the rows listed and is dropped.
                    if (message.arg1 == list.size()) {
                        // Example: the first page, at offset 0, arrives while list is empty, so 0
                        // == 0 and its rows are added; the page at offset 10 is then kept once
                        // list holds 10 rows.
                        list.addAll((List<Map<String, Object>>) message.obj);
                    }
                    // Runs even when a page was dropped.
                    mVipManageAdapter.notifyDataSetChanged();
                    break;
                case 102:
                    // The next load-more asks for the failed page again.
                    current = message.arg1 - size;
                    Toast.makeText(mRecyclerView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    private void netWorkData(String url) {
        // Captured when the request starts, because a refresh or another load-more can change
        // current before the response arrives; handler checks this value, not current.
        final int offset = current;
        OkHttpUtils.onCookieGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String json = response.body().string();
                // An empty body posts nothing, so list stays as it is and no failure toast is
                // shown.
                if (!TextUtils.isEmpty(json)) {
                    Map<String, Object> map;
                    List<Map<String, Object>> page = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(json);
                    // Rows sit under data.data, and a missing key in any row throws from the JSON
                    // getters before a message is sent, so none of that page's rows are added.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray rows = data.getJSONArray("data");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        map = new HashMap<>();
                        // These keys are the ones the adapter and the detail screen get in each
                        // row map.
                        map.put("vipId", row.getInt("id"));
                        map.put("vipHeadImg", OkHttpUtils.setImageUrl(row.getString("headImg")));
                        map.put("vipName", row.getString("memberName"));
                        map.put("vipPhone", row.getString("phoneNum"));
                        map.put("vipMoney", row.getString("balance"));
                        map.put("vipSex", row.getInt("sex"));
                        map.put("vipAge", row.getInt("age"));

                        page.add(map);
                    }

                    // Rows are collected into a local page and passed in the message instead of
                    // being added here, so list is changed only on handler's thread.
                    handler.sendMessage(Message.obtain(handler, 101, offset, 0, page));
                }
            }

            @Override
            public void onFailure(String error) {
                // The failure carries the same offset, so handler can move current back to the
                // page before it.
                handler.sendMessage(Message.obtain(handler, 102, offset, 0));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_card_ly:
                // onActivityResult matches this request code 101, which has nothing to do with
                // handler's message code 101.
                startActivityForResult(new Intent(getActivity(), VipOpenCardActivity.class), 101);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //开通会员后，返回更新会员列表
            case 101:
                // Reloads from the first page whatever the resultCode, as a pull-down refresh does.
                mRefreshLayout.autoRefresh();
                break;
        }
    }
}
