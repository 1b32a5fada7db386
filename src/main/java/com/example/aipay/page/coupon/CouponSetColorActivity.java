/*
 * Lets the user pick a coupon color from a radio group, keeps the checked button's view id in the
 * "common" preferences, and on save returns the chosen hex color with a matching color code.
 * onCreate builds the views first and then restores the saved choice, because the restore looks
 * the button up in the group that initView assigns. Each check change records the button's tag in
 * mTag and stores its id. The save button turns mTag into the result.
 */
package com.example.aipay.page.coupon;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.RadioGroupEx;
import com.example.aipay.utlis.StatusBarUtils;

public class CouponSetColorActivity extends Activity {

    private CustomActionBar mActionBar;
    private RadioGroupEx mGroupEx;
    private RadioButton mColorRadio;
    private SharedPreferences mCommon;
    private SharedPreferences.Editor mEdit;
    /**
     * View id of the last checked button, the same value written under "colorId".
     */
    private int mColorId;
    /**
     * Tag of the checked button, a hex string such as "#63b359". It stays null until a check
     * change occurs, and the save button treats null as no choice.
     */
    private String mTag;
    private String wxColorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_coupon_set_color);

        initView();
        initColorChecked();
    }

    private void initColorChecked() {
        mCommon =  getSharedPreferences("common", MODE_PRIVATE);
        // 0 is the default when nothing was saved and means no saved choice. Any other value is a
        // button id looked up within the group.
        int colorId = mCommon.getInt("colorId", 0);
        if (colorId != 0) {
            mColorRadio = (RadioButton) mGroupEx.findViewById(colorId);
            mColorRadio.setChecked(true);
        }
    }

    private void initView() {
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("优惠券颜色", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no color chosen yet it closes without a result, so the caller keeps its
                // color.
                if (mTag == null) {
                    finish();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("colorRGB", mTag);
                // Each listed hex tag maps to one color code, which is sent back as "colorId". A
                // tag not in the list leaves wxColorId null, so that extra is null.
                switch (mTag) {
                    case "#63b359":
                        wxColorId = "Color010";
                        break;
                    case "#2c9f67":
                        wxColorId = "Color020";
                        break;
                    case "#509fc9":
                        wxColorId = "Color030";
                        break;
                    case "#5885cf":
                        wxColorId = "Color040";
                        break;
                    case "#9062c0":
                        wxColorId = "Color050";
                        break;
                    case "#d09a45":
                        wxColorId = "Color060";
                        break;
                    case "#e4b138":
                        wxColorId = "Color070";
                        break;
                    case "#ee903c":
                        wxColorId = "Color080";
                        break;
                    case "#f08500":
                        wxColorId = "Color081";
                        break;
                    case "#a9d92d":
                        wxColorId = "Color082";
                        break;
                    case "#dd6549":
                        wxColorId = "Color090";
                        break;
                    case "#cc463d":
                        wxColorId = "Color100";
                        break;
                    case "#cf3e36":
                        wxColorId = "Color101";
                        break;
                    case "#5E6671":
                        wxColorId = "Color102";
                        break;
                }
                intent.putExtra("colorId", wxColorId);
                // Result code 1 carries both extras. The coupon creation screen reads them for
                // request 101 and checks only that an intent came back.
                setResult(1,intent);
                finish();
            }
        });


        mGroupEx = findViewById(R.id.color_rg);
        mGroupEx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The choice is stored at once, before save is pressed. A later visit therefore
                // restores the last checked button, even if this screen was left without saving.
                mCommon =  getSharedPreferences("common", MODE_PRIVATE);
                mEdit = mCommon.edit();
                RadioButton radioButton = group.findViewById(checkedId);
                mColorId = radioButton.getId();
                mTag = (String) radioButton.getTag();
                mEdit.putInt("colorId", mColorId);
                mEdit.apply();
            }
        });
    }
}
