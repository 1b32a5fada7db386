/*
 * Lets the user pick or type the instalment amount and saves it. Checking a preset radio button
 * copies that button's String tag into mMoney and the AmountEditText. The confirm button stores
 * the field's current text under "huaBeiMoney" in the "user" preferences and shows a toast without
 * closing the screen. The action bar's back handler closes the screen with result code 1, which
 * HuaBeiManageActivity treats as the signal to re-read the amount.
 */
package com.example.aipay.page.huabei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.aipay.R;
import com.example.aipay.custom.AmountEditText;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.RadioGroupEx;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;

/**
 * 花呗设置金额
 */
public class HuaBeiSetMoneyActivity extends Activity{
    
    private CustomActionBar mActionBar;//基础ActionBar

    private Button mButton;

    private RadioGroupEx mRadioGroupEx;

    private AmountEditText mEditText;

    private String mMoney;//花呗金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //改变状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_hua_bei_set_money);
        initView();
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("设置金额");
        mActionBar.setBack(new CustomActionBar.Back() {
            @Override
            public void backIntent() {
                Intent intent = new Intent();
                // Code 1 is returned whether or not an amount was saved; the empty Intent carries
                // no data.
                setResult(1,intent);
                finish();
            }
        });
        mEditText = (AmountEditText) findViewById(R.id.money_edit);
        mRadioGroupEx = (RadioGroupEx) findViewById(R.id.money_menu);
        mRadioGroupEx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton btn = (RadioButton) radioGroup.findViewById(id);
                // Each preset button must carry a String tag, since the cast throws
                // ClassCastException on any other type.
                mMoney = (String) btn.getTag();
                // Writing the preset into the field means a later tap on confirm saves it, because
                // confirm reads the field and not mMoney.
                mEditText.setText(mMoney);
            }
        });
        mButton = (Button) findViewById(R.id.sure);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //保存花呗金额
                SpUtil.setActivity(HuaBeiSetMoneyActivity.this,"user");
                // The field holds the picked preset or the amount typed.
                SpUtil.setString("huaBeiMoney",mEditText.getText().toString());
                Toast.makeText(HuaBeiSetMoneyActivity.this,"设置成功",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
