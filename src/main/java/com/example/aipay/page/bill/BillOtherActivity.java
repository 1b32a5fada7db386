/*
 * Lets the user choose an "other" bill type and bill state, each from its own radio group, and on
 * "完成" returns both buttons' tags with result code 1003. The choices are kept in the "bill_menu"
 * preferences. The button ids, under other_type and other_state, restore the selection when the
 * screen opens, and the tags are stored under other_type_str and other_state_str.
 */
package com.example.aipay.page.bill;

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

public class BillOtherActivity extends Activity {

    private RadioGroupEx billTypeMenu, billStateMenu;

    private SharedPreferences billMenuPrefs;
    private SharedPreferences.Editor editor;

    private String otherTypeTag, otherStateTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);

        setContentView(R.layout.activity_bill_other);
        billMenuPrefs = getSharedPreferences("bill_menu", MODE_PRIVATE);
        // One editor is kept for the whole screen and applied after each change.
        editor = billMenuPrefs.edit();

        initView();
    }

    private void initView() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        actionBar.setStyle("其他选择", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tags are set only by the listeners, so a group the user did not touch is
                // returned as null.
                Intent intent = new Intent();
                intent.putExtra("other_type", otherTypeTag);
                intent.putExtra("other_state", otherStateTag);
                setResult(1003, intent);
                finish();
            }
        });

        //获取选中的id状态
        int typeId = billMenuPrefs.getInt("other_type", R.id.bill_all);
        int stateId = billMenuPrefs.getInt("other_state", R.id.state_all);
        // An id saved by an older build may name no button here; its group's "all" is checked then.
        if (!(findViewById(typeId) instanceof RadioButton)) typeId = R.id.bill_all;
        if (!(findViewById(stateId) instanceof RadioButton)) stateId = R.id.state_all;
        // Checked before the listeners are attached below, so restoring writes nothing back.
        RadioButton typeRb = (RadioButton) findViewById(typeId);
        typeRb.setChecked(true);
        RadioButton stateRb = (RadioButton) findViewById(stateId);
        stateRb.setChecked(true);

        //账单类型
        billTypeMenu = (RadioGroupEx) findViewById(R.id.bill_type_menu);
        billTypeMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
                // The tag, not the button text, is what is saved and returned.
                otherTypeTag = (String) radioButton.getTag();

                //保存状态
                editor.putInt("other_type", radioButton.getId());
                editor.putString("other_type_str", otherTypeTag);
                editor.apply();
            }
        });


        //账单状态
        billStateMenu = (RadioGroupEx) findViewById(R.id.bill_state_menu);
        billStateMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
                // As with the type group, the button id restores the choice and the tag is the
                // value returned.
                otherStateTag = (String) radioButton.getTag();

                //保存状态
                editor.putInt("other_state", radioButton.getId());
                editor.putString("other_state_str", otherStateTag);
                editor.apply();
            }
        });
    }
}
