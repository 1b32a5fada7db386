/*
 * Shows a server-side list of coupons page by page and opens a coupon's detail screen on tap.
 * pager sends a GET for one page and parses the JSON in the network callback into row maps. It
 * posts them as message 101 to handler, which appends them to list and refreshes the adapter that
 * shares that list. Pull-down resets the offset and fetches again from the start, pull-up advances
 * the offset by one page, and both rebuild url from current and size before calling pager.
 * onAttach hooks the host activity's notice so it can force a reload, onCreateView wires the
 * refresh layout, and onActivityCreated starts the first fetch and attaches the adapter.
 */
package com.example.aipay.page.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.aipay.R;
import com.example.aipay.adapter.CouponTakeEffectAdapter;
import com.example.aipay.database.DBOpenHelper;
import com.example.aipay.database.DataBaseService;
import com.example.aipay.database.DataBaseUtils;
import com.example.aipay.database.coupon.Coupon;
import com.example.aipay.page.CouponCenterActivity;
import com.example.aipay.page.coupon.coupondao.CouponDao;
import com.example.aipay.page.coupon.database.CouponDBOpenHelper;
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

public class CouponInfoceFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private CouponTakeEffectAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Rows shown by the adapter, each a map with keys id, name, time, least_cost, reduce_cost and
     * storeCoupons. The adapter holds this same list, so it is only cleared or appended to in
     * place and never replaced.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Offset of the page to request, sent as the first number in url; size is the page length,
     * sent as the second.
     */
    private int current = 0;
    private int size = 10;
    /**
     * Concatenated once when the fragment is created, giving .../card_query_page/0/10/1; changing
     * current or size later does not change it, so each listener rebuilds url itself.
     */
    private String url = "https://coupon-server.example/aiba_client_app/server/CouponsController/card_query_page/" + current +
            "/" + size + "/1";

    private CouponDBOpenHelper mDbOpenHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coupon_take_effect, container, false);
        // 初始化UI
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.coupon_rv);

        // Ui刷新的设置
        mRefreshLayout = view.findViewById(R.id.smart_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The old pages are dropped and the adapter told at once, so no row from before
                // the reload is shown twice when page 0 arrives again.
                list.clear();
                mAdapter.notifyDataSetChanged();
                current = 0;
                size = 10;
                url = "https://coupon-server.example/aiba_client_app/server/CouponsController/card_query_page/" + current +
                        "/" + size + "/1";
                pager(url);
                // pager only starts the request, so the spinner stops here before the new rows
                // come; they appear later through message 101.
                refreshLayout.finishRefresh();
                // Clears any no-more-data state so pull-up works again after the reload.
                refreshLayout.resetNoMoreData();
            }
        });;
        mRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moves to the next page: with size 10, current goes 0, 10, 20 and url becomes
                // .../10/10/1, then .../20/10/1.
                current += size;
                url = "https://coupon-server.example/aiba_client_app/server/CouponsController/card_query_page/" + current +
                        "/" + size + "/1";
                pager(url);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        pager(url);
        // Built over the list field itself, so rows that handler appends show up after
        // notifyDataSetChanged.
        mAdapter = new CouponTakeEffectAdapter(list, getContext());
        mAdapter.setOnItemClickListener(new CouponTakeEffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getContext(), CouponDetailActivity.class);
                // For rows from pager, id holds the String read from cardId, so the cast holds;
                // the value reaches the detail screen as the cardId extra.
                final String couponId = (String) list.get(position).get("id");
                intent.putExtra("cardId", couponId);
                startActivity(intent);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void sqLiteEdition(){
        mDbOpenHelper = new CouponDBOpenHelper(getContext());
        mDbOpenHelper.getReadableDatabase();
        // 初始化dao
        CouponDao couponDao = new CouponDao(mDbOpenHelper);
        mAdapter = new CouponTakeEffectAdapter(list,getContext());
    }


    // 使用本地数据
    private void netWork(String url) {
        // Uses the local coupon table when it has rows, else fetches the page from the server.
        // Local rows are mapped into the same keys as pager and added straight to list, so message
        // 103 only has to refresh the adapter.
        boolean flag = DataBaseUtils.HaveData(new DBOpenHelper(getContext()).getReadableDatabase(), "coupon");
        if (flag) {
            List<Coupon> coupons = new DataBaseService(getContext()).selectCouponAll();
            for (int i = 0; i < coupons.size(); i++) {
                Coupon coupon = coupons.get(i);
                Map<String, Object> map = new HashMap<>();
                map.put("id", coupon.getCardId());
                map.put("name", coupon.getName());
                map.put("time", coupon.getTime());
                map.put("least_cost", coupon.getMoney());
                map.put("reduce_cost", coupon.getTerm());
                // Any value other than 全场通用 becomes 指定门店, so storeCoupons holds only those two
                // strings.
                if (coupon.getApplyStore().equals("全场通用")) {
                    map.put("storeCoupons", "全场通用");
                } else {
                    map.put("storeCoupons", "指定门店");
                }
                list.add(map);
            }
            MessageUtil.sendMessage(103, handler);
        } else {
            pager(url);
        }
    }

    /**
     * Created along with the fragment, so it runs on that thread's looper; pager's callback only
     * posts here, and rows from the server are appended to list in handleMessage rather than in
     * the network callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 101 appends the page's rows and refreshes the list, 103 just refreshes it; other
            // codes are ignored here.
            switch (msg.what) {
                case 101:
                    list.addAll((List<Map<String, Object>>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 103:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    /**
     * The parsed rows go into a fresh local list and reach list only through message 101, so the
     * callback itself never touches list or the adapter.
     */
    public void pager(String url) {
        OkHttpUtils.onCookieGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // Expected body is {"data":{"data":[...]}}. Each item has cardId, title and time,
                // leastCost and reduceCost as ints, and storeCoupons. A missing key makes
                // getString or getInt throw; then 101 is not sent and list is left as it was.
                String responseData = response.body().string();
                // An empty body sends 102, as a failed request does.
                if (!TextUtils.isEmpty(responseData)) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray cards = data.getJSONArray("data");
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

                    // rows is posted whole as msg.obj; with an empty data array the message is
                    // still sent and appends nothing.
                    MessageUtil.sendMessage(101, handler, rows);

                } else {
                    MessageUtil.sendMessage(102, handler);
                }
            }

            @Override
            public void onFailure(String msg) {
                MessageUtil.sendMessage(102, handler);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((CouponCenterActivity) context).setNotice(new CouponCenterActivity.Notice() {
            @Override
            public void refreshing(int requestCode, int resultCode) {
                // Only request 101 with result 1 reloads, as a pull-down does: the list is cleared
                // and the first page fetched again.
                if (requestCode == 101 && resultCode == 1) {
                    // Needs the view from onCreateView, since mRefreshLayout is assigned in
                    // initView and is null before that.
                    mRefreshLayout.autoRefresh();
                }
            }
        });
    }
}
