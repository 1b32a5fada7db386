/*
 * Shows the bill screen: a TabLayout over a ViewPager with two pages (the bill list and the member
 * list), above three filter bars for store, date and other criteria. Tapping a bar opens a picker
 * activity for a result with request code 101, 102 or 103. onActivityResult accepts only the
 * matching result code (1001, 1002 or 1003), updates the bar label and asks the bill list page to
 * reload through dataChange. The chosen store stays in billStore, where getStore can read it.
 * initView must run in onCreateView before onActivityCreated uses the views it found.
 */
package com.example.aipay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.aipay.adapter.TabLayoutAdapter;
import com.example.aipay.entity.BillMenuStore;
import com.example.aipay.page.BillListTabFragment;
import com.example.aipay.page.VipListTabFragment;
import com.example.aipay.page.bill.BillDateActivity;
import com.example.aipay.page.bill.BillOtherActivity;
import com.example.aipay.page.bill.BillStoreActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账单页面数据
 */

public class BillFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private RelativeLayout mBillStore,mBillDate,mBillOther;
    private TextView mBillStoreName,mBillDateName;
    /**
     * Preferences file "bill_menu"; only its "date_str" entry is read, to set the first date
     * label.
     */
    private SharedPreferences billMenu;
    /**
     * Last store returned by the store picker. It is null until a store result arrives.
     */
    private BillMenuStore billStore;
    private List<Fragment> list;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageView mBillMenu;
    /**
     * Tab titles, matched by index to the page list: bill list first, member list second.
     */
    private String[] titles = {"账单","会员"};
    private int mStoreId;
    private String mOtherType;
    private String mOtherState;
    private String mDate;
    /**
     * Kept so onActivityResult calls dataChange on the same instance the pager shows.
     */
    private BillListTabFragment billList;
    private VipListTabFragment vipList;
    /**
     * Last non-empty date string returned by the date picker.
     */
    private String billDate;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bill,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTabLayout = view.findViewById(R.id.tabLayout);
        mPager = view.findViewById(R.id.pager);
        mBillStore = view.findViewById(R.id.bill_store);
        mBillStoreName = view.findViewById(R.id.bill_store_name);
        mBillDate = view.findViewById(R.id.bill_date);
        mBillDateName = view.findViewById(R.id.bill_date_name);
        mBillOther=view.findViewById(R.id.bill_other);
        // All three bars go to this fragment's onClick, which picks the picker activity by view
        // id.
        mBillStore.setOnClickListener(this);
        mBillDate.setOnClickListener(this);
        mBillOther.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        billMenu=getActivity().getSharedPreferences("bill_menu",Context.MODE_PRIVATE);
        // When "date_str" has never been stored, the label shows the default text passed here.
        String date = billMenu.getString("date_str", "今天");
        mBillDateName.setText(date);
        list=new ArrayList<>();
        billList = new BillListTabFragment();
        vipList = new VipListTabFragment();
        list.add(billList);
        list.add(vipList);
        // Child fragment manager, because the pages are nested in this fragment. The adapter pairs
        // list[i] with titles[i].
        TabLayoutAdapter adapter = new TabLayoutAdapter(getChildFragmentManager(),list,titles);
        mPager.setAdapter(adapter);
        // Builds the tabs from the adapter's page titles and keeps tab selection and swiping in
        // step.
        mTabLayout.setupWithViewPager(mPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //门店
            case R.id.bill_store:
                Intent toBillStorePage = new Intent(getActivity(), BillStoreActivity.class);
                // The request codes 101 to 103 tell onActivityResult which picker answered.
                startActivityForResult(toBillStorePage,101);
                break;
            //日期
            case R.id.bill_date:
                Intent toBillDatePage = new Intent(getActivity(), BillDateActivity.class);
                startActivityForResult(toBillDatePage,102);
                break;
            //其它
            case R.id.bill_other:
                Intent toBillOtherPage = new Intent(getActivity(), BillOtherActivity.class);
                startActivityForResult(toBillOtherPage,103);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For each request only its own result code is acted on, so any other result code, such as
        // one from a picker closed with back, changes nothing. A matching code is taken to come
        // with an Intent that carries the extra.
        switch (requestCode){
            //门店
            case 101:
                if(resultCode == 1001){
                    // The store comes as the Serializable extra "store". If it is null, the label
                    // and the list stay as they were.
                    billStore = (BillMenuStore) data.getSerializableExtra("store");
                    if(billStore != null){
                        mBillStoreName.setText(billStore.getTitle());
                        billList.dataChange();
                    }
                }
                break;
            //日期
            case 102:
                if(resultCode == 1002){
                    billDate = data.getStringExtra("date_str");
                    // A null or empty date string is ignored, so the label keeps its earlier text.
                    if(!TextUtils.isEmpty(billDate)){
                        mBillDateName.setText(billDate);
                        billList.dataChange();
                    }
                }
                break;
            //其它
            case 103:
                if(resultCode == 1003){
                    //类型和状态
                    String type = data.getStringExtra("other_type");
                    String state = data.getStringExtra("other_state");
                    // A reload happens when either value is non-empty. For example, a type with a
                    // null state still reloads. Neither value is stored in this fragment.
                    if(!TextUtils.isEmpty(type) || !TextUtils.isEmpty(state)){
                        billList.dataChange();
                    }
                }
                break;
        }
    }


    //给账单接口传参数
    public BillMenuStore getStore(){
        // Gives the last picked store, or null when no store result has arrived yet.
        if(billStore != null){
            return billStore;
        }else{
            return null;
        }
    }

}
