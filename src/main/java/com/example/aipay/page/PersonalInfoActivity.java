/*
 * Hosts the three-step signing flow. It sets up the title bar, labels the step indicator and fills
 * a container with three step fragments, only the first visible at start. The fragments call
 * nextInfo2 and nextInfo3 to move forward. Each call shows the next fragment and hides the current
 * one, so fields already filled stay in memory. The fragments find the step indicator through this
 * activity, so its layout must be set before their views are created.
 */
package com.example.aipay.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.FrameLayout;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;
import com.githang.stepview.StepView;

import java.util.Arrays;
import java.util.List;

public class PersonalInfoActivity extends FragmentActivity {

    private FrameLayout mFrameLayout;
    private PersonalInfo1Activity mInfo1;
    private PersonalInfo2Activity mInfo2;
    private PersonalInfo3Activity mInfo3;
    private StepView mStepView;
    private List<String> mSteps;
    private int platformId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_personal_info);
        Intent intent = getIntent();
        if (intent!=null){
            // A missing extra leaves platformId at 0.
            platformId = intent.getIntExtra("platform_id", 0);
            System.out.println("个人签约通道->平台id="+platformId);
        }
        // initView runs first so the indicator already has its labels when the fragments, created
        // after the commit, read it.
        initView();
        initFrameLayout();
    }

    private void initFrameLayout() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mInfo1 = new PersonalInfo1Activity();
        mInfo2 = new PersonalInfo2Activity();
        mInfo3 = new PersonalInfo3Activity();
        // All three fragments are added in one transaction and are only ever hidden, never
        // removed, so switching steps keeps each one's state. The commit runs asynchronously,
        // after onCreate returns.
        transaction.add(R.id.f_layout, mInfo1).show(mInfo1);
        transaction.add(R.id.f_layout, mInfo2).hide(mInfo2);
        transaction.add(R.id.f_layout, mInfo3).hide(mInfo3);
        transaction.commit();
    }

    private void initView() {
        CustomActionBar mCustomActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mCustomActionBar.setStyle("完善签约资料");
        mFrameLayout = (FrameLayout) findViewById(R.id.f_layout);
        mStepView = (StepView) findViewById(R.id.step_view);
        String step1 = "基本信息";
        String step2 = "注册信息";
        String step3 = "结算信息";
        // Three labels, matching the three fragments, which advance the indicator by index.
        mSteps = Arrays.asList(step1,step2,step3);
        mStepView.setSteps(mSteps);
    }

    /**
     * Relies on initFrameLayout having set mInfo1 and mInfo2; the first step's next button calls
     * it.
     */
    public void nextInfo2(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(mInfo2).hide(mInfo1).commit();
    }

    /**
     * Called from the second step. The first fragment is already hidden at this point, so only the
     * second needs hiding here.
     */
    public void nextInfo3(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(mInfo3).hide(mInfo2).commit();
    }

}
