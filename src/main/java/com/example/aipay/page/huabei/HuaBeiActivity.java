/*
 * Shows the screen that offers the instalment service. The open button asks for confirmation in a
 * dialog, and the agreement text opens HuaBeiAgreementActivity. Confirming stores "huaBei" = true
 * in the "user" preferences through SpUtil and then starts HuaBeiManageActivity. Nothing here
 * finishes this screen, so going back returns to it.
 */
package com.example.aipay.page.huabei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;

/**
 * 花呗分期界面
 */
public class HuaBeiActivity extends Activity implements View.OnClickListener{

    
    private TextView mHuaBeiAgree;//分期协议
    
    private Button mHuaBeiOpen;//开通按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //改变状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        // setContentView comes after requestWindowFeature, which Android requires to run before
        // content is added. It also comes before initView, whose findViewById calls need the
        // inflated layout.
        setContentView(R.layout.activity_hua_bei);
        initView();
    }

    private void initView() {
        //开通按钮
        mHuaBeiOpen = (Button) findViewById(R.id.hua_bei_open);
        mHuaBeiOpen.setOnClickListener(this);
        //花呗协议
        mHuaBeiAgree = (TextView) findViewById(R.id.hua_bei_agree);
        mHuaBeiAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both listened views route through this one method; any other id matches no case and does
        // nothing.
        switch (view.getId()){
            case R.id.hua_bei_open://开通花呗服务
                sureOpenHuaBei();
                break;
            case R.id.hua_bei_agree://花呗协议
                Intent intent = new Intent(HuaBeiActivity.this,HuaBeiAgreementActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 确定开通花呗服务
     */
    private void sureOpenHuaBei() {
        AlertDialog alertDialog = new AlertDialog(this);
        // builder() runs before any setter and show() comes last, the order kept by every use of
        // this dialog in these screens.
        alertDialog.builder();
        alertDialog.setTitle("提示");
        alertDialog.setMsg("您确定开通花呗分期服务吗?");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setActivity picks the "user" store first because setBoolean takes no store name
                // of its own.
                SpUtil.setActivity(HuaBeiActivity.this, "user");
                //保存花呗状态
                SpUtil.setBoolean("huaBei",true);
                Intent intent = new Intent(HuaBeiActivity.this,HuaBeiManageActivity.class);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        alertDialog.show();
    }
}
