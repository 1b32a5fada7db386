/*
 * Lets the user choose a staff level, shop manager (2) or cashier (3), and hands it back to the
 * caller with result code 102 under "level_id". Row and checkbox taps route to the same two
 * setters, so the two boxes act as a single choice. Choosing manager shows a password field. Its
 * text is returned as "level_pass" when leaving through the action-bar back, which refuses an
 * empty password.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.custom.preventioniosmodal.AlertDialog;
import com.example.aipay.utlis.StatusBarUtils;

public class StoreLevelActivity extends Activity implements OnClickListener {
	private CheckBox mShopCheck;
	private CheckBox mCashierCheck;
	private RelativeLayout mShopBox;
	private RelativeLayout mCashierBox;
	private LinearLayout handlePass;
	private EditText refundPass;
	/**
	 * 0 means nothing has been chosen yet.
	 */
	private int level = 0;
	private String mPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.three_tab_background);
		setContentView(R.layout.activity_store_level);
		initView();
	}

	private void initView() {
		// One intent is reused, and its extras are overwritten on each back press.
		final Intent intent = new Intent();
		CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
		actionBar.setStyle("设置员工级别");
		actionBar.setBack(new CustomActionBar.Back() {
			@Override
			public void backIntent() {
				if (level == 2) {
					mPass = refundPass.getText().toString().trim();
					// An empty or whitespace-only password keeps the screen open behind an alert
					// whose button has no action of its own.
					if (TextUtils.isEmpty(mPass)) {
						new AlertDialog(StoreLevelActivity.this).builder()
								.setTitle("提示").setMsg("店长密码不能为空")
								.setPositiveButton("确定", new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								}).show();
					} else {
						intent.putExtra("level_id", level);
						intent.putExtra("level_pass", mPass);
						setResult(102, intent);
						finish();
					}
				} else {
					// A cashier choice, or no choice yet, returns the level without a password; 0
					// is returned here too.
					intent.putExtra("level_id", level);
					setResult(102, intent);
					finish();
				}

			}

		});

		mShopBox = (RelativeLayout) findViewById(R.id.shop_box);
		mShopBox.setOnClickListener(this);

		mCashierBox = (RelativeLayout) findViewById(R.id.cashier_box);
		mCashierBox.setOnClickListener(this);
		mShopCheck = (CheckBox) findViewById(R.id.shop_check);
		mShopCheck.setOnClickListener(this);
		mCashierCheck = (CheckBox) findViewById(R.id.cashier_check);
		mCashierCheck.setOnClickListener(this);
		handlePass = (LinearLayout) findViewById(R.id.handle_pass);
		refundPass = (EditText) findViewById(R.id.refund_pass);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_box:
			setStaffShop();
			break;
		case R.id.cashier_box:
			setStaffCashier();
			break;
		case R.id.shop_check:
			setStaffShop();
			break;
		case R.id.cashier_check:
			setStaffCashier();
			break;
		}
	}

	private void setStaffCashier() {
		mShopCheck.setChecked(false);
		mCashierCheck.setChecked(true);
		// INVISIBLE hides the password field but keeps its space in the layout.
		handlePass.setVisibility(View.INVISIBLE);
		level = 3;
	}

	private void setStaffShop() {
		mShopCheck.setChecked(true);
		mCashierCheck.setChecked(false);
		handlePass.setVisibility(View.VISIBLE);
		level = 2;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back returns the level without checking or sending the password. With level
			// 0 no result is set, and super handles the key.
			if (level != 0) {
				Intent intent = new Intent();
				intent.putExtra("level_id", level);
				setResult(102, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
