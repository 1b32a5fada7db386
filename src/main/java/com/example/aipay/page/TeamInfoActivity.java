/*
 * Hosts the four-step signing form. All four fragments are added to one container in a single
 * transaction and are only shown or hidden after that, so each keeps its fields between steps. The
 * optional "info" extra is split into four JSON strings that the fragments read through the
 * getters. The "step_type" extra picks which fragment is shown first and how far the StepView is
 * advanced, and the fragments call nextInfo2 to nextInfo4 to move forward.
 */
package com.example.aipay.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;
import com.githang.stepview.StepView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments reach this activity through getActivity casts and read the saved info strings and
 * platform id from it.
 */
public class TeamInfoActivity extends FragmentActivity {
    private FrameLayout mLayout;
    private TeamInfo1Fragment mInfo1;
    private TeamInfo2Fragment mInfo2;
    private TeamInfo3Fragment mInfo3;
    private TeamInfo4Fragment mInfo4;
    private StepView mStepView;
    /**
     * The four sections of the "info" JSON, one per step; they stay null when the extra is missing
     * or its parsing stops early.
     */
    private String information;
    private String registration;
    private String billing;
    private String photo;
    private String info;
    private List<String> mSteps;
    private int platformId;
    private int mStep_type;//0 一级界面 1 二级界面 2三级界面 3 四级界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_team_info);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing platformId extra gives 0.
            platformId = intent.getIntExtra("platformId", 0);
            info = intent.getStringExtra("info");
            System.out.println("TeamInfoActivity platfromId=" + platformId);
            if (info != null) {
                formatInfo();
            }
        }
        // initView must run first, because initFrameLayout uses mStepView.
        initView();
        initFrameLayout();
    }

    /**
     * The keys are read in order and a missing one throws, so with no "billing" key, information
     * and registration are set while billing and photo stay null.
     */
    private void formatInfo() {
        try {
            JSONObject jsonObject = new JSONObject(info);
            information = jsonObject.getString("information");
            registration = jsonObject.getString("registration");
            billing = jsonObject.getString("billing");
            photo = jsonObject.getString("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initFrameLayout() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mInfo1 = new TeamInfo1Fragment();
        mInfo2 = new TeamInfo2Fragment();
        mInfo3 = new TeamInfo3Fragment();
        mInfo4 = new TeamInfo4Fragment();

        // A step_type outside 0 to 3 adds no fragment, and the empty transaction still commits.
        mStep_type = getIntent().getIntExtra("step_type", 0);
        if (mStep_type == 0) {
            mStepView.selectedStep(0);
            transaction
                    .add(R.id.f_layout, mInfo1)
                    .show(mInfo1);
            transaction
                    .add(R.id.f_layout, mInfo2)
                    .hide(mInfo2);
            transaction
                    .add(R.id.f_layout, mInfo3)
                    .hide(mInfo3);
            transaction
                    .add(R.id.f_layout, mInfo4)
                    .hide(mInfo4);
        } else if (mStep_type == 1) {
            // Each later step adds its offset to the view's current step; step 1 adds 1.
            mStepView.selectedStep(mStepView.getCurrentStep() + 1);
            transaction
                    .add(R.id.f_layout, mInfo1)
                    .hide(mInfo1);
            transaction
                    .add(R.id.f_layout, mInfo2)
                    .show(mInfo2);
            transaction
                    .add(R.id.f_layout, mInfo3)
                    .hide(mInfo3);
            transaction
                    .add(R.id.f_layout, mInfo4)
                    .hide(mInfo4);
        } else if (mStep_type == 2) {
            mStepView.selectedStep(mStepView.getCurrentStep() + 2);
            transaction
                    .add(R.id.f_layout, mInfo1)
                    .hide(mInfo1);
            transaction
                    .add(R.id.f_layout, mInfo2)
                    .hide(mInfo2);
            transaction
                    .add(R.id.f_layout, mInfo3)
                    .show(mInfo3);
            transaction
                    .add(R.id.f_layout, mInfo4)
                    .hide(mInfo4);
        } else if (mStep_type == 3) {
            mStepView.selectedStep(mStepView.getCurrentStep() + 3);
            transaction
                    .add(R.id.f_layout, mInfo1)
                    .hide(mInfo1);
            transaction
                    .add(R.id.f_layout, mInfo2)
                    .hide(mInfo2);
            transaction
                    .add(R.id.f_layout, mInfo3)
                    .hide(mInfo3);
            transaction
                    .add(R.id.f_layout, mInfo4)
                    .show(mInfo4);
        }
        transaction.commit();
    }

    private void initView() {
        CustomActionBar bar = findViewById(R.id.custom_action_bar);
        bar.setStyle("完善签约资料");

        mStepView = findViewById(R.id.step_view);
        mLayout = findViewById(R.id.f_layout);
        mSteps = Arrays.asList("基本信息", "注册信息", "结算信息", "照片资料");
        mStepView.setSteps(mSteps);
    }

    public void nextInfo2() {
        // Each nextInfo hides only the step before it, so the steps have to be reached in order
        // for just one fragment to be visible.
        getSupportFragmentManager().beginTransaction().show(mInfo2).hide(mInfo1).commit();
    }

    public void nextInfo3() {
        getSupportFragmentManager().beginTransaction().show(mInfo3).hide(mInfo2).commit();
    }

    public void nextInfo4() {
        getSupportFragmentManager().beginTransaction().show(mInfo4).hide(mInfo3).commit();
    }

    public void back(View view) {
        // The exit animation is set right after finish so that it applies to this close.
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_colse);
    }

    public String getInformation() {
        return information;
    }

    public String getRegistration() {
        return registration;
    }

    public String getBilling() {
        return billing;
    }

    /**
     * Read by TeamInfo4Fragment to restore a failed audit; null when no info was given.
     */
    public String getPhoto() {
        return photo;
    }

    public int getPlatformId() {
        return platformId;
    }
}
