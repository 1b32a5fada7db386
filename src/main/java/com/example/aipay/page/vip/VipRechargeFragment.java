/*
 * Shows one member's recharge records as a paged list that grows as the user scrolls.
 * onActivityCreated reads the member id from the arguments, builds the first page URL, starts
 * initData and binds the adapter to the shared list. Each load-more moves current forward by size
 * and fetches the next page. initData parses each reply into row maps and posts them to handler,
 * which appends them, refreshes the adapter and ends the loading state, or rolls current back when
 * the request fails. The fragment must come from setId so the id argument exists when
 * onActivityCreated reads it.
 */
package com.example.aipay.page.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.adapter.VipRechargeAdapter;
import com.example.aipay.custom.WezListView;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipRechargeFragment extends Fragment {
    //订单
    private WezListView mListView;
    private VipRechargeAdapter mAdapter;
    //存储数据的集合
    private List<Map<String, Object>> list = new ArrayList<>();
    //地址
    private int current = 0;
    /**
     * Page size, and also the step by which current advances, so pages start at offsets 0, 10, 20
     * and so on.
     */
    private int size = 10;
    private int mVipId;
    /**
     * Built while mVipId is still 0. onActivityCreated and onLoadMore rebuild it with the real id
     * before any request uses it.
     */
    private String url = "https://pay-server.example/client_app/MerchantsMemberController/recordQueryPage/" + current + "/" +
            size + "/" + mVipId+"?recordType=2";
    //数据加载完成后刷新列表
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                // msg.obj is the page list built in initData. Appending keeps the earlier pages,
                // so the list holds every page loaded so far.
                list.addAll((List<Map<String, Object>>) msg.obj);
                mAdapter.notifyDataSetChanged();
                // Called after both success and failure, so each finished request closes the
                // loading state started by the list.
                mListView.setLoadCompleted();
            } else if (msg.what == 102) {
                // The page failed: the next load-more asks for it again.
                current = current - size;
                mListView.setLoadCompleted();
                Toast.makeText(mListView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });
    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vip_recharge_records, container, false);
        initView(view);
        return view;
    }
    //初始化
    private void initView(View view) {
        mListView = (WezListView) view.findViewById(R.id.order_list);
        //加载更多
        mListView.setOnLoadMoreListener(new WezListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //地址
                current = current + size;
                url = "https://pay-server.example/client_app/MerchantsMemberController/recordQueryPage/" + current + "/" +
                        size + "/" + mVipId+"?recordType=2";
                initData(url);
            }
        });
    }

    //设置Id
    public VipRechargeFragment setId(int id) {
        // Leaves this instance untouched. It returns a new fragment whose arguments carry the id
        // under "id", which onActivityCreated reads.
        VipRechargeFragment fragment = new VipRechargeFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    //获取数据
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is null for a fragment not made through setId, so this line needs setId to
        // have been used.
        mVipId = bundle.getInt("id");
        url = "https://pay-server.example/client_app/MerchantsMemberController/recordQueryPage/" + current + "/" +
                size + "/" + mVipId+"?recordType=2";
        // The request starts before the adapter exists. handleMessage dereferences mAdapter, so
        // the adapter must be set before the first message is handled.
        initData(url);
        mAdapter = new VipRechargeAdapter(getContext(), list);
        mListView.setAdapter(mAdapter);
    }

    private void initData(String url) {
        OkHttpUtils.onAsyncGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String string = response.body().string();
                // An empty body sends no message, so the list keeps its loading state and current
                // is not rolled back.
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    // Expects a reply shaped like {"data":{"data":[...]}}. A missing key throws
                    // out of onSucceed, and no message is sent.
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("data");
                    List<Map<String, Object>> page = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //将数据添加到数据源
                        JSONObject dataJson = jsonArray.getJSONObject(i);
                        // Maps server fields to adapter keys: explain to name, money to money,
                        // orderId to orderNum, createTime to orderTime and operationUser to
                        // orderStaff.
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", dataJson.getString("explain"));
                        map.put("money",dataJson.getString("money"));
                        map.put("orderNum", dataJson.getString("orderId"));
                        map.put("orderTime", dataJson.getString("createTime"));
                        map.put("orderStaff", dataJson.getString("operationUser"));
                        page.add(map);
                    }
                    // Sent even when the page has no rows, which still ends the load-more state.
                    // The handler appends the page to the list.
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = page;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String e) {
                // Message 102 makes the handler subtract size from current, so the failed offset
                // is requested again.
                handler.sendEmptyMessage(102);
            }

        });

    }
}
