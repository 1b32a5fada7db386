/*
 * Shows a member's consumption records (recordType=1) as a paged list that loads more rows on
 * scroll. setId builds a new fragment that holds the member id in its arguments. onActivityCreated
 * reads that id, builds the first page URL and fetches it. Each load-more moves the offset forward
 * by one page and fetches again. The network callback turns each record into a map and posts it to
 * the handler as message 101 or 102. The handler appends rows and refreshes the adapter, or on
 * failure moves the offset back, and both cases end the list's loading state.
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
import com.example.aipay.adapter.VipOrderAdapter;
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

public class VipConsumeFragment extends Fragment {

    private WezListView mListView;
    private List<Map<String,Object>> list = new ArrayList<>();
    private VipOrderAdapter mAdapter;
    /**
     * current is an offset of records, not a page number. It goes 0, 10, 20 as pages load.
     */
    private int current = 0;
    private int size = 10;

    private int mVipId;
    /**
     * At construction mVipId is still 0, so this first URL is replaced in onActivityCreated before
     * anything is fetched.
     */
    private String url = "https://aipay.example/aiba_client_app/MerchantsMemberController/recordQueryPage/"+current+"/"+size+"/"+mVipId+
            "?recordType=1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vip_consume_records, container, false);
        initView(view);
        return view;
    }

    private void initView(View v){
        mListView = (WezListView) v.findViewById(R.id.order_list);
        mListView.setOnLoadMoreListener(new WezListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For member 42, the second load turns .../recordQueryPage/0/10/42?recordType=1
                // into .../10/10/42?recordType=1.
                current = current+size;
                url = "https://aipay.example/aiba_client_app/MerchantsMemberController/recordQueryPage/"+current+"/"+size+"/"+mVipId+
                        "?recordType=1";
                initData(url);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment needs an "id" argument, which setId puts in place.
        mVipId = getArguments().getInt("id");
        url = "https://aipay.example/aiba_client_app/MerchantsMemberController/recordQueryPage/"+current+"/"+size+"/"+mVipId+
                "?recordType=1";
        // The fetch starts before the adapter is set, but results pass through the handler, which
        // runs after this method returns.
        initData(url);
        // The adapter wraps the same list that message 101 appends to. The view sees new rows
        // only when message 101 is handled.
        mAdapter = new VipOrderAdapter(getContext(),list);
        mListView.setAdapter(mAdapter);
    }

    private void initData(String url){
        System.out.println("url="+url);
        OkHttpUtils.onAsyncGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // The response body can only be read once, so it is kept as a string for parsing.
                String json = response.body().string();
                if(!TextUtils.isEmpty(json)){
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Records are read from the "data" array inside the top-level "data" object.
                    JSONArray jsonArray = data.getJSONArray("data");
                    // Rows are appended and never cleared, so pages build up. A missing key makes
                    // getString throw and drops the page.
                    List<Map<String,Object>> page = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Map<String,Object> map = new HashMap<>();
                        map.put("storeName",obj.getString("storeName"));
                        map.put("money",obj.getString("money"));
                        // Adapter keys differ from the JSON names. For example, orderId is stored
                        // as orderNum and discountMoney as discount.
                        map.put("orderNum",obj.getString("orderId"));
                        map.put("discount",obj.getString("discountMoney"));
                        map.put("orderTime",obj.getString("createTime"));
                        map.put("orderStaff",obj.getString("operationUser"));
                        map.put("orderCoupon",obj.getString("couponsName"));
                        page.add(map);
                    }
                    Message message = new Message();
                    // The 101 message carries the page, which the handler appends to the list.
                    message.what = 101;
                    message.obj = page;
                    handler.sendMessage(message);
                }
            }
            @Override
            public void onFailure(String error) {
                // Failures only send an empty message, and the handler shows a generic toast
                // instead of the error text.
                handler.sendEmptyMessage(102);
            }
        });
    }
    /**
     * The handler is built without a looper, so it uses the looper of the thread that creates the
     * fragment. The list and adapter are only changed there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 101:
                    // msg.obj is always the page list built in onSucceed, which makes this cast
                    // hold.
                    list.addAll((List<Map<String,Object>>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    mListView.setLoadCompleted();
                    break;
                case 102:
                    // The page failed: the next load-more asks for it again.
                    current = current - size;
                    mListView.setLoadCompleted();
                    Toast.makeText(mListView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false leaves the message to the handler's own handleMessage, which does
            // nothing here.
            return false;
        }
    });
    /**
     * The fragment this is called on is not changed. The caller must use the returned instance,
     * which holds the id in its arguments.
     */
    public VipConsumeFragment setId(int id){
        VipConsumeFragment fragment = new VipConsumeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id",id);
        fragment.setArguments(bundle);
        return fragment;
    }

}
