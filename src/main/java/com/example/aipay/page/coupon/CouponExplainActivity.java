/*
 * Shows four fixed usage rules as a checkable list and returns the chosen ones. It reuses the
 * store list's adapter and entity: each rule's text is stored in the store-name field. Tapping a
 * row marks it checked. The "保存" button collects the checked rules in list order and returns their
 * count and text with result code 1.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.aipay.R;
import com.example.aipay.adapter.CouponStoreAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.entity.StoreCheckEntity;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * APP-优惠劵管理-新建优惠劵-基础设置-使用说明
 *
 */
public class CouponExplainActivity extends Activity {
    private ListView mListView;
    private CustomActionBar mActionBar;//自定义标题栏
    private CouponStoreAdapter mAdapter;
    private List<StoreCheckEntity> list = new ArrayList<>();
    /**
     * Filled only when "保存" is pressed, from the checked entries.
     */
    private List<String> explains = new ArrayList<>();

    private List<Integer> explainsId = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_explain);
        // initData must run first, because initView builds the adapter over list.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Builds ids 1 to 4, and the id picks the rule text.
        for (int i=1;i<=4;i++){
            StoreCheckEntity entity = new StoreCheckEntity();
            if (i==1){
                entity.setStoreName("此券不兑现不找零不能开发票;");
            }else if (i==2){
                entity.setStoreName("单笔订单仅限使用一次;");
            }else if (i==3){
                entity.setStoreName("此券无法转赠与他人;");
            }else {
                entity.setStoreName("商家用有活动的最终解释权;");
            }

            entity.setId(i);
            // The address field is left empty because these entries hold rules, not stores.
            entity.setDetailAddress("");
            entity.setChecked(false);
            list.add(entity);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //自定义标题栏
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("使用规则", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks list in order, so the returned rules keep the display order.
                for (int i= 0;i<list.size();i++){
                    if (list.get(i).isChecked()){
                        explainsId.add(list.get(i).getId());
                        explains.add(list.get(i).getStoreName());
                    }
                }
                Intent intent = new Intent();
                // The count is sent as text. For example, two checked rules give "2".
                intent.putExtra("explainSize",""+explains.size());
                // List.toString joins the rules as "[rule, rule]". The caller keeps this string as
                // it is.
                intent.putExtra("explainInfo",explains.toString());
                setResult(1,intent);
                finish();
            }
        });

        mListView = findViewById(R.id.lv);
        mAdapter = new CouponStoreAdapter(this,  list);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only sets checked to true, so tapping the same row again leaves it
                // checked.
                list.get(position).setChecked(true);
                mAdapter.notifyDataSetChanged();
            }
        });

    }
}
