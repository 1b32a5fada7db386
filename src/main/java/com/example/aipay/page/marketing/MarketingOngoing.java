/*
 * Shows a second pull-to-refresh list of marketing activities, paged ten rows at a time like the
 * not-started list, but with a different final path segment in each request. A network callback
 * turns the JSON reply into MoveEntity rows and sends them as message 101 to a handler. The
 * handler appends the rows to the shared list and builds the adapter on first use.
 * Pull-to-refresh, load-more and onActivityCreated all send requests through netWorkData. onAttach
 * also registers a notice with the host activity, so the activity can order the same reset and
 * reload without a pull gesture.
 */
package com.example.aipay.page.marketing;

import android.content.Context;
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
import com.example.aipay.adapter.MoveAdapter;
import com.example.aipay.entity.MoveEntity;
import com.example.aipay.utlis.MessageUtil;
import com.example.aipay.utlis.NetCallBack;
import com.example.aipay.utlis.OkHttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketingOngoing extends Fragment {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Rows gathered across pages; pull-to-refresh and the activity's notice both empty it.
     */
    private List<MoveEntity> list = new ArrayList<>();
    private MoveAdapter mAdapter;
    /**
     * current is the offset written into the path and size the page length; the first request
     * carries 0 and 10.
     */
    private int current = 0, size = 10;
    /**
     * Fixed at construction; every place that changes current rebuilds it afterwards, since the
     * string does not follow the field.
     */
    private String url = "https://marketing-api.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current
            + "/" + size + "/2";

    /**
     * Bound to the thread that constructs the fragment, because no Looper is given; rows cross to
     * it from the network callback instead of touching the list there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Acts only on code 101, which netWorkData uses; anything else is ignored.
            if (msg.what == 101) {
                // The page's rows are added here, on the main thread where the adapter reads the
                // list. The adapter is built once per list view, so later pages keep the scroll.
                list.addAll((List<MoveEntity>) msg.obj);
                // Only a list view that has no adapter gets one, for example a new view after
                // onCreateView; otherwise the existing adapter is just notified.
                if (mRecyclerView.getAdapter() == null) {
                    mAdapter = new MoveAdapter(getContext(), list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
            }
            // false passes the message on to Handler.handleMessage, which does nothing in the base
            // class.
            return false;
        }
    });

    public MarketingOngoing() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.marketing_ongoing, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.move_rv);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Empties the list first so stale rows vanish at once; mAdapter may still be null
                // if nothing has loaded.
                list.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                current = 0;
                size = 10;
                // Path rebuilt after resetting to offset 0 and size 10, so the request uses the
                // new values.
                url = "https://marketing-api.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current
                        + "/" + size + "/2";
                netWorkData(url);
                // Closes the indicator as soon as the request is sent; the rows land later through
                // the handler. resetNoMoreData allows load-more again.
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Next offset is one page further: 0, then 10, then 20, giving paths with 10/10
                // and 20/10.
                current = current + size;
                url = "https://marketing-api.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current
                        + "/" + size + "/2";
                netWorkData(url);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First request, with offset 0 from construction unless a listener has already moved it.
        netWorkData(url);
    }


    private void netWorkData(String url) {
        OkHttpUtils.onCookieGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // An empty body sends no message, so the list keeps its rows.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    // Reads the nested data.data array; a missing key or wrong type throws before
                    // anything is sent, so no partial page reaches the list.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("data");
                    List<MoveEntity> page = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        MoveEntity moveEntity = new MoveEntity(object.getInt("id"),
                                object.getString("name"), object.getString("createTime")
                                , object.getInt("timeType"), object.getString("startTime"),
                                object.getString("endTime"), object.getInt("type"),
                                object.getInt("state"));
                        page.add(moveEntity);
                    }
                    // Handed to MessageUtil with code 101 and this handler, the only way new rows
                    // enter the list.
                    MessageUtil.sendMessage(101, handler, page);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MarketingActivity) context).setNotice(new MarketingActivity.Notice() {
            @Override
            public void refreshing(String tag) {
                // Only the tag "refresh" reloads, and tag must not be null since equals is called
                // on it. The list, offset, size and path are reset exactly as in onRefresh, but
                // the refresh layout's indicators are left alone.
                if (tag.equals("refresh")) {
                    list.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    current = 0;
                    size = 10;
                    url = "https://marketing-api.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current
                            + "/" + size + "/2";
                    netWorkData(url);
                }
            }
        });
    }
}
