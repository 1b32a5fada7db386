/*
 * Collects the basic settings for a new coupon and hands them back to the screen that opened this
 * one. Two child screens feed it through onActivityResult: the usage-rule screen (request 101)
 * returns a rule count and the rule text, and the store picker (request 102) returns a list of
 * store ids. These results are kept in fields until save() runs. save() reads the three text
 * inputs and the store label, packs them with the kept rule text and store ids into an Intent,
 * returns it with result code 2 and finishes. Each child screen can be reopened, and its last
 * returned result replaces the earlier one.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.CustomBottomDialog;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.List;

/**
 * APP-优惠劵管理-新建优惠劵-基础设置界面
 *
 */
public class CouponBasicSetUpActivity extends Activity implements View.OnClickListener{
    private CustomActionBar mActionBar;//自定义标题栏
    private LinearLayout mCouponStore;//适用门店
    private LinearLayout mCouponExplain;//使用说明
    private TextView mExplainSize;//已选规则条数
    private EditText mCouponSetName;//优惠劵名称
    private EditText mCouponSetStock;//优惠劵库存
    private EditText mCouponSetLimit;//领取限制
    private TextView mStoreType;//适用门店类型
    /**
     * Rule text from the usage-rule screen, for example "[单笔订单仅限使用一次;]". It stays null until that
     * screen returns data, and save() sends it as it is.
     */
    private String mExplainInfos;
    /**
     * Store ids returned by the store picker.
     */
    private List<Integer> mStoreIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_basic_set_up);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //自定义标题栏
        mActionBar = findViewById(R.id.custom_action_bar);
        // The action bar's "保存" button is the only path to save().
        mActionBar.setStyle("券基础设置", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mCouponStore = findViewById(R.id.coupon_store);
        mCouponStore.setOnClickListener(this);
        mStoreType = findViewById(R.id.store_type);

        mCouponExplain = findViewById(R.id.coupon_explain);
        mCouponExplain.setOnClickListener(this);
        mExplainSize = findViewById(R.id.coupon_explain_size);

        mCouponSetName = findViewById(R.id.coupon_set_name);
        mCouponSetStock = findViewById(R.id.coupon_stock_num);
        mCouponSetLimit = findViewById(R.id.coupon_limit_num);
    }

    /**
     * 保存
     */
    private void save(){
        // Inputs are only trimmed, not checked, so an empty field is sent as an empty string.
        String couponName = mCouponSetName.getText().toString().trim();
        String couponStock = mCouponSetStock.getText().toString().trim();
        String couponLimit = mCouponSetLimit.getText().toString().trim();
        System.out.println("couponLimit="+couponLimit);
        // The label holds either the layout's initial text, "全部门店" set by the sheet, or "指定门店" set
        // when the picker returns.
        String couponStore = mStoreType.getText().toString().trim();
        Intent intent = new Intent();

        intent.putExtra("couponName", couponName);
        // mStoreIds is null until the store picker returns data, and again once 全部门店 is
        // picked. Then the label text is sent; otherwise the list's toString, e.g. "[3, 7]".
        if (mStoreIds==null){
            intent.putExtra("couponStore",couponStore);
        }else {
            intent.putExtra("couponStore",mStoreIds.toString());
        }
        intent.putExtra("couponStock", couponStock);
        intent.putExtra("couponLimit", couponLimit);
        intent.putExtra("couponExplain", mExplainInfos);
        // The opener tells this result apart by code 2. finish() then returns control and the
        // Intent to it.
        setResult(2, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        // Only the two rows registered in initView reach this switch. Any other id falls through
        // and nothing happens.
        switch (v.getId()){
            case R.id.coupon_store://适用门店
                showBottomDialog();
                break;
            case R.id.coupon_explain://使用说明
                Intent intent = new Intent(this, CouponExplainActivity.class);
                // Request code 101 selects the usage-rule branch in onActivityResult.
                startActivityForResult(intent,101);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
        }
    }

    /**
     * 底部弹出dialog
     */
    private void showBottomDialog() {
        // The sheet is built so that back presses and taps outside it do not dismiss it.
        new CustomBottomDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("全部门店", CustomBottomDialog.SheetItemColor.Blue,
                        new CustomBottomDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // An earlier pick is dropped, so save() sends the label again.
                                mStoreType.setText("全部门店");
                                mStoreIds = null;
                            }
                        })
                .addSheetItem("指定门店", CustomBottomDialog.SheetItemColor.Blue,
                        new CustomBottomDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent(CouponBasicSetUpActivity.this,CouponStoreActivity.class);
                                // Request code 102 selects the store branch in onActivityResult.
                                // The label changes only if the picker returns data, so backing
                                // out keeps the earlier choice.
                                startActivityForResult(intent, 102);
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked. Any return with non-null data is taken, for example the
        // usage-rule screen's result code 1.
        switch (requestCode){
            case 101://使用说明
                if (data!=null){
                    String explainSize = data.getStringExtra("explainSize");
                    // The count arrives as text, for example "2", and is shown as it is.
                    mExplainSize.setText(explainSize);
                    mExplainInfos = data.getStringExtra("explainInfo");
                }
                break;
            case 102://适用门店
                if (data!=null){
                    mStoreType.setText("指定门店");
                    // If the "storeId" extra is missing this is null, and save() then sends the
                    // label text instead of ids.
                    mStoreIds = data.getIntegerArrayListExtra("storeId");
                }
                break;
            default:
                break;
        }
    }

}
