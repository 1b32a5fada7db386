package com.example.aipay.page;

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
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.adapter.VipListAdapter;
import com.example.aipay.custom.customtextview.RiseNumberTextView;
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
 * Paged list of records from recordQueryPage shown in mRecyclerView, with two animated totals
 * above it. Pull down reloads from the first page and pull up appends the next page.
 */
public class VipListTabFragment extends Fragment {
    private List<Map<String,Object>> list = new ArrayList<>();
    private RiseNumberTextView mTotalMoney;
    private RiseNumberTextView mTotalNumber;
    private VipListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private boolean isOnLoad = true;

    /**
     * current is the row offset and size is the page length, both placed in the URL path. Each
     * load-more adds size to current, giving offsets 0, 10, 20 and so on.
     */
    private int current = 0;
    private int size = 10;

    private String orderRechargeSum;
    private String rechargeSum;

    /**
     * This string is built once from the initial values. Changing current or size later does not
     * update it, so the listeners rebuild it themselves.
     */
    private String url = "https://merchant.example/client_app/MerchantsMemberController/recordQueryPage/"+current+"/"+size;

    /**
     * 101 means list has rows (a page of rows, carried as obj, is appended here, or a later page
     * came back empty). 102 means a page came back empty with nothing listed. 103 means a page
     * failed to load.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    if (msg.obj != null) {
                        list.addAll((List<Map<String, Object>>) msg.obj);
                    }
                    mRecyclerView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    // Totals animate for the first page and after a pull-down refresh. Load-more
                    // pages leave the shown totals as they are.
                    if (isOnLoad){
                        // parseFloat throws on a null or non-numeric sum. Both sums are assigned
                        // when a page has rows, and 101 is posted only when list has rows.
                        mTotalMoney.withNumber(Float.parseFloat(rechargeSum)).start();
                        mTotalNumber.withNumber(Float.parseFloat(orderRechargeSum)).start();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // Nothing listed: hides the list and shows noData.
                case 102:
                    mRecyclerView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    break;
                // The page failed: the next load-more asks for it again.
                case 103:
                    current -= size;
                    Toast.makeText(mRecyclerView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    private LinearLayout noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coupon_invalid,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTotalMoney = view.findViewById(R.id.custom_total_money);
        mTotalNumber = view.findViewById(R.id.custom_total_number);
        mRecyclerView = view.findViewById(R.id.vip_rv);
        mRefreshLayout = view.findViewById(R.id.smart_refresh);
        noData = view.findViewById(R.id.no_data);

        // Refresh clears list and goes back to offset 0 before requesting, so new rows replace the
        // old ones instead of being appended.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isOnLoad = true;
                list.clear();
                mAdapter.notifyDataSetChanged();
                current = 0;
                size = 10;
                url = "https://merchant.example/client_app/MerchantsMemberController/recordQueryPage/"+current+"/"+size;
                initData(url);
                refreshLayout.finishRefresh();
                // Lets load-more trigger again after a refresh.
                refreshLayout.resetNoMoreData();
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                isOnLoad = false;
                // The offset advances by one page before the URL is rebuilt. list is kept, so the
                // next page is appended after it.
                current += size;
                url = "https://merchant.example/client_app/MerchantsMemberController/recordQueryPage/"+current+"/"+size;
                initData(url);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created after the request is sent. It wraps the same list instance that
        // onSucceed appends to, so list must only be cleared, never reassigned.
        initData(url);
        updateControl();
    }

    private void updateControl() {
        mAdapter = new VipListAdapter(getContext(),list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches one page from url and has the handler append one map per record to list. A JSON
     * error ends onSucceed and skips the whole page.
     */
    private void initData(String url) {
        OkHttpUtils.onCookieGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                String s = response.body().string();
                JSONObject jsonObject = new JSONObject(s);
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray array = data.getJSONArray("data");
                // The sums are read only from a page that has rows, so an empty page keeps the
                // previous sums.
                if (array.length() > 0) {
                    List<Map<String, Object>> page = new ArrayList<>();
                    rechargeSum = data.getString("rechargeSum");
                    orderRechargeSum = data.getString("orderRechargeSum");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<>();
                        // Types 0 and 2 also carry discount_money, while 1, 3 and 4 set only
                        // vip_type. Any other type leaves vip_type unset, but the row is still
                        // added with the common fields.
                        switch (object.getInt("recordType")) {
                            case 0:
                                map.put("vip_type", "会员线上充值");
                                map.put("discount_money", object.getInt("discountMoney"));
                                break;
                            case 1:
                                map.put("vip_type", "金额消费");
                                break;
                            case 2:
                                map.put("vip_type", "金额充值");
                                map.put("discount_money", object.getInt("discountMoney"));
                                break;
                            case 3:
                                map.put("vip_type", "积分消费");
                                break;
                            case 4:
                                map.put("vip_type", "积分充值");
                                break;
                        }
                        // Every row gets these keys whatever its type. getString throws if one is
                        // missing, which drops the whole page.
                        map.put("vip_money", object.getString("money"));
                        map.put("vip_name", object.getString("memberName"));
                        map.put("vip_time", object.getString("createTime"));
                        page.add(map);
                    }
                    // Views and list are changed only inside the handler, never in this callback.
                    MessageUtil.sendMessage(101, handler, page);
                }else {
                    // An empty later page keeps the rows already shown.
                    MessageUtil.sendMessage(list.isEmpty() ? 102 : 101,handler);
                }
            }
            @Override
            public void onFailure(String error) {
                MessageUtil.sendMessage(103, handler);
            }
        });
    }
}
