/*
 * Shows a pull-to-refresh list of marketing activities, fetched ten rows at a time. Each request's
 * path is built from an offset and a page size. OkHttpUtils.onCookieGET's callback parses the JSON
 * body into MoveEntity rows and hands them, as message 101, to the handler. The handler appends
 * them to the shared list and builds or refreshes the adapter. Pull-to-refresh empties the list
 * and starts again at offset zero, load-more moves the offset on, and onActivityCreated sends the
 * first request after onCreateView has found the views the handler uses.
 */
package com.example.aipay.page.marketing;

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

public class MarketingNotStarted extends Fragment {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Rows gathered across every page received; in this class pull-to-refresh is the only place it
     * is emptied.
     */
    private List<MoveEntity> list = new ArrayList<>();
    private MoveAdapter mAdapter;
    /**
     * current is the offset put into the request path and size the rows per page, so the first
     * request carries offset 0 and size 10.
     */
    private int current = 0, size = 10;
    /**
     * Built once from the starting values when the fragment is constructed; changing current alone
     * does not change this string, so each listener rebuilds it after moving the offset.
     */
    private String url = "https://marketing-api.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current
            + "/" + size + "/1";

    /**
     * Created without an explicit Looper, so it delivers on the thread that constructs the
     * fragment; the network callback passes pages here rather than changing the list or views
     * itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 101, the code netWorkData sends, is acted on; any other message is
            // ignored.
            if (msg.what == 101) {
                // The page's rows are added here, where the adapter reads the list. One adapter
                // per list view shows everything accumulated so far and keeps the scroll.
                list.addAll((List<MoveEntity>) msg.obj);
                // A list view that has no adapter yet, including a new one after onCreateView runs
                // again, gets one built and attached; after that the existing adapter is only
                // notified.
                if (mRecyclerView.getAdapter() == null) {
                    mAdapter = new MoveAdapter(getContext(), list);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                    mRecyclerView.setLayoutManager(layoutManager);
                    mRecyclerView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
            }
            // Returning false lets Handler.handleMessage run as well, which in the base Handler
            // does nothing.
            return false;
        }
    });

    public MarketingNotStarted() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.marketing_not_started, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.not_started_rv);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Old rows are dropped and the adapter told at once, so the list stays blank until
                // the new first page arrives; mAdapter is still null if no page has ever arrived.
                list.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                // Back to offset 0 and size 10, then the path is rebuilt so the request really
                // carries these values.
                current = 0;
                size = 10;
                url = "https://marketing-api.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current
                        + "/" + size + "/1";
                netWorkData(url);
                // finishRefresh does not wait for the response; the rows appear later, when
                // message 101 reaches the handler. resetNoMoreData lets load-more fire again.
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moves on by one page: offset 0 becomes 10, then 20, so successive paths carry
                // 10/10, then 20/10.
                current = current + size;
                url = "https://marketing-api.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current
                        + "/" + size + "/1";
                netWorkData(url);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();
            }
        });

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load, using the url built at construction (offset 0) unless a listener has already
        // changed it.
        netWorkData(url);
    }

    private void netWorkData(String url) {
        OkHttpUtils.onCookieGET(url, new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // The body is read whole as text; an empty body posts nothing and leaves the list
                // as it was.
                String result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    // Expects an object whose "data" holds another "data" array; a missing key or
                    // a wrong field type throws out of onSucceed before anything is posted, so a
                    // page arrives whole or not at all.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("data");
                    // Rows go into a separate list, so the shared list is changed only by the
                    // handler.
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
                    // The page is handed to MessageUtil with code 101 and this fragment's handler,
                    // the only route by which rows reach the list.
                    MessageUtil.sendMessage(101, handler, page);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }


}
