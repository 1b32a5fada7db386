/*
 * Shows a paged, pull-to-refresh list of ended marketing activities. current (the offset of the
 * first row), size and url are shared by the refresh and load-more listeners, and every request
 * goes through netWorkData. Each reply is parsed into a local page of MoveEntity rows and passed
 * to handler. The handler appends those rows to list, the one list the adapter shows, and creates
 * the adapter on the first page. onActivityCreated sends the first request and sets the layout
 * manager.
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

/*
* 活动已结束
* */
public class MarketingHasEnded extends Fragment {

    private RecyclerView mRecyclerView;
    private MoveAdapter mAdapter;
    private List<MoveEntity> list = new ArrayList<>();
    /**
     * A row offset, not a page number: it grows by size on each load-more.
     */
    private int current = 0;
    private int size = 10;
    /**
     * Built once from current 0 and size 10; both listeners rebuild it after changing current.
     */
    private String url = "https://server.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current + "/" + size + "/3";
    private SmartRefreshLayout mRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.marketing_has_ended, container, false);
        initView(view);
        return view;
    }

    /*
    * 初始化视图
    * @param view
    * */
    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.has_ended_rv);
        mRefreshLayout =  view.findViewById(R.id.smart_refresh);
        // 设置下拉刷新监听
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Old rows are cleared and the adapter notified before reloading, so a refresh
                // starts from an empty list.
                list.clear();
                if(mAdapter != null) mAdapter.notifyDataSetChanged();
                current = 0;
                size = 10;
                url = "https://server.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current + "/" + size + "/3";
                netWorkData(url);
                // Refresh and load-more finish at once, without waiting for the reply.
                refreshLayout.finishRefresh();	// 刷新成功
                refreshLayout.resetNoMoreData();
            }
        });
        // 设置上拉加载更多监听
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Example: with size 10, current goes 0, 10, 20, so the second load asks for rows
                // from offset 20.
                current = current + size;    // 下一页的起始位置
                url = "https://server.example/aiba_client_app/server/MarketimgActivitiesController/queryPage/" + current + "/" + size + "/3";
                netWorkData(url);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishLoadMore();   //加载成功
            }
        });
    }

    // 网络请求数据
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request uses the url field, which still holds offset 0 at this point.
        netWorkData(url);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The adapter is set later by the handler when the first page arrives; only the layout
        // manager is set here.
        mRecyclerView.setLayoutManager(linearLayoutManager);

    }

    /*
    * 网络请求数据
    * @param url
    * */
    private void netWorkData(String url){

        NetCallBack netCallBack = new NetCallBack() {
            @Override
            public void onSucceed(Response response) throws Exception {
                // 解析响应数据
                String result = response.body().string();
                // An empty body sends no message, so the list stays as it was.
                if(!TextUtils.isEmpty(result)){
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");
                    // Rows sit under data.data. A missing key makes getInt or getString throw, so
                    // no row of the page is added and no message is sent.
                    JSONArray jsonArray = data.getJSONArray("data");
                    List<MoveEntity> page = new ArrayList<>();
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject item = jsonArray.getJSONObject(i);
                        // 获取数据
                        int id = item.getInt("id");
                        String name = item.getString("name");
                        String createTime = item.getString("createTime");
                        int timeType = item.getInt("timeType");
                        String startTime = item.getString("startTime");
                        String endTime = item.getString("endTime");
                        int type = item.getInt("type");
                        int state = item.getInt("state");
                        // 封装数据
                        MoveEntity moveEntity = new MoveEntity(id,name,createTime,timeType,startTime,endTime,type, state);
                        page.add(moveEntity);
                    }
                    // 通知主线程刷新列表
                    MessageUtil.sendMessage(101, handler, page);
                }
            }

            // A failed request sends no message, so the list shows no change.
            @Override
            public void onFailure(String message) {

            }
        };
        OkHttpUtils.onCookieGET(url, netCallBack);
    }


    // 刷新列表
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is the page list built in onSucceed.
            if(msg.what == 101){
                // The page's rows are added here, where the adapter reads the list. One adapter
                // per list view shows the list's whole current contents and keeps the scroll.
                list.addAll((List<MoveEntity>) msg.obj);
                if(mRecyclerView.getAdapter() == null){
                    mAdapter = new MoveAdapter(getContext(), list);
                    mRecyclerView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
