/*
 * Lets the user pick one bill date range from a radio group and saves the choice in the
 * "bill_menu" preferences. On "完成" it returns the picked button's text under date_str with result
 * code 1002, and on opening it checks the button whose id was saved last.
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
import com.example.aipay.utlis.SpUtil;
import com.example.aipay.utlis.StatusBarUtils;

public class BillDateActivity extends Activity {

    private SharedPreferences billMenuPrefs;
    private SharedPreferences.Editor editor;

    private RadioGroupEx dateMenu;

    private RadioButton button;

    private String dateTag;
    private String dateStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);

        setContentView(R.layout.activity_bill_date);

        billMenuPrefs = getSharedPreferences("bill_menu", MODE_PRIVATE);

        // Points SpUtil at the same "bill_menu" file the listener writes to, so initView reads the
        // date_id that was saved last.
        SpUtil.setActivity(this, "bill_menu");

        initView();
    }

    private void initView() {
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        actionBar.setStyle("选择日期", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dateStr is set only by the listener, so pressing "完成" before tapping any button
                // returns null under date_str.
                Intent intent = new Intent();
                intent.putExtra("date_str", dateStr);
                setResult(1002, intent);
                finish();
            }
        });

        // Falls back to date_today when nothing is saved, or when the saved id no longer names a
        // button in this layout (saved by an older build).
        int dateId = SpUtil.getInt("date_id", R.id.date_today);
        if (!(findViewById(dateId) instanceof RadioButton)) dateId = R.id.date_today;
        RadioButton dateRb = (RadioButton) findViewById(dateId);
        // The saved button is checked before the listener is attached below, so restoring it saves
        // nothing and leaves dateStr unset.
        dateRb.setChecked(true);

        dateMenu = (RadioGroupEx) findViewById(R.id.date_menu);
        dateMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each change writes three keys: the button id for restoring, its tag under date,
                // and its text under date_str.
                editor = getSharedPreferences("bill_menu", MODE_PRIVATE).edit();

                button = radioGroup.findViewById(i);
                dateTag = (String) button.getTag();
                dateStr = button.getText().toString();

                //保存状态
                editor.putInt("date_id", button.getId());
                editor.putString("date", dateTag);
                editor.putString("date_str", button.getText().toString());
                editor.apply();
            }
        });
    }
}
