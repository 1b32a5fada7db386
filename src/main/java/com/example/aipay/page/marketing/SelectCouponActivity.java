/*
 * Lists every coupon from the local database, lets the user toggle each one, and returns the
 * chosen ones. onCreate loads the coupons, then builds the views, and then getSpData restores each
 * checked state from the "coupon_id" preferences and swaps in a fresh adapter. Saving stores each
 * coupon's state under its card id (1 for checked, 0 for not). It then returns the checked coupons
 * as a list of maps with result code 1.
 */
package com.example.aipay.page.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.aipay.R;
import com.example.aipay.adapter.SelectCouponAdapter;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.database.DataBaseService;
import com.example.aipay.database.coupon.Coupon;
import com.example.aipay.utlis.StatusBarUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCouponActivity extends Activity {

    private CustomActionBar mActionBar;
    private ListView mListView;
    private SelectCouponAdapter mAdapter;
    private List<Coupon> mCoupons;
    private List<String> couponId=new ArrayList<>();
    private SharedPreferences mSp;  //保存已选优惠券的卡号
    private SharedPreferences.Editor mEdit;
    private List<Map<String,Object>> list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_select_coupon);
        mSp=getSharedPreferences("coupon_id",MODE_PRIVATE);
        initData();
        initView();
        // getSpData sets an adapter on mListView, so it must come after initView.
        getSpData();
    }
    private void initData(){
        DataBaseService dbService=new DataBaseService(this);
        mCoupons=dbService.selectCouponAll();
    }
    private void getSpData(){
        if (mSp!=null&&mCoupons!=null){
            for (int i=0;i<mCoupons.size();i++){
                // A card id that was never saved reads as 0, so new coupons start unchecked.
                int type=mSp.getInt(mCoupons.get(i).getCardId(),0);
                if (type==1){
                   mCoupons.get(i).setChecked(true);
                }else {
                    mCoupons.get(i).setChecked(false);
                }
            }
            mAdapter=new SelectCouponAdapter(SelectCouponActivity.this,mCoupons);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }
    private void initView(){
        mActionBar=findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("选择优惠券", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop writes an entry for every coupon, checked or not, so an unchecked
                // coupon overwrites an earlier 1. apply() updates memory at once and writes to
                // disk in the background.
                mEdit=mSp.edit();
                for (int i=0;i<mCoupons.size();i++) {
                    if (mCoupons.get(i).isChecked()){
                        Map<String,Object>map=new HashMap<>();
                        map.put("cardId",mCoupons.get(i).getCardId());
                        map.put("name",mCoupons.get(i).getName());
                        map.put("time",mCoupons.get(i).getTime());
                        map.put("least_cost",mCoupons.get(i).getTerm());
                        map.put("reduce_cost",mCoupons.get(i).getMoney());
                        map.put("storeCoupons",mCoupons.get(i).getApplyStore());
                        list.add(map);
                        mEdit.putInt(mCoupons.get(i).getCardId(),1);
                    }else {
                        mEdit.putInt(mCoupons.get(i).getCardId(),0);
                    }
                }
                mEdit.apply();

                Intent intent=new Intent();
                intent.putExtra("data", (Serializable) list);
                // The result code is the literal 1, not RESULT_OK (-1), so the caller must compare
                // against 1.
                setResult(1,intent);
                finish();
            }
        });

        mListView=findViewById(R.id.lv);
        // This adapter shows the coupons before their saved checks are restored. getSpData
        // replaces it right after.
        mAdapter=new SelectCouponAdapter(this,mCoupons);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggling changes only the in-memory coupon. Leaving without tapping save
                // discards the change, because only the save action writes preferences.
                if (!mCoupons.get(i).isChecked()){
                    mCoupons.get(i).setChecked(true);
                }else {
                    mCoupons.get(i).setChecked(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
