/*
 * Fetches pages of coupons from the server into list and shows them in a RecyclerView, swapping in
 * the no_data panel when there is nothing to show. onActivityCreated starts the first request and
 * attaches an adapter over list; pull-down clears list and restarts at offset 0, pull-up moves the
 * offset on by size. pager parses each response into a separate rows list and sends either 101
 * with those rows or 102. handler applies them on the thread that created it, toggling which of
 * the two views is visible.
 */
package com.example.aipay.page.coupon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.aipay.R;
import com.example.aipay.adapter.CouponTakeEffectAdapter;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same paging as CouponInfoceFragment but with last path segment 0. With nothing listed it
 * switches to the no_data layout.
 */
public class CouponNotEffective extends Fragment {

    private RecyclerView mRecyclerView;
    private CouponTakeEffectAdapter mAdapter;
    private LinearLayout noData;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Shared with the adapter and also read by pager, whose choice between 101 and 102 depends on
     * whether it is empty.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    private int current = 0;
    private int size = 10;
    /**
     * Evaluated once at construction as .../card_query_page/0/10/0; the listeners rebuild it
     * whenever current changes.
     */
    private String url = "https://coupon-server.example/aiba_client_app/server/CouponsController/card_query_page/" + current +
            "/" + size + "/0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coupon_not_effective, container, false);
        // 初始化UI
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.coupon_rv);
        noData = view.findViewById(R.id.no_data);

        // Ui刷新的设置
        mRefreshLayout = view.findViewById(R.id.smart_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing first means pager sees an empty list, so a reload that returns no
                // coupons sends 102 and shows no_data.
                list.clear();
                mAdapter.notifyDataSetChanged();
                current = 0;
                size = 10;
                url = "https://coupon-server.example/aiba_client_app/server/CouponsController/card_query_page/" + current +
                        "/" + size + "/0";
                pager(url);
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        });;
        mRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With size 10 the offset goes 0, 10, 20, giving .../10/10/0 on the first pull-up.
                current += size;
                url = "https://coupon-server.example/aiba_client_app/server/CouponsController/card_query_page/" + current +
                        "/" + size + "/0";
                pager(url);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        pager(url);
        // No item click listener is set here, so tapping a row opens nothing.
        mAdapter = new CouponTakeEffectAdapter(list, getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    list.addAll((List<Map<String, Object>>) msg.obj);
                    // A 101 makes the list visible again in case an earlier 102 had hidden it.
                    mRecyclerView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 102:
                    mRecyclerView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    return false;
            }
            return false;
        }
    });

    public void pager(String url) {
        OkHttpUtils.onCookieGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // A body that is empty or not shaped as {"data":{"data":[...]}} throws here or on
                // the next lines, so neither 101 nor 102 is sent and the views stay as they are.
                String responseData = response.body().string();
                JSONObject jsonObject = new JSONObject(responseData);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray cards = data.getJSONArray("data");
                // 102 is sent only when nothing is listed; an empty later page keeps the rows.
                if (cards.length() > 0 || !list.isEmpty()) {
                    List<Map<String, Object>> rows = new ArrayList<>();
                    for (int i = 0; i < cards.length(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        JSONObject object = cards.getJSONObject(i);
                        map.put("id", object.getString("cardId"));
                        map.put("name", object.getString("title"));
                        map.put("time", object.getString("time"));
                        map.put("least_cost", object.getInt("leastCost"));
                        map.put("reduce_cost", object.getInt("reduceCost"));
                        if (object.getString("storeCoupons").equals("全场通用")){
                            map.put("storeCoupons", "全场通用");
                        }else {
                            map.put("storeCoupons", "指定门店");
                        }
                        rows.add(map);
                    }
                    MessageUtil.sendMessage(101, handler, rows);

                } else {
                    MessageUtil.sendMessage(102, handler);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }
}
