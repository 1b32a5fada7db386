/*
 * Lists a merchant's bill records page by page from a remote endpoint and shows animated totals.
 * onCreateView reads merId and binds views. onActivityCreated then calls dataChange, which clears
 * the shared list, resets paging, reads filters from "bill_menu" preferences, builds the query
 * URL, starts an asynchronous GET and attaches a new BillAdapter over that list. startNetWork
 * turns the JSON into row maps and posts them as message 103, which the handler appends, animating
 * totals only for the first page. Pull-to-refresh reruns dataChange, and load-more advances the
 * offset and fetches the next page with the same filters.
 */
package com.example.aipay.page;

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
import com.example.aipay.adapter.BillAdapter;
import com.example.aipay.custom.customtextview.RiseNumberTextView;
import com.example.aipay.utlis.MessageUtil;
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

//订单流水列表fragment
public class BillListTabFragment extends Fragment {
    //自定义文本控件
    private RiseNumberTextView mCustomText,mTotalNum;

    //RecyclerViews布局
    private RecyclerView mBillRv;
    //商户id
    private int merId;
    //所有订单数据返回结果信息
    private List<Map<String,Object>> list= new ArrayList<>();

    /**
     * Offset sent as the "current" query parameter. dataChange sets it to 0 and each load-more
     * adds size, giving 0, 10, 20 and so on. The handler treats 0 as the first page.
     */
    private int current= 0;
    private int size = 10;

    //货币金额
    private String mMoney;
    //订单总数量
    private String mTotalOrdersNumber;

    /**
     * A value of 0 means no store filter, and the storeId parameter is then left out of the URL.
     */
    private int mStoreId;

    /**
     * This initializer runs while merId and current are still 0. dataChange and onLoadMore assign
     * url again before each request they start.
     */
    private String url = "https://shop-api.example/aiba_client_app/billDetail/selectAllStoresOrder/"+merId+"?current="+current+"&size="+size;

    /**
     * Filter values read in dataChange. When one is empty, its query parameter is omitted.
     */
    private String mOtherType,mOtherState,mDate;

    //网络访问
    public void startNetWork(String url){
        OkHttpUtils.onAsyncGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {

                // The body is read once as a string. An empty body sends no message at all,
                // neither 103 nor 102.
                String resultStr = response.body().string();
                if(!TextUtils.isEmpty(resultStr)){
                    JSONObject resultObj = new JSONObject(resultStr);
                    // getString on a nested object returns its JSON text, which is then parsed
                    // again into a JSONObject.
                    String dataStr = resultObj.getString("data");
                    JSONObject dataObj = new JSONObject(dataStr);
                    String statInfoStr = dataObj.getString("statInfo");
                    JSONObject statInfoObj = new JSONObject(statInfoStr);
                    // get() plus "" turns a numeric or string money value into text, which the
                    // handler later reads with Float.parseFloat. totalOrdersNumber is read with
                    // Integer.parseInt.
                    mMoney = statInfoObj.get("money")+"";
                    mTotalOrdersNumber = statInfoObj.getString("totalOrdersNumber");

                    JSONArray jsonArray = dataObj.getJSONArray("orderList");
                    List<Map<String,Object>> rows = new ArrayList<>();
                    // Each order becomes a map with renamed keys, for example storeName becomes
                    // store_name, and staffName is always blank. A missing key makes the JSON
                    // getter throw, which ends parsing before any message is sent.
                    for(int p=0;p<jsonArray.length();p++){
                        JSONObject info = jsonArray.getJSONObject(p);
                        Map<String,Object>map = new HashMap<>();
                        map.put("order_id",info.getInt("id"));
                        map.put("billType",info.getString("billType"));
                        map.put("channel_type",info.getString("channel_type"));
                        map.put("state",info.getString("state"));
                        map.put("order_number",info.getString("order_number"));
                        map.put("cash_fee",info.getString("cash_fee"));
                        map.put("money",info.getString("money"));
                        map.put("payment_time",info.getString("payment_time"));
                        map.put("store_name",info.getString("storeName"));
                        map.put("staffName","");
                        map.put("createTime",info.getString("createTime"));
                        map.put("transaction_id",info.getString("transaction_id"));
                        // may_refund_money is stored only for rows whose state is not "refund", so
                        // readers of these maps must allow it to be absent.
                        if(!info.getString("state").equals("refund")){
                            map.put("may_refund_money",info.getString("may_refund_money"));
                        }

                        rows.add(map);
                    }
                    // Message 103 is sent with the page only after the whole page is parsed.
                    // Failure sends 102, which the handler does not act on.
                    MessageUtil.sendMessage(103,handler,rows);
                }

            }

            @Override
            public void onFailure(String e) {
                MessageUtil.sendMessage(102,handler);
            }
        });
    }

    /**
     * Returning false lets Handler run its own handleMessage afterwards. It is not overridden
     * here, so that call does nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.what==103){
                // The page's rows are appended to the shared list here, on the main thread, and
                // only dataChange clears it.
                list.addAll((List<Map<String,Object>>) msg.obj);
                // By the time a load-more response arrives, current is already nonzero, so the
                // totals animate once per dataChange and not on later pages.
                if(current==0){
                    mTotalNum.withNumber(Integer.parseInt(mTotalOrdersNumber)).start();
                    mCustomText.withNumber(Float.parseFloat(mMoney)).start();
                }
                // mBillAdapter is the adapter created by the latest dataChange, and it wraps the
                // same list that was just extended.
                mBillAdapter.notifyDataSetChanged();
            }

            return false;
        }
    });

    private BillAdapter mBillAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill_list,container,false);

        // merId is read here from the "user" preferences before the first dataChange builds the
        // request URL with it.
        SpUtil.setActivity(getActivity(),"user");
        merId = SpUtil.getInt("merId",0);


        //初始化布局
        initView(view);
        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Loading starts here, after onCreateView has set merId and bound mBillRv, both of which
        // dataChange needs.
        super.onActivityCreated(savedInstanceState);
        //填充数据
        dataChange();
    }

    private void initView(View view) {
        mTotalNum = (RiseNumberTextView) view.findViewById(R.id.custom_total_number);
        mCustomText = (RiseNumberTextView)view.findViewById(R.id.custom_total_money);
        SmartRefreshLayout refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // dataChange only starts the request, so finishRefresh runs at once rather than
                // when the response arrives. resetNoMoreData lets load-more work again after a
                // refresh.
                dataChange();
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The offset advances before the URL is built. For example, the first load-more
                // changes current from 0 to 10 and requests the rows from offset 10.
                current += size;
                // This reuses the filters read by the last dataChange, so every page belongs to
                // the same filtered query.
                url = "https://shop-api.example/aiba_client_app/billDetail/selectAllStoresOrder/"+merId+"?current="+current+"&size="+size+(mStoreId==0?"":"&storeId="+mStoreId)+((!TextUtils.isEmpty(mOtherType))?"&billType="+mOtherType:"")+((!TextUtils.isEmpty(mOtherState))?"&orderState="+mOtherState:"")+((!TextUtils.isEmpty(mDate))?"&day="+mDate:"");
                startNetWork(url);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
            }
        });
        mBillRv = (RecyclerView) view.findViewById(R.id.bill_rv);
    }

    //筛选条件改变 填充列表数据
    public void dataChange(){
        // Cleared and back to the first page before a filtered request, so rows from the old
        // filters are not mixed into the new result and the totals are shown again.
        list.clear();
        current = 0;

        SpUtil.setActivity(getActivity(),"bill_menu");
        mStoreId = SpUtil.getInt("store_id",0);
        mOtherType = SpUtil.getString("other_type_str","");
        mOtherState = SpUtil.getString("other_state_str","");
        // The default date is "0", which is not empty, so with no saved date the request carries
        // "&day=0".
        mDate = SpUtil.getString("date","0");

        // Example: merId 5, store 0, empty type and state, and date "0" give
        // ".../selectAllStoresOrder/5?current=0&size=10&day=0".
        url = "https://shop-api.example/aiba_client_app/billDetail/selectAllStoresOrder/"+merId+"?current="+current+"&size="+size+(mStoreId==0?"":"&storeId="+mStoreId)+(mOtherType.equals("")?"":"&billType="+mOtherType)+((!TextUtils.isEmpty(mOtherState))?"&orderState="+mOtherState:"")+((!TextUtils.isEmpty(mDate))?"&day="+mDate:"");
        // The request starts before mBillAdapter is built. Message 103 is handled from the
        // handler's queue only after dataChange returns, and by then the adapter exists.
        startNetWork(url);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // A new adapter is created on every dataChange, but it wraps the same list object each
        // time.
        mBillAdapter = new BillAdapter(getContext(),list);
        mBillAdapter.setOnItemClickListener(new BillAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // position indexes the shared list. The row is a HashMap, so it can be passed as a
                // Serializable extra to DealDetailActivity.
                Map<String,Object>map = list.get(position);
                Intent intent = new Intent(getActivity(), DealDetailActivity.class);
                intent.putExtra("data", (Serializable) map);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
        mBillRv.setLayoutManager(linearLayoutManager);
        mBillRv.setAdapter(mBillAdapter);
    }


}
