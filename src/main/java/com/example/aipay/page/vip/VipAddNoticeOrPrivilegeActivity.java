/*
 * Gives the user a text box for a notice with a live counter of characters left out of 50. The
 * save button returns the typed text under "info" with result code 1 and closes. A TextWatcher
 * inner class rewrites the counter on each edit and pins it at 0 once the text is over the limit.
 */
package com.example.aipay.page.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

public class VipAddNoticeOrPrivilegeActivity extends Activity {

    private CustomActionBar mActionBar;
    private EditText mInfoEdit;
    private TextView mNumber;
    /**
     * Set by beforeTextChanged and read in afterTextChanged to decide whether the counter should
     * be pinned.
     */
    private CharSequence temp = "";
    /**
     * This is the limit the counter counts down from. Nothing in this class cuts the input to this
     * length.
     */
    private int maxTextNum = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_vip_add_notice_or_privilege);
        initView();
    }
    private void initView(){
        mActionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        mActionBar.setStyle("添加须知", "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mInfoEdit.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("info",s);
                // Result code 1 is what the caller checks. The text is sent as typed, even when
                // empty.
                setResult(1,intent);
                finish();
            }
        });
        mInfoEdit = (EditText) findViewById(R.id.info);
        mNumber = (TextView) findViewById(R.id.number);
        mInfoEdit.addTextChangedListener(new EditTextListener());
    }
    //内部类
    public class EditTextListener implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The counter shows 50 minus the current length, so 12 characters gives 38 left and 53
            // characters would give -3.
            mNumber.setText("还能输入"+(maxTextNum - s.length())+"个文字");

        }

        public void afterTextChanged(Editable s) {
            // Once temp is longer than 50, this replaces the negative count from onTextChanged
            // with 0.
            if (temp.length() > maxTextNum) {
                mNumber.setText("还能输入0个文字");
            }
        }
    }
}
