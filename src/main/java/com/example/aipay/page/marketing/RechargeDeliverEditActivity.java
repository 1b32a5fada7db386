/*
 * Lets the user enter two amounts for one numbered plan, chosen by the caller through the
 * "planType" extra. On save, the trimmed texts are wrapped in a RechargeDeliver and stored as Gson
 * JSON in the private "recharge_deliver" preferences, under a key for that plan. They are also
 * returned to the caller as extras, with the plan number as the result code, and the screen
 * closes. Reset only clears the two inputs.
 */
package com.example.aipay.page.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.example.aipay.R;
import com.example.aipay.custom.AmountEditText;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.entity.RechargeDeliver;
import com.example.aipay.utlis.StatusBarUtils;
import com.google.gson.Gson;

public class RechargeDeliverEditActivity extends Activity implements View.OnClickListener {

    private CustomActionBar mActionBar;
    private AmountEditText mRechargeMoney, mGiveMoney;
    private Button mSave,mReSet;
    /**
     * Plan number from the intent, used for the title, the storage key and the result code.
     */
    private int mPlan;
    private Gson mGson;
    private SharedPreferences mSp;
    private SharedPreferences.Editor mEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
        setContentView(R.layout.activity_recharge_deliver_edit);

        mSp = getSharedPreferences("recharge_deliver", MODE_PRIVATE);
        // One editor is kept for the screen's life and reused by every save.
        mEdit = mSp.edit();
        mGson = new Gson();

        initView();
        getPlanType();
    }

    private void getPlanType() {
        // A missing extra gives 0. Only 1 to 4 set a title, but any value is still used as the
        // plan number when saving.
        int plan = getIntent().getIntExtra("planType", 0);
        mPlan = plan;
        switch (plan) {
            case 1:
                mActionBar.setStyle("方案一");
                break;
            case 2:
                mActionBar.setStyle("方案二");
                break;
            case 3:
                mActionBar.setStyle("方案三");
                break;
            case 4:
                mActionBar.setStyle("方案四");
                break;
        }
    }

    private void initView() {
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mRechargeMoney = (AmountEditText) findViewById(R.id.recharge_money);
        mGiveMoney = (AmountEditText) findViewById(R.id.give_money);
        mSave = (Button) findViewById(R.id.save);
        mSave.setOnClickListener(this);
        mReSet = (Button) findViewById(R.id.reSet);
        mReSet.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Trimmed but not checked, so an empty field is saved and returned as an empty
                // string.
                String recharge = mRechargeMoney.getText().toString().trim();
                String give = mGiveMoney.getText().toString().trim();
                RechargeDeliver rechargeDeliver = new RechargeDeliver(mPlan, recharge, give);
                String jsonDeliver = mGson.toJson(rechargeDeliver);

                // Key is "plan_" plus the plan number, for example plan 3 gives "plan_3", so
                // saving the same plan again overwrites its entry. apply writes in the background,
                // so finish does not wait on disk.
                mEdit.putString("plan_"+mPlan, jsonDeliver);
                mEdit.apply();

                Intent intent = new Intent();
                intent.putExtra("planType", mPlan);
                intent.putExtra("recharge", recharge);
                intent.putExtra("give", give);
                // The result code is the plan number rather than RESULT_OK, so the caller tells
                // plans apart by resultCode; plan 1 has the same value as RESULT_FIRST_USER.
                setResult(mPlan, intent);
                finish();
                break;
            case R.id.reSet:
                // Clears only the inputs; whatever is already stored under this plan's key stays.
                mRechargeMoney.setText("");
                mGiveMoney.setText("");
                break;
        }
    }
}
