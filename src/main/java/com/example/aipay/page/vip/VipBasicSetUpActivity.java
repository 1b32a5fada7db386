/*
 * Settings screen for member cards, with rows for usage instructions and privilege description.
 * Tapping the usage-instructions row opens VipInstrForUseActivity for a result with request code
 * 101 and a slide-left transition. When that screen returns data, its "num" extra is shown in the
 * count text beside the row. onClick has no case for any other row.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

public class VipBasicSetUpActivity extends Activity implements View.OnClickListener {

    private CustomActionBar mActionBar;
    private LinearLayout mInstrForUseLy;
    private LinearLayout mPrivilegeLy;
    private TextView mInstrForUseNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_vip_basic_set_up);
        initView();
    }
    private void initView(){
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("会员卡基础设置");
        mInstrForUseLy = (LinearLayout) findViewById(R.id.instructions_for_use);
        mInstrForUseLy.setOnClickListener(this);
        mPrivilegeLy = (LinearLayout) findViewById(R.id.privilege_description);
        mPrivilegeLy.setOnClickListener(this);
        mInstrForUseNum = (TextView) findViewById(R.id.instructions_for_use_num);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.instructions_for_use:
                Intent intent = new Intent(this,VipInstrForUseActivity.class);
                // Request code 101 here has to match the check in onActivityResult.
                startActivityForResult(intent,101);
                // The transition is set right after starting the activity so the slide applies to
                // that switch.
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return carrying a data intent updates the text.
        if(requestCode == 101){
            if(data!=null){
               // A missing "num" extra gives null, and setText then shows empty text.
               String num = data.getStringExtra("num");
               mInstrForUseNum.setText(num);
            }
        }
    }
}
